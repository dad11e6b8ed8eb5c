/*
 * JSON token response whose token_type is always Bearer and whose id_token is the value given to
 * the constructor, which may be null.
 */
package com.e1c.g5rt.server.applied.webapp.internal.dto;

import com.e1c.annotations.Nullable;
import com.fasterxml.jackson.annotation.JsonGetter;

public final class TokenDto {

    private final static String NOT_IMPLEMENTED_TOKEN = "Not implemented";

	private final static String BEARER_TYPE = "Bearer";

	private final String idToken;

	public TokenDto(@Nullable String idToken) {
        this.idToken = idToken;
    }

	@JsonGetter("access_token")
	public String getAccessToken() {
        return NOT_IMPLEMENTED_TOKEN;
    }

	@JsonGetter("token_type")
	public String getTokenType() {
        return BEARER_TYPE;
    }

	@JsonGetter("id_token")
	public String getIdToken() {
        return idToken;
    }
}
