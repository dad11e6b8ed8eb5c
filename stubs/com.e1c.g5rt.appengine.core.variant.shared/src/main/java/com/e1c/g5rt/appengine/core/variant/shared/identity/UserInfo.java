// Stand-in for the host's type com.e1c.g5rt.appengine.core.variant.shared.identity.UserInfo.
package com.e1c.g5rt.appengine.core.variant.shared.identity;

/**
 * What an application knows of one of its users.
 */
public final class UserInfo {

	public final UserId id;
	public final String name;
	public final boolean enableAccessByToken;

	public UserInfo(UserId id, String name, boolean enableAccessByToken) {
		this.id = id;
		this.name = name;
		this.enableAccessByToken = enableAccessByToken;
	}
}
