// Stand-in for the host's type com.e1c.g5rt.server.appmanager.app.api.userlist.UserListApi.
package com.e1c.g5rt.server.appmanager.app.api.userlist;

import com.e1c.g5rt.app.manager.domain.userlist.AppUserList;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The user lists linked to applications.
 */
public class UserListApi {

	private final List<AppUserList> userLists;
	private final Map<G5ApplicationId, String> hintUserLists;

	/**
	 * @param hintUserLists for each application, the list a login hint is looked up in
	 */
	public UserListApi(List<AppUserList> userLists, Map<G5ApplicationId, String> hintUserLists) {
		this.userLists = userLists;
		this.hintUserLists = hintUserLists;
	}

	public List<AppUserList> getConnectedUserLists(G5ApplicationId applicationId) {
		return userLists.stream().filter(l -> l.applicationId().equals(applicationId)).collect(Collectors.toList());
	}

	/**
	 * Throws IllegalStateException when the application has none.
	 */
	public AppUserList getHintUserList(G5ApplicationId applicationId) {
		String hint = hintUserLists.get(applicationId);
		return getConnectedUserLists(applicationId).stream()
				.filter(l -> l.userListId().equals(hint))
				.findFirst()
				.orElseThrow(() -> new IllegalStateException("No hint user list for " + applicationId));
	}
}
