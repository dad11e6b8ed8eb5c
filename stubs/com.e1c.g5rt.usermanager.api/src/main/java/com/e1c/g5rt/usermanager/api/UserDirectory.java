// Stand-in for the host's type com.e1c.g5rt.usermanager.api.UserDirectory.
package com.e1c.g5rt.usermanager.api;

import java.util.List;
import java.util.Optional;

/**
 * A user directory that holds the given users.
 */
public class UserDirectory implements IUserManagerFacade {

	private final List<DirectoryUser> users;

	public UserDirectory(List<DirectoryUser> users) {
		this.users = users;
	}

	@Override
	public UserLocator userLocator() {
		return (userId, userListId) -> users.stream()
				.filter(u -> u.id().equals(userId) && u.userList().id().equals(userListId))
				.<IUser>map(u -> u)
				.findFirst();
	}

	public record DirectoryUser(String id, String name, DirectoryList userList) implements IUser {
	}

	public record DirectoryList(String id) implements IUserList {
	}
}
