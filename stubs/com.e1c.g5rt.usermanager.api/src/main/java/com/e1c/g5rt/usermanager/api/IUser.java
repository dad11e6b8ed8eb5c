// Stand-in for the host's type com.e1c.g5rt.usermanager.api.IUser.
package com.e1c.g5rt.usermanager.api;

/**
 * A user of the user directory.
 */
public interface IUser {

	String id();

	String name();

	IUserList userList();
}
