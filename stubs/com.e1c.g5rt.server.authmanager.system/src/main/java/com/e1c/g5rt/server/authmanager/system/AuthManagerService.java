// Stand-in for the host's type com.e1c.g5rt.server.authmanager.system.AuthManagerService.
package com.e1c.g5rt.server.authmanager.system;

import com.e1c.g5rt.appengine.core.variant.shared.identity.Identity;
import com.e1c.g5rt.server.auth.oidc.AuthDecision;
import com.e1c.g5rt.server.auth.oidc.AuthError;
import com.e1c.g5rt.server.auth.oidc.AuthRequest;
import com.e1c.g5rt.server.auth.oidc.AuthResult;
import com.e1c.g5rt.server.auth.oidc.Authenticator;
import com.e1c.g5rt.server.auth.oidc.OidcGrantType;
import com.e1c.g5rt.server.auth.oidc.TokenService;
import com.e1c.g5rt.server.auth.oidc.client.ClientAuthException;
import com.e1c.g5rt.server.auth.oidc.client.OidcClient;
import com.e1c.g5rt.server.auth.oidc.state.Nonce;
import com.e1c.g5rt.server.authmanager.system.customization.CustomizationData;
import com.e1c.g5rt.server.authmanager.system.customization.CustomizationResponse;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sign-in service: it keeps applications' customizations, signs users in by name (OIDC, with
 * one-time codes) or by name and password, and issues the tokens.
 */
public class AuthManagerService {

	private static final String UNKNOWN_ACCOUNTS_SERVICE = "local";

	private final List<Account> accounts;
	private final Map<String, String> clientSecrets;
	private final TokenService tokenService = new TokenService();
	private final Map<String, CustomizationData> customizations = new ConcurrentHashMap<>();
	private final Map<String, Grant> codes = new ConcurrentHashMap<>();

	/**
	 * @param clientSecrets each OIDC client's secret by its id
	 */
	public AuthManagerService(List<Account> accounts, Map<String, String> clientSecrets) {
		this.accounts = accounts;
		this.clientSecrets = clientSecrets;
	}

	public TokenService getTokenService() {
		return tokenService;
	}

	public OidcClient getOidcClient() {
		return this::exchangeCode;
	}

	public Authenticator getAuthenticator() {
		return this::authenticate;
	}

	public CustomizationResponse customize(CustomizationData customization) {
		String appToken = UUID.randomUUID().toString();
		customizations.put(appToken, customization);
		return new CustomizationResponse(appToken);
	}

	/**
	 * Signs in the user named by the hint among the user lists of the customization, and returns
	 * the one-time code the client exchanges for the result. A name not found there still gets a
	 * code, whose decision is "not found".
	 */
	public String authorize(String appToken, String clientId, URI redirectUri, String nonce, String loginHint) {
		CustomizationData customization = customizations.get(appToken);
		if (customization == null || !clientSecrets.containsKey(clientId) || loginHint == null) {
			throw new AuthError("Unknown application token or client, or no login_hint");
		}
		List<String> userLists = new ArrayList<>(customization.connectedUserLists());
		userLists.add(customization.hintUserListId());
		Optional<Account> account = find(loginHint, userLists);
		AuthDecision decision = account.map(AuthManagerService::grant)
				.orElseGet(() -> AuthDecision.notFound(new Identity(loginHint, UNKNOWN_ACCOUNTS_SERVICE)));
		Map<String, Object> claims = account.map(AuthManagerService::claims).orElse(Map.of());
		String code = UUID.randomUUID().toString();
		codes.put(code, new Grant(clientId, redirectUri, new Nonce(nonce), decision, claims));
		return code;
	}

	private AuthResult exchangeCode(AuthRequest request) {
		Grant grant = request.getCode() == null ? null : codes.remove(request.getCode());
		if (grant == null || request.getGrantType() != OidcGrantType.AUTHORIZATION_CODE
				|| !grant.clientId().equals(request.getClientId())
				|| !Objects.equals(clientSecrets.get(grant.clientId()), request.getClientSecret())
				|| !grant.redirectUri().equals(request.getRedirectUri())) {
			throw new ClientAuthException();
		}
		return issue(grant.decision(), grant.nonce(), grant.claims());
	}

	private AuthResult authenticate(AuthRequest request, List<String> userListIds) {
		Optional<Account> account = find(request.getUsername(), userListIds)
				.filter(a -> a.password().equals(request.getPassword()));
		if (account.isEmpty()) {
			return new AuthResult(AuthDecision.denied(new Identity(request.getUsername(), UNKNOWN_ACCOUNTS_SERVICE)),
					null, null, null, Map.of());
		}
		return issue(grant(account.get()), null, claims(account.get()));
	}

	private AuthResult issue(AuthDecision decision, Nonce nonce, Map<String, Object> claims) {
		if (decision.isNotFound()) {
			return new AuthResult(decision, null, tokenService.newToken(), nonce, claims);
		}
		return tokenService.register(
				new AuthResult(decision, tokenService.newToken(), tokenService.newToken(), nonce, claims));
	}

	private Optional<Account> find(String name, List<String> userListIds) {
		return accounts.stream()
				.filter(a -> a.name().equals(name) && userListIds.contains(a.userListId()))
				.findFirst();
	}

	private static AuthDecision grant(Account account) {
		return AuthDecision.granted(new Identity(account.name(), account.accountsService()), account.displayName(),
				account.userId(), account.userListId());
	}

	private static Map<String, Object> claims(Account account) {
		return Map.of("serviceType", account.serviceType(), "serviceId", account.serviceId(),
				"secondFactorChecked", account.secondFactorChecked());
	}

	private record Grant(String clientId, URI redirectUri, Nonce nonce, AuthDecision decision,
			Map<String, Object> claims) {
	}
}
