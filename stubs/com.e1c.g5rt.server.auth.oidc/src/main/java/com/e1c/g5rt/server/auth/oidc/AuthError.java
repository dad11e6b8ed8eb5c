// Stand-in for the host's type com.e1c.g5rt.server.auth.oidc.AuthError.
package com.e1c.g5rt.server.auth.oidc;

/**
 * A request to the sign-in service that cannot be read.
 */
public class AuthError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AuthError(String message) {
		super(message);
	}
}
