// Stand-in for the host's type com.e1c.g5rt.usermanager.api.IUserManagerFacade.
package com.e1c.g5rt.usermanager.api;

import java.util.Optional;

/**
 * The user directory.
 */
public interface IUserManagerFacade {

	UserLocator userLocator();

	interface UserLocator {

		Optional<IUser> findById(String userId, String userListId);
	}
}
