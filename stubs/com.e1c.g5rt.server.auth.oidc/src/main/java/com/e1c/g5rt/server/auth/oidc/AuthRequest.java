// Stand-in for the host's type com.e1c.g5rt.server.auth.oidc.AuthRequest.
package com.e1c.g5rt.server.auth.oidc;

import java.net.URI;

/**
 * A request for a token: by an authorization code or by a user's name and password.
 */
public final class AuthRequest {

	private final OidcGrantType grantType;
	private final String clientId;
	private final String clientSecret;
	private final String code;
	private final URI redirectUri;
	private final String username;
	private final String password;

	AuthRequest(OidcGrantType grantType, String clientId, String clientSecret, String code, URI redirectUri,
			String username, String password) {
		this.grantType = grantType;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.code = code;
		this.redirectUri = redirectUri;
		this.username = username;
		this.password = password;
	}

	public OidcGrantType getGrantType() {
		return grantType;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getCode() {
		return code;
	}

	public URI getRedirectUri() {
		return redirectUri;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public static final class OidcTokenRequestBuilder {

		private OidcGrantType grantType;
		private String clientId;
		private String clientSecret;
		private String code;
		private URI redirectUri;

		public OidcTokenRequestBuilder grantType(OidcGrantType grantType) {
			this.grantType = grantType;
			return this;
		}

		public OidcTokenRequestBuilder clientId(String clientId) {
			this.clientId = clientId;
			return this;
		}

		public OidcTokenRequestBuilder clientSecret(String clientSecret) {
			this.clientSecret = clientSecret;
			return this;
		}

		public OidcTokenRequestBuilder code(String code) {
			this.code = code;
			return this;
		}

		public OidcTokenRequestBuilder redirectUri(URI redirectUri) {
			this.redirectUri = redirectUri;
			return this;
		}

		public AuthRequest build() {
			return new AuthRequest(grantType, clientId, clientSecret, code, redirectUri, null, null);
		}
	}
}
