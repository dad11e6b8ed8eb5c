package com.e1c.g5rt.server.applied.webapp.internal;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Locale.LanguageRange;
import java.util.stream.Collectors;

import org.springframework.http.HttpHeaders;
import org.springframework.http.server.reactive.ServerHttpRequest;

/**
 * The locales a request accepts.
 */
public final class RequestLocales {

	private RequestLocales() {
	}

	/**
	 * The Accept-Language locales, most wanted first and in the header's order among equals; none
	 * when the header is absent. "*" and ranges of weight 0 name no locale.
	 */
	public static List<Locale> resolve(ServerHttpRequest request) {
		String header = request.getHeaders().getFirst(HttpHeaders.ACCEPT_LANGUAGE);
		if (header == null) {
			return List.of();
		}
		// Each part is parsed alone: parsing the whole header would add equivalent ranges the
		// request does not name.
		return Arrays.stream(header.split(","))
				.flatMap(part -> LanguageRange.parse(part).stream().limit(1))
				.filter(range -> !range.getRange().equals("*"))
				.sorted(Comparator.comparingDouble(LanguageRange::getWeight).reversed())
				.map(range -> Locale.forLanguageTag(range.getRange()))
				.collect(Collectors.toList());
	}
}
