// Stand-in for the host's type com.e1c.g5rt.appengine.core.variant.shared.identity.UserPrincipal.
package com.e1c.g5rt.appengine.core.variant.shared.identity;

public record UserPrincipal(UserId id, String name, IIdentity identity) implements IPrincipal {

	@Override
	public String toString() {
		return name + " (" + id.userListId() + "/" + id.userId() + ")";
	}
}
