// Stand-in for the host's type com.e1c.g5rt.server.authmanager.system.customization.CustomizationData.
package com.e1c.g5rt.server.authmanager.system.customization;

import java.util.List;

/**
 * What the sign-in service needs to know of an application: the user lists its users come from,
 * the list a login hint is looked up in first, and the sign-in methods it accepts.
 */
public record CustomizationData(List<String> connectedUserLists, String hintUserListId,
		List<AllowedAuthInfo> allowedAuths) {
}
