package com.e1c.g5rt.server.applied.webapp.internal.controllers;

import com.e1c.g5rt.stubs.host.Host;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseCookie;
import org.springframework.test.web.reactive.server.EntityExchangeResult;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.test.web.reactive.server.WebTestClient.RequestHeadersSpec;

/**
 * A client of the module served by the host stand-in that keeps its session cookie, as a browser
 * does, and follows no redirects by itself.
 */
final class Browser {

	static final Path DEMO = Path.of("stubs/host/demo.json");

	private final Host host;
	private final WebTestClient client;
	private String session;

	Browser(Host host) {
		this.host = host;
		this.client = WebTestClient.bindToServer().baseUrl(base())
				.codecs(codecs -> codecs.defaultCodecs().maxInMemorySize(16 * 1024 * 1024))
				.build();
	}

	/**
	 * The sample configuration as changed by the given edit.
	 */
	static Path config(Consumer<ObjectNode> edit) {
		try {
			ObjectMapper mapper = new ObjectMapper();
			ObjectNode config = (ObjectNode) mapper.readTree(DEMO.toFile());
			edit.accept(config);
			Path file = Files.createTempFile("host", ".json");
			mapper.writeValue(file.toFile(), config);
			file.toFile().deleteOnExit();
			return file;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	String base() {
		return "http://localhost:" + host.port();
	}

	/**
	 * Another browser, with no session yet.
	 */
	Browser fresh() {
		return new Browser(host);
	}

	EntityExchangeResult<String> get(String uri, String... headers) {
		return send(client.get().uri(uri(uri)), headers);
	}

	EntityExchangeResult<String> post(String uri, String body, String... headers) {
		return send(client.post().uri(uri(uri)).bodyValue(body), headers);
	}

	/**
	 * Follows the Location of a redirect.
	 */
	EntityExchangeResult<String> follow(EntityExchangeResult<String> redirect) {
		return get(location(redirect));
	}

	static String location(EntityExchangeResult<?> result) {
		return result.getResponseHeaders().getFirst(HttpHeaders.LOCATION);
	}

	/**
	 * Opens the entry that requires sign-in and signs in as the user through the sign-in
	 * service; the answer of the application's callback.
	 */
	EntityExchangeResult<String> signIn(String appRoot, String user) {
		get(appRoot + "/secure");
		return follow(follow(get(appRoot + "/sys/auth?login_hint=" + user)));
	}

	/**
	 * The token the application issues to the user for the password grant; each sample user's
	 * password is its name followed by "-pw".
	 */
	String token(String appRoot, String user) {
		var result = post(appRoot + "/sys/token", "grant_type=password&username=" + user + "&password=" + user + "-pw",
				HttpHeaders.CONTENT_TYPE, "application/x-www-form-urlencoded");
		try {
			return new ObjectMapper().readTree(result.getResponseBody()).get("id_token").asText();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	WebTestClient client() {
		return client;
	}

	private URI uri(String uri) {
		return URI.create(uri.startsWith("http") ? uri : base() + uri);
	}

	/**
	 * Adds the headers, given as names and values in turn.
	 */
	static void headers(RequestHeadersSpec<?> request, String... headers) {
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
	}

	private EntityExchangeResult<String> send(RequestHeadersSpec<?> request, String... headers) {
		headers(request, headers);
		if (session != null) {
			request.cookie("app_session", session);
		}
		EntityExchangeResult<String> result = request.exchange().expectBody(String.class).returnResult();
		ResponseCookie cookie = result.getResponseCookies().getFirst("app_session");
		if (cookie != null) {
			session = cookie.getValue();
		}
		return result;
	}
}
