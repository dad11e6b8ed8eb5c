/*
 * Immutable record of one authentication attempt kept in the web session: a state, the provider's
 * decision, the post-login target and the principal. Each transition returns a new instance and
 * checks its preconditions with Guava checkState, which throws IllegalStateException when a needed
 * value is missing. Transitions are package-private, so outside this package the process changes
 * only through AuthSession. The failure outcomes and authorized need both a target and a decision,
 * so those two must be recorded first.
 */
package com.e1c.g5rt.server.applied.webapp.internal.session;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;
import com.e1c.g5rt.server.auth.oidc.AuthDecision;
import com.google.common.base.Preconditions;

import java.net.URI;

public final class AuthProcess {

	private final AuthState state;

	@Nullable
	private final AuthDecision oidcInfo;

	@Nullable
	private final URI redirectUri;

	@Nullable
	private final IPrincipal principal;

	private AuthProcess(
		AuthState state,
		@Nullable AuthDecision oidcInfo,
		@Nullable URI redirectUri,
		@Nullable IPrincipal principal) {
		this.state = state;
		this.oidcInfo = oidcInfo;
		this.redirectUri = redirectUri;
		this.principal = principal;
	}

	/* Mutability */

	static AuthProcess initial() {
		return new AuthProcess(AuthState.NEW, null, null, null);
	}

	/**
	 * Keeps the state but drops any decision and principal; a null target throws.
	 */
	AuthProcess withRedirectUri(URI redirect) {
		Preconditions.checkState(redirect != null);
		return new AuthProcess(state, null, redirect, null);
	}

	/**
	 * Keeps the state and target, drops the principal; a null decision throws.
	 */
	AuthProcess withOidcInfo(AuthDecision oidcInfo) {
		Preconditions.checkState(oidcInfo != null);
		return new AuthProcess(state, oidcInfo, redirectUri, null);
	}

	/**
	 * Each failure outcome needs a decision and a target, keeps both, and drops the principal.
	 */
	AuthProcess userNotFound() {
		Preconditions.checkState(oidcInfo != null);
		Preconditions.checkState(redirectUri != null);
		return new AuthProcess(AuthState.USER_NOT_FOUND, oidcInfo, redirectUri, null);
	}

	AuthProcess userNotFoundInApp() {
		Preconditions.checkState(oidcInfo != null);
		Preconditions.checkState(redirectUri != null);
		return new AuthProcess(AuthState.USER_NOT_FOUND_IN_APP, oidcInfo, redirectUri, null);
	}

	AuthProcess userNotConnected() {
		Preconditions.checkState(oidcInfo != null);
		Preconditions.checkState(redirectUri != null);
		return new AuthProcess(AuthState.USER_NOT_CONNECTED, oidcInfo, redirectUri, null);
	}

	AuthProcess loginForbidden() {
		Preconditions.checkState(oidcInfo != null);
		Preconditions.checkState(redirectUri != null);
		return new AuthProcess(AuthState.LOGIN_FORBIDDEN_TO_USER, oidcInfo, redirectUri, null);
	}

	AuthProcess loginMethodForbidden() {
		Preconditions.checkState(oidcInfo != null);
		Preconditions.checkState(redirectUri != null);
		return new AuthProcess(AuthState.LOGIN_METHOD_FORBIDDEN, oidcInfo, redirectUri, null);
	}

	AuthProcess secondFactorRequired() {
		Preconditions.checkState(oidcInfo != null);
		Preconditions.checkState(redirectUri != null);
		return new AuthProcess(AuthState.LOGIN_METHOD_REQUIRES_SECOND_FACTOR, oidcInfo, redirectUri, null);
	}

	/**
	 * Unlike the other outcomes, this one needs only a target and keeps any decision and
	 * principal, so it can be reached before the provider has answered.
	 */
	AuthProcess error() {
		Preconditions.checkState(redirectUri != null);
		return new AuthProcess(AuthState.ERROR, oidcInfo, redirectUri, principal);
	}

	/**
	 * Sets AUTHORIZED together with the principal; isAuthorized checks only the state.
	 */
	AuthProcess authorized(IPrincipal principal) {
		Preconditions.checkState(oidcInfo != null);
		Preconditions.checkState(redirectUri != null);
		Preconditions.checkState(principal != null);
		return new AuthProcess(AuthState.AUTHORIZED, oidcInfo, redirectUri, principal);
	}

	/* Getters */

	public URI getRedirectUri() {
		return redirectUri;
	}

	@Nullable
	public AuthDecision getOidcInfo() {
		return oidcInfo;
	}

	@Nullable
	public IPrincipal getPrincipal() {
		return principal;
	}

	@Nullable
	public String getErrorCode() {
		// Null for NEW and AUTHORIZED; every other state maps to a fixed code, for example
		// LOGIN_METHOD_FORBIDDEN gives login_method_forbidden.
		return state.getErrorCode();
	}

	public boolean isAuthorized() {
		return state == AuthState.AUTHORIZED;
	}

	enum AuthState {
		NEW(null),
		USER_NOT_FOUND("user_not_found"),
		USER_NOT_FOUND_IN_APP("user_not_found_in_app"),
		USER_NOT_CONNECTED("user_not_connected"),
		LOGIN_FORBIDDEN_TO_USER("login_forbidden"),
		LOGIN_METHOD_FORBIDDEN("login_method_forbidden"),
		LOGIN_METHOD_REQUIRES_SECOND_FACTOR("login_method_requires_second_factor"),
		AUTHORIZED(null),
		ERROR("auth_error_common");

		@Nullable
		private final String errorCode;

		AuthState(@Nullable String errorCode) {
			this.errorCode = errorCode;
		}

		String getErrorCode() {return errorCode;}
	}
}
