// Stand-in for the host's type com.e1c.g5rt.server.authmanager.system.customization.CustomizationResponse.
package com.e1c.g5rt.server.authmanager.system.customization;

/**
 * The token the sign-in service keeps an application's customization under.
 */
public record CustomizationResponse(String appToken) {

	public String getAppToken() {
		return appToken;
	}
}
