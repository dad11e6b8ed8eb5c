// Stand-in for the host's type com.e1c.g5rt.server.appmanager.system.ApplicationUser.
package com.e1c.g5rt.server.appmanager.system;

/**
 * A user connected to an application.
 */
public final class ApplicationUser {

	public final String userId;
	public final String userListId;
	public final String name;
	public final boolean loginForbidden;
	public final boolean accessByToken;

	public ApplicationUser(String userId, String userListId, String name, boolean loginForbidden,
			boolean accessByToken) {
		this.userId = userId;
		this.userListId = userListId;
		this.name = name;
		this.loginForbidden = loginForbidden;
		this.accessByToken = accessByToken;
	}
}
