// Stand-in for the host's type com.e1c.g5rt.server.auth.oidc.state.Nonce.
package com.e1c.g5rt.server.auth.oidc.state;

/**
 * The nonce a sign-in is asked with and its result comes back with.
 */
public record Nonce(String value) {

	public String getValue() {
		return value;
	}
}
