// Stand-in for the host's type com.e1c.g5rt.server.authmanager.system.Account.
package com.e1c.g5rt.server.authmanager.system;

/**
 * A user the sign-in service knows: the name signed in with, the user it is in a user list, and
 * the sign-in method it comes through.
 */
public record Account(String name, String password, String displayName, String userId, String userListId,
		String accountsService, String serviceType, String serviceId, boolean secondFactorChecked) {
}
