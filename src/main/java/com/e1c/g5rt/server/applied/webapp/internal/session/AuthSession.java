/*
 * Typed view over a WebSession that keeps the authentication flow in attributes: the provider
 * result under authToken, the OIDC state under oidcAuthState, the principal under principal, and
 * the AuthProcess under authProcess. Because AuthProcess is immutable, every setter reads the
 * current process, applies a transition and writes the new instance back. Reads of the process
 * fall back to a fresh initial one when nothing is stored.
 */
package com.e1c.g5rt.server.applied.webapp.internal.session;

import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;
import com.e1c.g5rt.server.auth.oidc.AuthResult;
import com.e1c.g5rt.server.auth.oidc.state.OidcState;
import com.google.common.base.Preconditions;

import java.net.URI;

import org.springframework.web.server.WebSession;

public final class AuthSession {

	private final WebSession webSession;

	private AuthSession(WebSession webSession) {
		this.webSession = webSession;
	}

	public static AuthSession of(WebSession session) {
		Preconditions.checkArgument(session != null, "session must not be null");
		return new AuthSession(session);
	}

	@SuppressWarnings("unchecked")
	public AuthResult getAuthToken() {
		return getAttribute("authToken");
	}

	public void setAuthToken(AuthResult authToken) {
		// The token is stored before the process is read. getRequiredAttribute throws when no
		// process exists yet, so a process must already be stored, for example by setRedirectUri,
		// unlike the other setters, which start from the initial process.
		webSession.getAttributes().put("authToken", authToken);

		AuthProcess authProcess = webSession.getRequiredAttribute("authProcess");
		webSession.getAttributes().put("authProcess", authProcess.withOidcInfo(authToken.getDecision()));
	}

	@SuppressWarnings("unchecked")
	public OidcState getOidcAuthState() {
		return getAttribute("oidcAuthState");
	}

	public void setOidcAuthState(OidcState oidcAuthState) {
		webSession.getAttributes().put("oidcAuthState", oidcAuthState);
	}

	public void setRedirectUri(URI redirectUri) {
		AuthProcess authProcess = getAuthProcess();
		webSession.getAttributes().put("authProcess", authProcess.withRedirectUri(redirectUri));
	}

	public void markUserNotFound() {
		AuthProcess authProcess = getAuthProcess();
		webSession.getAttributes().put("authProcess", authProcess.userNotFound());
	}

	public void markUserNotFoundInApp() {
		AuthProcess authProcess = getAuthProcess();
		webSession.getAttributes().put("authProcess", authProcess.userNotFoundInApp());
	}

	public void markUserNotConnected() {
		AuthProcess authProcess = getAuthProcess();
		webSession.getAttributes().put("authProcess", authProcess.userNotConnected());
	}

	public void markLoginForbidden() {
		AuthProcess authProcess = getAuthProcess();
		webSession.getAttributes().put("authProcess", authProcess.loginForbidden());
	}

	public void markLoginMethodForbidden() {
		AuthProcess authProcess = getAuthProcess();
		webSession.getAttributes().put("authProcess", authProcess.loginMethodForbidden());
	}

	public void markSecondFactorRequired() {
		AuthProcess authProcess = getAuthProcess();
		webSession.getAttributes().put("authProcess", authProcess.secondFactorRequired());
	}

	public void markError() {
		AuthProcess authProcess = getAuthProcess();
		webSession.getAttributes().put("authProcess", authProcess.error());
	}

	public void setPrincipal(IPrincipal principal) {
		// The principal is kept both as its own attribute and inside the process. The authorized
		// transition throws if no decision or target was recorded, but by then the principal
		// attribute has already been written.
		webSession.getAttributes().put("principal", principal);

		AuthProcess authProcess = getAuthProcess();
		webSession.getAttributes().put("authProcess", authProcess.authorized(principal));
	}

	public AuthProcess getAuthProcess() {
		// A missing attribute yields a new initial process that is not stored; only the setters
		// persist it.
		return webSession.getAttributeOrDefault("authProcess", AuthProcess.initial());
	}

	@SuppressWarnings("unchecked")
	private <T> T getAttribute(String key) {
		Object result = webSession.getAttribute(key);
		Preconditions.checkState(result != null, "%s must not be null", key);
		return (T) result;
	}
}
