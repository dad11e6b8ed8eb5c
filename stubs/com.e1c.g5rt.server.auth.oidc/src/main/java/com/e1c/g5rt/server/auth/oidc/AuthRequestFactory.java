// Stand-in for the host's type com.e1c.g5rt.server.auth.oidc.AuthRequestFactory.
package com.e1c.g5rt.server.auth.oidc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

/**
 * Reads a token request from an OAuth form: grant_type "password" with username and password;
 * the client may be named in the form (client_id, client_secret) or by Basic authorization.
 */
public final class AuthRequestFactory {

	private AuthRequestFactory() {
	}

	public static AuthRequest create(MultiValueMap<String, String> form, HttpHeaders headers) {
		String grantType = form.getFirst("grant_type");
		if (grantType == null) {
			throw new AuthError("The grant_type parameter is missing");
		}
		if (!"password".equals(grantType)) {
			throw new AuthError("Unsupported grant_type: " + grantType);
		}
		String username = required(form, "username");
		String password = required(form, "password");
		String clientId = form.getFirst("client_id");
		String clientSecret = form.getFirst("client_secret");
		String authorization = headers.getFirst(HttpHeaders.AUTHORIZATION);
		if (authorization != null && authorization.startsWith("Basic ")) {
			String[] client = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8)
					.split(":", 2);
			clientId = client[0];
			clientSecret = client.length > 1 ? client[1] : null;
		}
		return new AuthRequest(OidcGrantType.PASSWORD, clientId, clientSecret, null, null, username, password);
	}

	private static String required(MultiValueMap<String, String> form, String name) {
		String value = form.getFirst(name);
		if (value == null) {
			throw new AuthError("The " + name + " parameter is missing");
		}
		return value;
	}
}
