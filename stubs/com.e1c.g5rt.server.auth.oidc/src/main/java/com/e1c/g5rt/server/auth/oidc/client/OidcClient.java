// Stand-in for the host's type com.e1c.g5rt.server.auth.oidc.client.OidcClient.
package com.e1c.g5rt.server.auth.oidc.client;

import com.e1c.g5rt.server.auth.oidc.AuthRequest;
import com.e1c.g5rt.server.auth.oidc.AuthResult;

/**
 * The OIDC client of the sign-in service.
 */
public interface OidcClient {

	/**
	 * Exchanges an authorization code; throws {@link ClientAuthException} when the service
	 * refuses it.
	 */
	AuthResult requestToken(AuthRequest request);
}
