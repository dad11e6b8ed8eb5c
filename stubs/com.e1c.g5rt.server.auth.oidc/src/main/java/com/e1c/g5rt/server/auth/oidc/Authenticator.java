// Stand-in for the host's type com.e1c.g5rt.server.auth.oidc.Authenticator.
package com.e1c.g5rt.server.auth.oidc;

import java.util.List;

/**
 * Signs users in by name and password.
 */
public interface Authenticator {

	/**
	 * A denied decision unless a user of the given lists has that name and password.
	 */
	AuthResult authenticate(AuthRequest request, List<String> userListIds);
}
