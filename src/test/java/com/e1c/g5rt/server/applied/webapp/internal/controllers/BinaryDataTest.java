/*
 * Exercises the /sys/binary endpoints of a regular application at /applications/demo and of the
 * embedded one at /portal, through the shared host. Each test uploads with POST, takes the id from
 * the JSON answer and reads the data back with GET or HEAD. The tests check statuses, headers and
 * bodies for ranges, size limits, anonymous uploads, multipart uploads, expiration and redirects
 * to an external content URL.
 */
package com.e1c.g5rt.server.applied.webapp.internal.controllers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.g5rt.stubs.host.Host;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Random;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.EntityExchangeResult;

/**
 * Binary data of both kinds of application in the host stand-in's blob store. The embedded
 * application takes no anonymous uploads, so its requests carry a bearer token.
 */
class BinaryDataTest extends ServedModuleTest {

	/**
	 * Largest accepted upload in bytes: 4096 × 1024 = 4,194,304.
	 */
	private static final int LIMIT = 4096 * 1024;

	/**
	 * A request to the application's binary data; the headers are names and values in turn.
	 */
	private static EntityExchangeResult<byte[]> send(Browser browser, HttpMethod method, String appRoot, String path,
			MediaType type, byte[] body, String... headers) {
		var request = browser.client().method(method).uri(browser.base() + appRoot + "/sys/binary" + path);
		// Every request to the embedded application carries a bearer token from the password grant
		// for the same sample user, whichever browser sends it.
		if (appRoot.equals("/portal")) {
			request.header(HttpHeaders.AUTHORIZATION, "Bearer " + browser.token("/portal", "alice"));
		}
		Browser.headers(request, headers);
		// With no body, neither a content type nor a body is set; the type is used only together
		// with a body.
		var exchange = body == null ? request.exchange() : request.contentType(type).bodyValue(body).exchange();
		return exchange.expectBody().returnResult();
	}

	private static EntityExchangeResult<byte[]> send(HttpMethod method, String appRoot, String path,
			String... headers) {
		// Sends through the shared anonymous browser, with no body.
		return send(anyone, method, appRoot, path, null, null, headers);
	}

	private static String create(Browser browser, String appRoot, MediaType type, byte[] content, String... headers)
			throws IOException {
		var result = send(browser, HttpMethod.POST, appRoot, "", type, content, headers);
		assertEquals(200, result.getStatus().value(), result::toString);
		// The id gets a leading slash so it can be appended directly after /sys/binary as a path.
		return "/" + new ObjectMapper().readTree(result.getResponseBody()).get("id").asText();
	}

	private static String create(String appRoot, String content, String... headers) throws IOException {
		return create(anyone, appRoot, MediaType.TEXT_PLAIN, content.getBytes(), headers);
	}

	private static String text(EntityExchangeResult<byte[]> result) {
		return new String(result.getResponseBody());
	}

	@ParameterizedTest
	@ValueSource(strings = { "/applications/demo", "/portal" })
	void createdDataIsServedWhole(String appRoot) throws IOException {
		byte[] content = new byte[3_000_000];
		// A fixed seed keeps the 3,000,000 bytes the same on each run; they stay below LIMIT, so
		// the single POST is accepted.
		new Random(7).nextBytes(content);

		String id = create(anyone, appRoot, MediaType.APPLICATION_OCTET_STREAM, content);
		var result = send(HttpMethod.GET, appRoot, id);

		assertArrayEquals(content, result.getResponseBody());
		assertEquals(MediaType.APPLICATION_OCTET_STREAM, result.getResponseHeaders().getContentType());
		assertEquals(content.length, result.getResponseHeaders().getContentLength());
		assertEquals("max-age=31536000, private", result.getResponseHeaders().getCacheControl());
	}

	@Test
	void uploadLimitHoldsAtItsBoundary() throws IOException {
		// Exactly LIMIT bytes is accepted, since create asserts status 200.
		create(anyone, "/applications/demo", MediaType.TEXT_PLAIN, new byte[LIMIT]);

		var over = send(anyone, HttpMethod.POST, "/applications/demo", "", MediaType.TEXT_PLAIN, new byte[LIMIT + 1]);

		assertEquals(400, over.getStatus().value());
		// The message gives the size in kilobytes to three places: 4,194,305 / 1024 = 4096.00098,
		// shown as 4,096.001.
		assertTrue(text(over).startsWith("Размер загружаемых данных (4,096.001 КБ) превышает допустимый"), text(over));
	}

	@Test
	void anonymousUploadIsRefusedWhereItIsOff() {
		// Goes through Browser.post rather than send, so no bearer token is attached; without one,
		// the embedded application refuses both the upload and the cancel of a random id.
		var result = anyone.post("/portal/sys/binary", "hello", "Content-Type", "text/plain");
		var cancel = anyone.post("/portal/sys/binary/" + UUID.randomUUID() + "/multipart-upload-cancel", "");

		assertEquals(400, result.getStatus().value());
		assertEquals("Для загрузки данных требуется аутентификация", result.getResponseBody());
		assertEquals(400, cancel.getStatus().value());
	}

	@Test
	void sessionPrincipalOwnsUpload() {
		Browser browser = anyone.fresh();
		// Here the session cookie from signing in, not a token, makes the upload acceptable.
		browser.signIn("/portal", "alice");

		var result = browser.post("/portal/sys/binary", "hello", "Content-Type", "text/plain");

		assertTrue(result.getResponseBody().startsWith("{\"id\":"), result::toString);
	}

	@Test
	void rangeIsResolvedAgainstLength() throws IOException {
		String id = create("/applications/demo", "0123456789");

		// Ranges are inclusive: bytes=2-4 of the ten bytes 0123456789 gives 234, and the open
		// bytes=7- runs to the last index, 9, giving 789.
		var closed = send(HttpMethod.GET, "/applications/demo", id, HttpHeaders.RANGE, "bytes=2-4");
		var open = send(HttpMethod.GET, "/applications/demo", id, HttpHeaders.RANGE, "bytes=7-");

		assertEquals(206, closed.getStatus().value());
		assertEquals("234", text(closed));
		assertEquals("bytes 2-4/10", closed.getResponseHeaders().getFirst(HttpHeaders.CONTENT_RANGE));
		assertEquals("789", text(open));
		assertEquals("bytes 7-9/10", open.getResponseHeaders().getFirst(HttpHeaders.CONTENT_RANGE));
	}

	@Test
	void unknownIdIsNotFoundAndMalformedIdRefused() throws IOException {
		String unknown = "/" + UUID.randomUUID();

		assertEquals(404, send(HttpMethod.GET, "/applications/demo", unknown).getStatus().value());
		assertEquals(404, send(HttpMethod.HEAD, "/portal", unknown).getStatus().value());
		// A random UUID is a well-formed but unknown id and gets 404 for both GET and HEAD; a path
		// that is not a UUID gets 400.
		assertEquals(400, send(HttpMethod.GET, "/portal", "/not-an-id").getStatus().value());
	}

	@ParameterizedTest
	@ValueSource(strings = { "/applications/demo", "/portal" })
	void headAnswersTypeLengthAndRanges(String appRoot) throws IOException {
		String id = create(appRoot, "hello");

		var result = send(HttpMethod.HEAD, appRoot, id);

		assertEquals(MediaType.TEXT_PLAIN, result.getResponseHeaders().getContentType());
		assertEquals(5, result.getResponseHeaders().getContentLength());
		assertEquals("bytes", result.getResponseHeaders().getFirst(HttpHeaders.ACCEPT_RANGES));
	}

	@ParameterizedTest
	@ValueSource(strings = { "/applications/demo", "/portal" })
	void multipartUploadIsServedOnceCompleteAndGoneOnceCancelled(String appRoot) throws IOException {
		// Starting a multipart upload stores the initial body but leaves it unreadable until the
		// upload is completed.
		String id = create(appRoot, "hello world", "Multipart-Upload-Start", "True");
		assertEquals(404, send(HttpMethod.GET, appRoot, id).getStatus().value());

		// Part 0 holding HELLO replaces the first five bytes, so the completed data reads HELLO
		// world.
		send(anyone, HttpMethod.PUT, appRoot, id + "/parts/0", MediaType.TEXT_PLAIN, "HELLO".getBytes());
		send(HttpMethod.POST, appRoot, id + "/multipart-upload-complete");
		assertEquals("HELLO world", text(send(HttpMethod.GET, appRoot, id)));

		send(HttpMethod.POST, appRoot, id + "/multipart-upload-cancel");
		assertEquals(404, send(HttpMethod.GET, appRoot, id).getStatus().value());
	}

	@ParameterizedTest
	@ValueSource(strings = { "/applications/demo", "/portal" })
	void expiredDataIsServedAgainOnceExpirationIsReset(String appRoot) throws IOException {
		// An expiration date in the past makes the data unreadable at once; resetting the
		// expiration serves it again.
		String id = create(appRoot, "old", "Expiration-Date", "Tue, 15 Nov 1994 08:12:31 GMT",
				"Binary-Data-Code", "X1");
		assertEquals(404, send(HttpMethod.GET, appRoot, id).getStatus().value());

		send(HttpMethod.POST, appRoot, id + "/reset-expiration-date");

		assertEquals("old", text(send(HttpMethod.GET, appRoot, id)));
	}

	@Test
	void storeWithContentUrlServesAllButSmallImagesItself() throws IOException {
		// A separate host whose configuration adds blobContentUrl, so the shared host's settings
		// stay unchanged.
		try (Host own = Host.start(0, Browser.config(c -> c.put("blobContentUrl", "http://files.test/blobs")))) {
			Browser client = new Browser(own);
			String text = create(client, "/applications/demo", MediaType.TEXT_PLAIN, new byte[1000]);
			String image = create(client, "/applications/demo", MediaType.IMAGE_PNG, new byte[1000]);
			String large = create(client, "/portal", MediaType.parseMediaType("IMAGE/PNG"),
					new byte[2 * 1024 * 1024 + 1]);

			// The File-Name query parameter becomes the name parameter of the redirect, with its
			// space encoded as a plus.
			var redirect = send(client, HttpMethod.GET, "/applications/demo", text + "?File-Name=a b.txt", null, null);
			// The large PNG of 2 MiB plus one byte, with its type given in capitals, is redirected
			// too, here named by the File-Name header.
			var embedded = send(client, HttpMethod.GET, "/portal", large, null, null, "File-Name", "big.png");
			var served = send(client, HttpMethod.GET, "/applications/demo", image, null, null);

			assertEquals(302, redirect.getStatus().value());
			assertEquals("http://files.test/blobs" + text + "?name=a+b.txt", Browser.location(redirect));
			assertEquals("http://files.test/blobs" + large + "?name=big.png", Browser.location(embedded));
			// The 1000-byte PNG gets no redirect, and the application serves its whole body
			// itself.
			assertNull(Browser.location(served));
			assertEquals(1000, served.getResponseBody().length);
		}
	}
}
