/*
 * Immutable JSON body for the authentication status endpoint, built only through its two
 * factories. Jackson writes each value under the name given in JsonGetter.
 */
package com.e1c.g5rt.server.applied.webapp.internal.dto;

import com.e1c.annotations.Nullable;
import com.fasterxml.jackson.annotation.JsonGetter;

public final class AuthStatusDto {

	public static AuthStatusDto unauthenticated() {
		// All four details are null, so the body carries isAuthenticated false and null for the
		// rest.
		return new AuthStatusDto(false, null, null, null, null);
	}

	public static AuthStatusDto authenticated(
		@Nullable String identity,
		@Nullable String user,
		@Nullable String presentation,
		@Nullable String accountsService) {
		return new AuthStatusDto(true, identity, user, presentation, accountsService);
	}

    private final boolean authenticated;
    private final String identity;
    private final String user;
    private final String presentation;
    private final String accountsService;

	private AuthStatusDto(boolean authenticated, String identity, String user, String presentation, String accountsService) {
		this.authenticated = authenticated;
        this.identity = identity;
        this.user = user;
        this.presentation = presentation;
        this.accountsService = accountsService;
    }

	/**
	 * The name is set explicitly because Jackson's default bean naming would drop the is prefix
	 * and write authenticated.
	 */
	@JsonGetter("isAuthenticated")
	public boolean isAuthenticated() {
        return authenticated;
    }

	@JsonGetter("identity")
	@Nullable
	public String getIdentity() {
        return identity;
    }

	@JsonGetter("user")
	@Nullable
	public String getUser() {
        return user;
    }

	@JsonGetter("presentation")
	@Nullable
	public String getPresentation() {
        return presentation;
    }

	@JsonGetter("accountsService")
	@Nullable
	public String getAccountsService() {
        return accountsService;
    }

}
