/*
 * Drives sign-in through the sign-in service served by the same host, for the regular application
 * at /applications/demo and the embedded one at /portal. Browsers from anyone.fresh() start
 * without a session, so each test's cookie state is its own. Browser.signIn visits the secure
 * entry, starts /sys/auth and follows the redirects to the application's callback. Tests then
 * inspect redirect locations, the /sys/auth/status JSON, the principal that api/x reports, and
 * token grants and bearer access.
 */
package com.e1c.g5rt.server.applied.webapp.internal.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.test.web.reactive.server.EntityExchangeResult;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Sign-in, logout, tokens and bearer access through the sign-in service stand-in.
 */
class SignInTest extends ServedModuleTest {

	private static final String FORM = "application/x-www-form-urlencoded";

	/**
	 * The query parameters of the URI, decoded.
	 */
	private static Map<String, String> query(String uri) {
		Map<String, String> query = new HashMap<>();
		// The builder leaves query values as they appear in the URI, so each is URL-decoded here;
		// a name given twice keeps only its first value.
		UriComponentsBuilder.fromUriString(uri).build().getQueryParams().toSingleValueMap()
				.forEach((name, value) -> query.put(name, URLDecoder.decode(value, StandardCharsets.UTF_8)));
		return query;
	}

	private static String status(Browser browser, String appRoot) {
		return browser.get(appRoot + "/sys/auth/status").getResponseBody();
	}

	@Test
	void signedInUserOpensEntryThatRequiresSignIn() {
		Browser browser = anyone.fresh();
		assertTrue(status(browser, "/applications/demo").contains("\"isAuthenticated\":false"));

		// Because signIn visits /secure first, the callback sends the browser back there.
		var callback = browser.signIn("/applications/demo", "alice");

		assertEquals(browser.base() + "/applications/demo/secure", Browser.location(callback));
		// After sign-in, the status JSON lists the identity, user name, presentation and accounts
		// service of the signed-in user, in that order.
		assertEquals("{\"isAuthenticated\":true,\"identity\":\"alice@local\",\"user\":\"alice\","
				+ "\"presentation\":\"Alice\",\"accountsService\":\"local\"}", status(browser, "/applications/demo"));
		var page = browser.get("/applications/demo/secure");
		assertTrue(page.getResponseBody().contains("appUiRoot: \"/crm/ui\""), page::toString);
		// The API endpoint reports the signed-in user's presentation name as its principal.
		assertTrue(browser.get("/applications/demo/api/x").getResponseBody().contains("principal: Alice"));
	}

	@Test
	void embeddedSignInAndConnectionOnLogin() {
		Browser browser = anyone.fresh();

		var callback = browser.signIn("/portal", "gary");

		assertEquals(browser.base() + "/portal/secure", Browser.location(callback));
		assertTrue(status(browser, "/portal").contains("\"presentation\":\"Gary\""));
		assertEquals(200, browser.get("/portal/secure").getStatus().value());
	}

	@Test
	void embeddedSignInOpenedDirectlyReturnsToApplicationRoot() {
		Browser browser = anyone.fresh();

		// Sign-in started without a prior visit to a protected entry ends with a 303 to the
		// application root, with its trailing slash.
		var callback = browser.follow(browser.follow(browser.get("/portal/sys/auth?login_hint=alice")));

		assertEquals(303, callback.getStatus().value());
		assertEquals(browser.base() + "/portal/", Browser.location(callback));
		assertTrue(status(browser, "/portal").contains("\"user\":\"alice\""));
	}

	@Test
	void startOfSignInCarriesEveryParameterToSignInService() {
		var redirect = anyone.fresh().get("/applications/demo/sys/auth?login_hint=alice&auth_error=e1"
				+ "&force_login=true&biometrics=b1&instance_id=d1");

		String location = Browser.location(redirect);
		assertTrue(location.startsWith(anyone.base() + "/auth/oidc?"), location);
		Map<String, String> query = query(location);
		assertEquals("demo-client", query.get("client_id"));
		assertEquals(anyone.base() + "/applications/demo/sys/auth/oidc/code", query.get("redirect_uri"));
		assertEquals("openid", query.get("scope"));
		assertEquals("code", query.get("response_type"));
		assertTrue(query.get("nonce").length() > 20 && query.get("state").length() > 20, location);
		assertTrue(query.keySet().containsAll(List.of("app_token", "app_uri", "login_hint", "auth_error",
				"force_login", "biometrics", "instance_id")), location);
		// A start carrying instance_id alone is refused with 400.
		assertEquals(400, anyone.fresh().get("/applications/demo/sys/auth?instance_id=d1").getStatus().value());
	}

	@Test
	void signInBehindProxyStartsAtSignInServiceOfThisServer() {
		// Forwarded host and protocol headers do not move the sign-in service: the redirect still
		// points at this server's base URL.
		var redirect = anyone.fresh().get("/applications/demo/sys/auth?login_hint=alice",
				"X-Forwarded-Host", "portal.example.com", "X-Forwarded-Proto", "https");

		assertEquals(303, redirect.getStatus().value());
		assertTrue(Browser.location(redirect).startsWith(anyone.base() + "/auth/oidc?"), redirect::toString);
	}

	@Test
	void redirectUriOfAnotherOriginIsReplacedOrDropped() {
		Browser browser = anyone.fresh();
		// The foreign redirect_uri from this earlier start does not steer the later callback,
		// which still returns to the secure entry.
		browser.get("/applications/demo/sys/auth?redirect_uri=http://elsewhere.test/x");
		var replaced = browser.signIn("/applications/demo", "alice");

		Browser embedded = anyone.fresh();
		embedded.get("/portal/secure");
		// For the embedded application, the foreign redirect_uri arrives in the same request that
		// starts sign-in, and the callback still ends at the secure entry visited before.
		var kept = embedded.follow(embedded.follow(
				embedded.get("/portal/sys/auth?login_hint=alice&redirect_uri=http://elsewhere.test/x")));

		assertEquals(browser.base() + "/applications/demo/secure", Browser.location(replaced));
		assertEquals(embedded.base() + "/portal/secure", Browser.location(kept));
	}

	@ParameterizedTest
	@CsvSource({ "nick, user_not_connected", "fred, login_forbidden", "olga, login_method_forbidden",
			"sam, login_method_requires_second_factor", "nobody, user_not_found" })
	void refusedSignInLogsOutWithItsError(String user, String error) {
		// Each CSV row pairs a sample user with the error that its refusal reports. The browser is
		// sent to the service's logout, whose post_logout_redirect_uri carries that error as
		// auth_error on the secure entry, and the session stays unauthenticated.
		Browser browser = anyone.fresh();

		String location = Browser.location(browser.signIn("/applications/demo", user));

		assertTrue(location.startsWith(browser.base() + "/auth/logout?id_token_hint="), location);
		assertEquals(browser.base() + "/applications/demo/secure?auth_error=" + error,
				query(location).get("post_logout_redirect_uri"));
		assertTrue(status(browser, "/applications/demo").contains("\"isAuthenticated\":false"));
	}

	@Test
	void callbackWithWrongStateOrNoCodeReturnsToApplicationRoot() {
		Browser browser = anyone.fresh();
		// This start creates a pending state, so the callback with state=other does not match it.
		browser.get("/applications/demo/sys/auth?login_hint=alice");

		var wrongState = browser.get("/applications/demo/sys/auth/oidc/code?code=c&state=other");
		var noCode = browser.get("/portal/sys/auth/oidc/code?state=other");

		// A mismatched state and a missing code both send the browser to the application root, for
		// either kind of application, without signing in.
		assertEquals(browser.base() + "/applications/demo/", Browser.location(wrongState));
		assertEquals(browser.base() + "/portal/", Browser.location(noCode));
		assertTrue(status(browser, "/applications/demo").contains("\"isAuthenticated\":false"));
	}

	@Test
	void logoutEndsSessionAtSignInService() {
		Browser browser = anyone.fresh();
		browser.signIn("/applications/demo", "alice");

		// Logout of a signed-in session redirects to the service's logout with id_token_hint and
		// post_logout_redirect_uri, and the local session ends.
		String location = Browser.location(browser.post("/applications/demo/sys/logout", ""));

		Map<String, String> query = query(location);
		assertTrue(location.startsWith(browser.base() + "/auth/logout?"), location);
		assertTrue(query.containsKey("id_token_hint") && query.containsKey("post_logout_redirect_uri"), location);
		assertTrue(status(browser, "/applications/demo").contains("\"isAuthenticated\":false"));
		// A fresh browser with no session that logs out of the embedded application goes straight
		// to its root.
		assertEquals(anyone.base() + "/portal/", Browser.location(anyone.fresh().post("/portal/sys/logout", "")));
	}

	@Test
	void tokenOfPasswordGrantMakesItsUserThePrincipal() {
		String alice = anyone.token("/applications/demo", "alice");
		// A service account's token makes the system the principal.
		String service = anyone.token("/portal", "svc");

		var request = anyone.get("/applications/demo/api/x", "Authorization", "Bearer " + alice);
		var system = anyone.get("/portal/api/x", "Authorization", "Bearer " + service);

		assertTrue(request.getResponseBody().contains("principal: Alice (staff/u-alice)"), request::toString);
		assertTrue(system.getResponseBody().contains("principal: system"), system::toString);
		// A token issued by the regular application is accepted at the embedded application's root
		// too.
		assertEquals(200, anyone.get("/portal", "Authorization", "Bearer " + alice).getStatus().value());
	}

	@Test
	void tokenOfUserMissingFromDirectoryIsForbidden() {
		// The password grant succeeds for this user, but a request bearing the token is forbidden,
		// since the user is absent from the directory.
		String ghost = anyone.token("/applications/demo", "ghost");

		assertEquals(403, anyone.get("/applications/demo/api/x", "Authorization", "Bearer " + ghost)
				.getStatus().value());
	}

	@ParameterizedTest
	@CsvSource({ "alice, wrong", "oscar, oscar-pw", "tom, tom-pw" })
	void tokenIsRefused(String user, String password) {
		// A wrong password and two users whose grant is refused all get 400 with one message
		// naming the application.
		var result = anyone.post("/applications/demo/sys/token",
				"grant_type=password&username=" + user + "&password=" + password, "Content-Type", FORM);

		assertEquals(400, result.getStatus().value());
		assertEquals("Не удалось получить токен для приложения \"demo\".", result.getResponseBody());
	}

	@Test
	void unreadableTokenFormAnswersItsError() {
		// A form without grant_type is answered 400 with the text of that parse error.
		EntityExchangeResult<String> result = anyone.post("/portal/sys/token", "username=alice", "Content-Type", FORM);

		assertEquals(400, result.getStatus().value());
		assertEquals("The grant_type parameter is missing", result.getResponseBody());
	}
}
