// Stand-in for the host's type com.e1c.g5rt.server.auth.oidc.AuthDecision.
package com.e1c.g5rt.server.auth.oidc;

import com.e1c.g5rt.appengine.core.variant.shared.identity.IIdentity;

/**
 * What the sign-in service decided of an identity: the user it is, not found, or denied.
 */
public final class AuthDecision {

	private enum Outcome {
		GRANTED,
		NOT_FOUND,
		DENIED
	}

	private final Outcome outcome;
	private final IIdentity identity;
	private final String displayName;
	private final String userId;
	private final String userListId;

	private AuthDecision(Outcome outcome, IIdentity identity, String displayName, String userId, String userListId) {
		this.outcome = outcome;
		this.identity = identity;
		this.displayName = displayName;
		this.userId = userId;
		this.userListId = userListId;
	}

	public static AuthDecision granted(IIdentity identity, String displayName, String userId, String userListId) {
		return new AuthDecision(Outcome.GRANTED, identity, displayName, userId, userListId);
	}

	public static AuthDecision notFound(IIdentity identity) {
		return new AuthDecision(Outcome.NOT_FOUND, identity, null, null, null);
	}

	public static AuthDecision denied(IIdentity identity) {
		return new AuthDecision(Outcome.DENIED, identity, null, null, null);
	}

	public boolean isNotFound() {
		return outcome == Outcome.NOT_FOUND;
	}

	public boolean isDenied() {
		return outcome == Outcome.DENIED;
	}

	public IIdentity getIdentity() {
		return identity;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserListId() {
		return userListId;
	}
}
