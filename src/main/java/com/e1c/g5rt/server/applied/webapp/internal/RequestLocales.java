package com.e1c.g5rt.server.applied.webapp.internal;

import java.util.List;
import java.util.Locale;

import org.springframework.http.server.reactive.ServerHttpRequest;

/**
 * The locales a request accepts.
 */
public final class RequestLocales {

	private RequestLocales() {
	}

	/**
	 * The Accept-Language locales, most wanted first; none when the header is absent.
	 */
	public static List<Locale> resolve(ServerHttpRequest request) {
		return request.getHeaders().getAcceptLanguageAsLocales();
	}
}
