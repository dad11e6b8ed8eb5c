/*
 * Checks AuthSession, a view over a Spring WebSession that keeps an auth process, a token and a
 * principal, with the process stored under the attribute authProcess and the principal under
 * principal. Each test gets a new session from an InMemoryWebSessionStore. signIn follows the
 * order the class demands: redirect URI first, which stores the process, then a token carrying the
 * OIDC decision, then the principal. The tests pin which call needs which earlier state, the
 * exception thrown when it is missing, and what each later call clears or keeps.
 */
package com.e1c.g5rt.server.applied.webapp.internal.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;
import com.e1c.g5rt.appengine.core.variant.shared.identity.Identity;
import com.e1c.g5rt.appengine.core.variant.shared.identity.UserId;
import com.e1c.g5rt.appengine.core.variant.shared.identity.UserPrincipal;
import com.e1c.g5rt.server.auth.oidc.AuthDecision;
import com.e1c.g5rt.server.auth.oidc.AuthResult;

import java.net.URI;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.springframework.web.server.WebSession;
import org.springframework.web.server.session.InMemoryWebSessionStore;

class AuthSessionTest {

	private static final URI TARGET = URI.create("http://localhost/applications/demo/");
	/**
	 * PRINCIPAL reuses DECISION's identity and the same u1 and staff values.
	 */
	private static final AuthDecision DECISION = AuthDecision.granted(new Identity("alice", "local"), "Alice", "u1",
			"staff");
	private static final IPrincipal PRINCIPAL = new UserPrincipal(new UserId("u1", "staff"), "Alice",
			DECISION.getIdentity());

	private WebSession webSession;
	private AuthSession session;

	@BeforeEach
	void createSession() {
		// block() waits for the Mono, so each test starts from a new, empty session.
		webSession = new InMemoryWebSessionStore().createWebSession().block();
		session = AuthSession.of(webSession);
	}

	/**
	 * The order matters: setAuthToken needs the process that setRedirectUri stores, and
	 * setPrincipal needs the decision the token brings.
	 */
	private void signIn() {
		session.setRedirectUri(TARGET);
		session.setAuthToken(new AuthResult(DECISION, "token", "id-token", null, Map.of()));
		session.setPrincipal(PRINCIPAL);
	}

	@Test
	void freshSessionReportsNewProcessWithoutStoringIt() {
		// On a fresh session getAuthProcess gives an unauthorized process without an error or
		// target, and does not store it under authProcess.
		AuthProcess process = session.getAuthProcess();

		assertFalse(process.isAuthorized());
		assertNull(process.getErrorCode());
		assertNull(process.getRedirectUri());
		assertNull(webSession.getAttribute("authProcess"));
		// Before sign-in there is no token or OIDC state, so both getters throw instead of giving
		// null.
		assertThrows(IllegalStateException.class, session::getAuthToken);
		assertThrows(IllegalStateException.class, session::getOidcAuthState);
	}

	@Test
	void tokenNeedsStoredProcessButIsKeptEvenWithout() {
		AuthResult token = new AuthResult(DECISION, "token", "id-token", null, Map.of());

		// Without a stored process setAuthToken throws IllegalArgumentException, yet the same
		// token instance is already kept and comes back.
		assertThrows(IllegalArgumentException.class, () -> session.setAuthToken(token));
		assertSame(token, session.getAuthToken());
	}

	@Test
	void signInSetsPrincipalInProcessAndAttribute() {
		signIn();

		AuthProcess process = session.getAuthProcess();
		assertTrue(process.isAuthorized());
		assertNull(process.getErrorCode());
		assertSame(DECISION, process.getOidcInfo());
		assertEquals(TARGET, process.getRedirectUri());
		assertSame(PRINCIPAL, process.getPrincipal());
		assertSame(PRINCIPAL, webSession.getAttribute("principal"));
	}

	@Test
	void newTargetClearsDecisionAndPrincipalButKeepsState() {
		signIn();

		// A new redirect URI drops the decision and the principal while isAuthorized stays true,
		// and setPrincipal is then refused until a new token brings a decision.
		session.setRedirectUri(URI.create("/other"));

		AuthProcess process = session.getAuthProcess();
		assertTrue(process.isAuthorized());
		assertNull(process.getOidcInfo());
		assertNull(process.getPrincipal());
		assertThrows(IllegalStateException.class, () -> session.setPrincipal(PRINCIPAL));
	}

	/**
	 * Pairs each failure mark with the error code it must leave in the process; the cast fixes
	 * each method reference as a Consumer.
	 */
	static Stream<Arguments> failureMarks() {
		return Stream.of(
				Arguments.of((Consumer<AuthSession>) AuthSession::markUserNotFound, "user_not_found"),
				Arguments.of((Consumer<AuthSession>) AuthSession::markUserNotFoundInApp, "user_not_found_in_app"),
				Arguments.of((Consumer<AuthSession>) AuthSession::markUserNotConnected, "user_not_connected"),
				Arguments.of((Consumer<AuthSession>) AuthSession::markLoginForbidden, "login_forbidden"),
				Arguments.of((Consumer<AuthSession>) AuthSession::markLoginMethodForbidden, "login_method_forbidden"),
				Arguments.of((Consumer<AuthSession>) AuthSession::markSecondFactorRequired,
						"login_method_requires_second_factor"));
	}

	@ParameterizedTest
	@MethodSource("failureMarks")
	void failureMarkNeedsDecisionAndTargetAndDropsPrincipal(Consumer<AuthSession> mark, String errorCode) {
		session.setRedirectUri(TARGET);
		// With a target but no decision, every failure mark throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> mark.accept(session));

		session.setAuthToken(new AuthResult(DECISION, "token", "id-token", null, Map.of()));
		session.setPrincipal(PRINCIPAL);
		// After a full sign-in, a mark sets its code, clears authorization and the principal, and
		// keeps the decision.
		mark.accept(session);

		AuthProcess process = session.getAuthProcess();
		assertFalse(process.isAuthorized());
		assertEquals(errorCode, process.getErrorCode());
		assertNull(process.getPrincipal());
		assertSame(DECISION, process.getOidcInfo());
	}

	@Test
	void errorNeedsOnlyTargetAndKeepsPrincipal() {
		// markError needs only a target: without one it throws, and with one it sets
		// auth_error_common even when there is no decision.
		assertThrows(IllegalStateException.class, session::markError);
		session.setRedirectUri(TARGET);
		session.markError();
		assertEquals("auth_error_common", session.getAuthProcess().getErrorCode());
		assertNull(session.getAuthProcess().getOidcInfo());

		signIn();
		// After sign-in, markError keeps the principal, unlike the failure marks.
		session.markError();

		assertEquals("auth_error_common", session.getAuthProcess().getErrorCode());
		assertSame(PRINCIPAL, session.getAuthProcess().getPrincipal());
	}
}
