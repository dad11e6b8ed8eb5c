// Stand-in for the host's type com.e1c.g5rt.server.auth.oidc.state.State.
package com.e1c.g5rt.server.auth.oidc.state;

import java.util.Objects;

/**
 * The state a sign-in is asked with and its callback comes back with.
 */
public final class State {

	private final String value;

	public State(String value) {
		this.value = Objects.requireNonNull(value);
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof State && (((State) other).value.equals(value));
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}
}
