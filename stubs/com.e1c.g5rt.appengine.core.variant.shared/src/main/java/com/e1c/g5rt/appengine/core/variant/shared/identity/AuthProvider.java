// Stand-in for the host's type com.e1c.g5rt.appengine.core.variant.shared.identity.AuthProvider.
package com.e1c.g5rt.appengine.core.variant.shared.identity;

/**
 * The sign-in method a user came through: its type and the id of its service.
 */
public final class AuthProvider {

	private final String providerType;
	private final String id;

	public AuthProvider(String providerType, String id) {
		this.providerType = providerType;
		this.id = id;
	}

	public String getProviderType() {
		return providerType;
	}

	public String getId() {
		return id;
	}
}
