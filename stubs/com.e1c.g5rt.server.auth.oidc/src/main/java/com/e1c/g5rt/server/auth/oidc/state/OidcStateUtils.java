// Stand-in for the host's type com.e1c.g5rt.server.auth.oidc.state.OidcStateUtils.
package com.e1c.g5rt.server.auth.oidc.state;

/**
 * Reads the state parameter a sign-in callback comes back with.
 */
public final class OidcStateUtils {

	private OidcStateUtils() {
	}

	/**
	 * Throws IllegalArgumentException for a value that no state made: empty or not URL-safe
	 * base64.
	 */
	public static State unpack(String value) {
		if (value.isEmpty() || !value.matches("[A-Za-z0-9_-]+")) {
			throw new IllegalArgumentException("Malformed state");
		}
		return new State(value);
	}
}
