// Stand-in for the host's type com.e1c.g5rt.server.auth.oidc.AuthResult.
package com.e1c.g5rt.server.auth.oidc;

import com.e1c.g5rt.server.auth.oidc.state.Nonce;

import java.util.Map;

/**
 * A sign-in's outcome: the decision, and for a granted one the tokens and the user's claims.
 */
public final class AuthResult {

	private static final String BEARER = "Bearer ";

	private final AuthDecision decision;
	private final String token;
	private final String idToken;
	private final Nonce nonce;
	private final Map<String, Object> claims;

	public AuthResult(AuthDecision decision, String token, String idToken, Nonce nonce, Map<String, Object> claims) {
		this.decision = decision;
		this.token = token;
		this.idToken = idToken;
		this.nonce = nonce;
		this.claims = claims;
	}

	/**
	 * The result a bearer token was issued with; null for no header, another scheme or a token
	 * the service did not issue.
	 */
	public static AuthResult fromToken(String authorization, TokenService tokenService) {
		if (authorization == null || !authorization.startsWith(BEARER)) {
			return null;
		}
		return tokenService.resolve(authorization.substring(BEARER.length()).trim());
	}

	public AuthDecision getDecision() {
		return decision;
	}

	public String getToken() {
		return token;
	}

	public String getIdToken() {
		return idToken;
	}

	public Nonce getNonce() {
		return nonce;
	}

	public Object getClaim(String name) {
		return claims.get(name);
	}

	public Subject getSubject() {
		return new Subject(decision.getIdentity(), decision.getUserId(), decision.getUserListId());
	}
}
