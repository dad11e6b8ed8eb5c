// Stand-in for the host's type com.e1c.g5rt.server.auth.oidc.Subject.
package com.e1c.g5rt.server.auth.oidc;

import com.e1c.g5rt.appengine.core.variant.shared.identity.IIdentity;

/**
 * Whom a token was issued to; anonymous when it names no identity.
 */
public final class Subject {

	private final IIdentity identity;
	private final String userId;
	private final String userListId;

	Subject(IIdentity identity, String userId, String userListId) {
		this.identity = identity;
		this.userId = userId;
		this.userListId = userListId;
	}

	public boolean isAnonymous() {
		return identity == null;
	}

	public IIdentity getIdentity() {
		return identity;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserListId() {
		return userListId;
	}
}
