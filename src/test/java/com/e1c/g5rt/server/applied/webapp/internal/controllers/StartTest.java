/*
 * Starts the host once for all tests with Browser.DEMO and port argument 0, buffering what it
 * writes to System.err during start, then sends HTTP requests through one shared Browser and
 * checks status codes, headers and page text. The buffered start log serves the start-event test.
 * The other tests read from the shared host, except the tracking test, which starts its own host
 * because it stops, moves and deletes demo. The static fields are set in start and read by the
 * tests, so start must run before any test and stop after all of them.
 */
package com.e1c.g5rt.server.applied.webapp.internal.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.g5rt.stubs.host.Host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.web.reactive.server.EntityExchangeResult;

/**
 * The module started by the host stand-in: entry pages, blank pages and applications' requests.
 */
class StartTest {

	/**
	 * Shared by every test but the tracking test, and closed in stop.
	 */
	private static Host host;
	/**
	 * Whatever the host wrote to System.err while it started; the start-event test searches it for
	 * each application's start event.
	 */
	private static String startLog;
	private static Browser browser;

	@BeforeAll
	static void start() throws IOException {
		// System.err is swapped for the buffer only around Host.start and restored in finally, so
		// a failing start still gives later output back to the real stream.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush true pushes each println into the buffer at once, and UTF-8 matches the
		// decoding of the log below.
		System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
		try {
			host = Host.start(0, Browser.DEMO);
		} finally {
			System.setErr(err);
		}
		startLog = log.toString(StandardCharsets.UTF_8);
		browser = new Browser(host);
	}

	@AfterAll
	static void stop() {
		host.close();
	}

	/**
	 * result::toString is a message supplier, so the whole exchange is printed only when the
	 * status differs.
	 */
	private static void assertStatus(int status, EntityExchangeResult<?> result) {
		assertEquals(status, result.getStatus().value(), result::toString);
	}

	@Test
	void startPublishesStartEventsAndServesSessionsUnderDescriptorCookie() {
		assertTrue(startLog.contains("Received start event of web application \"webclient\""), startLog);
		assertTrue(startLog.contains("Received start event of web application \"portal\""), startLog);

		var result = browser.fresh().get("/applications/demo/secure");

		// getFirst gives null when no Set-Cookie header is present, so a response without a cookie
		// ends here with NullPointerException instead of an assertion message.
		assertTrue(result.getResponseHeaders().getFirst("Set-Cookie").startsWith("app_session="));
	}

	@Test
	void entryPageShowsModelOfEntryAndApplication() {
		var result = browser.get("/applications/demo");

		assertStatus(200, result);
		String page = result.getResponseBody();
		assertTrue(page.contains("appUiRoot: \"/ui\""), page);
		assertTrue(page.contains("appRoot: \"/applications/demo\""), page);
		// Logger levels reach the page as a JSON object keyed by logger name.
		assertTrue(page.contains("loggerSettings: {\"MddClient.Forms\":\"WARN\",\"MddClient\":\"DEBUG\"}"), page);
		assertTrue(page.contains("prjDeveloperPresentation: \"Demo\\'s \\u003C\\/script> \\'team\\'\""), page);
		assertTrue(page.contains("publicationLocale: \"ru_RU\""), page);
		assertTrue(page.contains("supportEngineerMode: true"), page);
		assertEquals("no-store", result.getResponseHeaders().getCacheControl());
	}

	@Test
	void entryRequiringSignInRedirectsWithHintErrorAndForcedLogin() {
		// login_hint stays percent-encoded as a%26b in the redirect, and the three parameters keep
		// their order.
		var result = browser.get("/applications/demo/secure?login_hint=a%26b&auth_error=e1&force_login=true");

		assertStatus(303, result);
		assertEquals(browser.base() + "/applications/demo/sys/auth?login_hint=a%26b&auth_error=e1&force_login=true",
				Browser.location(result));
	}

	@Test
	void embeddedEntryPagesAndRedirect() {
		// The portal application sits at the root without the /applications prefix, and its secure
		// entry redirects to its own sys/auth.
		var page = browser.get("/portal");
		var secure = browser.get("/portal/secure?login_hint=bob");

		assertStatus(200, page);
		assertTrue(page.getResponseBody().contains("appRoot: \"/portal\""));
		// supportEngineerMode is false here but true for demo, so the flag differs per
		// application.
		assertTrue(page.getResponseBody().contains("supportEngineerMode: false"));
		assertEquals(browser.base() + "/portal/sys/auth?login_hint=bob", Browser.location(secure));
	}

	@Test
	void unknownEntriesAndApplicationsAreNotFound() {
		assertStatus(404, browser.get("/applications/demo/nothing"));
		assertStatus(404, browser.get("/applications/nope"));
		assertStatus(404, browser.get("/portal/nothing"));
		// each prefix serves only its own kind of application
		assertStatus(404, browser.get("/applications/portal"));
		assertStatus(404, browser.get("/demo"));
	}

	@Test
	void blankPagesNameApplicationRoot() {
		var page = browser.get("/applications/demo/sys/blank.html");
		var embedded = browser.get("/portal/sys/blank.html");

		assertTrue(page.getResponseBody().contains("appRoot: \"/applications/demo\""));
		assertTrue(embedded.getResponseBody().contains("appRoot: \"/portal\""));
		// A root that names no application has no blank page.
		assertStatus(404, browser.get("/nope/sys/blank.html"));
	}

	@Test
	void applicationRequestsReachDispatcherWithLocalesByWeight() {
		// Locales are ordered by q weight, highest first, and a tag without q counts as 1: de-DE
		// (1), fr-CH (0.9), en (0.5). The wildcard (0.1) is dropped, and tags turn into underscore
		// form, giving de_DE,fr_CH,en.
		var result = browser.post("/applications/demo/api/orders", "{}",
				"Accept-Language", "en;q=0.5, de-DE, *;q=0.1, fr-CH;q=0.9");
		// Without Accept-Language the locale list is empty, and without sign-in the principal is
		// anonymous.
		var embedded = browser.get("/portal/api/x/y");

		assertEquals("POST /applications/demo/api/orders\nprincipal: anonymous\nlocales: de_DE,fr_CH,en\n",
				result.getResponseBody());
		assertEquals("GET /portal/api/x/y\nprincipal: anonymous\nlocales: \n", embedded.getResponseBody());
	}

	@Test
	void trackingFollowsApplicationManager() throws IOException {
		try (Host own = Host.start(0, Browser.DEMO)) {
			Browser client = new Browser(own);
			String manager = "/manager/applications/demo";

			client.post(manager + "/stop", "");
			// A stopped application answers 503 for its entry page and its API alike, not 404.
			assertStatus(503, client.get("/applications/demo"));
			assertStatus(503, client.post("/applications/demo/api/x", ""));
			client.post(manager + "/start", "");
			assertStatus(200, client.get("/applications/demo"));
			// Changing the publication URI moves the application: the old path gives 404 and the
			// new one gives 200.
			client.post(manager + "/publication-uri?uri=moved", "");
			assertStatus(404, client.get("/applications/demo"));
			assertStatus(200, client.get("/applications/moved"));
			// Deleting through the manager answers 204, after which the application is gone at its
			// moved path too.
			client.client().delete().uri(client.base() + manager).exchange().expectStatus().isNoContent();
			assertStatus(404, client.get("/applications/moved"));
		}
	}

	@Test
	void escapeForScriptLeavesNoWayOutOfStringLiteral() {
		assertEquals("a\\\"b\\'c\\u003C\\/script>\\\\n\\n",
				AbstractAppController.escapeForScript("a\"b'c</script>\\n\n"));
	}
}
