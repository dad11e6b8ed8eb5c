// Stand-in for the host's type com.e1c.g5rt.server.auth.oidc.TokenService.
package com.e1c.g5rt.server.auth.oidc;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Issues access tokens and tells what each was issued for.
 */
public class TokenService {

	private final Map<String, AuthResult> issued = new ConcurrentHashMap<>();

	public String newToken() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Makes a result's token valid.
	 */
	public AuthResult register(AuthResult result) {
		issued.put(result.getToken(), result);
		return result;
	}

	/**
	 * Null for a token that was not issued.
	 */
	public AuthResult resolve(String token) {
		return issued.get(token);
	}
}
