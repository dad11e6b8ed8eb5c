// Stand-in for the host's type com.e1c.g5rt.server.auth.oidc.state.State.
package com.e1c.g5rt.server.auth.oidc.state;

/**
 * The state a sign-in is asked with and its callback comes back with.
 */
public record State(String value) {

	public String getValue() {
		return value;
	}
}
