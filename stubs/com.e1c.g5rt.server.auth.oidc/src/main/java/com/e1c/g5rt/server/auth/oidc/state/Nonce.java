// Stand-in for the host's type com.e1c.g5rt.server.auth.oidc.state.Nonce.
package com.e1c.g5rt.server.auth.oidc.state;

import java.util.Objects;

/**
 * The nonce a sign-in is asked with and its result comes back with.
 */
public final class Nonce {

	private final String value;

	public Nonce(String value) {
		this.value = Objects.requireNonNull(value);
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Nonce && (((Nonce) other).value.equals(value));
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}
}
