/*
 * Collects, for one application, the ids of the user lists returned by getConnectedUserLists, the
 * id of its hint user list and its permitted authentication methods into a CustomizationData,
 * which AuthInitClient posts as the body of its init request. Both user-list lookups go through
 * the injected UserListApi, keyed by the application id taken from the session context.
 */
package com.e1c.g5rt.server.applied.webapp.internal.appmanager;

import com.e1c.g5rt.app.manager.domain.application.ApplicationSettings;
import com.e1c.g5rt.app.manager.domain.application.DefaultApplicationSettings;
import com.e1c.g5rt.app.manager.domain.userlist.AppUserList;
import com.e1c.g5rt.server.applied.webapp.WebAppInfo;
import com.e1c.g5rt.server.appmanager.app.api.userlist.UserListApi;
import com.e1c.g5rt.server.authmanager.system.customization.AllowedAuthInfo;
import com.e1c.g5rt.server.authmanager.system.customization.CustomizationData;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Utility that constructs {@link CustomizationData} for the authentication init request.
 */
public class CustomizationFactory {

	private final UserListApi userListApi;

	public CustomizationFactory(UserListApi userListApi) {
		this.userListApi = userListApi;
	}

	public CustomizationData buildCustomization(WebAppInfo appInfo) {
		var appId = appInfo.getSessionContext().getApplicationId();

		var connectedUserLists = userListApi.getConnectedUserLists(appId)
				.stream()
				.map(AppUserList::userListId)
				.collect(Collectors.toList());

		var hintUserListId = userListApi.getHintUserList(appId).userListId();

		var allowedAuths = toAllowedAuths(appInfo.getSettings());

		return new CustomizationData(connectedUserLists, hintUserListId, allowedAuths);
	}

	private List<AllowedAuthInfo> toAllowedAuths(ApplicationSettings settings) {
		// Only DefaultApplicationSettings carry allowed authentications; any other settings type
		// yields an empty list rather than an error.
		if (!(settings instanceof DefaultApplicationSettings)) {
			return List.of();
		}
		DefaultApplicationSettings defaultAppSettings = (DefaultApplicationSettings) settings;
		// Each method is flattened to its service type's enum name, its service id and its
		// second-factor flag.
		return defaultAppSettings.allowedAuths().stream()
				.map(a -> new AllowedAuthInfo(a.serviceType().name(), a.serviceId(), a.isSecondFactorRequired()))
				.collect(Collectors.toList());
	}
}
