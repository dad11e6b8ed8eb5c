// Stand-in for the host's type com.e1c.g5rt.server.auth.oidc.client.ClientAuthException.
package com.e1c.g5rt.server.auth.oidc.client;

/**
 * The sign-in service refused the client's request.
 */
public class ClientAuthException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ClientAuthException() {
		super("Authentication refused");
	}
}
