// Stand-in for the host's type com.e1c.g5rt.server.auth.oidc.state.OidcState.
package com.e1c.g5rt.server.auth.oidc.state;

import java.net.URI;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * What a client keeps of a sign-in it started: a random state and nonce and its callback URI.
 */
public final class OidcState {

	private static final SecureRandom RANDOM = new SecureRandom();

	private final State state;
	private final Nonce nonce;
	private final URI redirectUri;

	private OidcState(State state, Nonce nonce, URI redirectUri) {
		this.state = state;
		this.nonce = nonce;
		this.redirectUri = redirectUri;
	}

	public static OidcState create(URI redirectUri) {
		return new OidcState(new State(random()), new Nonce(random()), redirectUri);
	}

	private static String random() {
		byte[] bytes = new byte[24];
		RANDOM.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	public State getState() {
		return state;
	}

	public Nonce getNonce() {
		return nonce;
	}

	public URI getRedirectUri() {
		return redirectUri;
	}
}
