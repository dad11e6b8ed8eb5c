// Stand-in for the host's type com.e1c.g5rt.app.manager.domain.application.AuthSettings.
package com.e1c.g5rt.app.manager.domain.application;

/**
 * The OIDC client an application signs its users in as.
 */
public final class AuthSettings {

	private final String clientId;
	private final String clientSecret;

	public AuthSettings(String clientId, String clientSecret) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}
}
