/*
 * Runs the OpenID Connect authorization-code flow for one application. buildAuthorizeRedirect
 * creates a fresh state and nonce, stores them in the AuthSession and sends the client to the auth
 * service. authenticate then handles the callback: it checks that state, exchanges the code for a
 * token, checks the nonce and applies the application's user, login and auth-method rules. Any
 * rejection marks the AuthSession and leaves through continueAuthFlow and logout, which pass the
 * error code back to the redirect target. The callback only succeeds in a session that went
 * through buildAuthorizeRedirect first, because its state and redirect URI are read from there.
 * Subclasses supply the three URI hooks, and every result is a Spring "redirect:" view name.
 */
package com.e1c.g5rt.server.applied.webapp.internal.controllers;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.app.manager.domain.allowedauth.AllowedAuth;
import com.e1c.g5rt.app.manager.domain.application.DefaultApplicationSettings;
import com.e1c.g5rt.appengine.core.runtime.espi.IAppServiceProvider;
import com.e1c.g5rt.appengine.core.variant.shared.AppContextScope;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.identity.AuthProvider;
import com.e1c.g5rt.appengine.core.variant.shared.identity.UserId;
import com.e1c.g5rt.appengine.core.variant.shared.identity.UserPrincipal;
import com.e1c.g5rt.eventlog.clientapi.EventImportance;
import com.e1c.g5rt.eventlog.clientapi.EventInfo;
import com.e1c.g5rt.eventlog.clientapi.EventName;
import com.e1c.g5rt.eventlog.clientapi.IEventLog;
import com.e1c.g5rt.server.applied.webapp.internal.AbstractHttpApplication;
import com.e1c.g5rt.server.applied.webapp.internal.IMessageList;
import com.e1c.g5rt.server.applied.webapp.internal.session.AuthSession;
import com.e1c.g5rt.server.appmanager.app.api.userlist.UserListApi;
import com.e1c.g5rt.server.appmanager.system.AppManagerService;
import com.e1c.g5rt.server.auth.oidc.AuthDecision;
import com.e1c.g5rt.server.auth.oidc.AuthRequest;
import com.e1c.g5rt.server.auth.oidc.OidcGrantType;
import com.e1c.g5rt.server.auth.oidc.client.ClientAuthException;
import com.e1c.g5rt.server.auth.oidc.state.OidcState;
import com.e1c.g5rt.server.auth.oidc.state.OidcStateUtils;
import com.e1c.g5rt.server.authmanager.system.AuthManagerService;
import com.e1c.g5rt.server.webflux.support.failures.exceptions.ErrorMessageException;
import com.e1c.g5rt.server.webflux.support.proxy.ProxyPathResolver;
import com.google.common.base.Preconditions;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebSession;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.scheduler.Scheduler;

public abstract class BaseAuthController extends AbstractApplicationController {

	/**
	 * Named after the runtime subclass, so log entries show the concrete controller.
	 */
	private final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Appended to the application path to give the application's root page, which is the fallback
	 * redirect target.
	 */
	protected static final String ROOT_PATH = "/";

	@Autowired
	protected AuthManagerService authManager;

	@Autowired
	protected ProxyPathResolver proxyResolver;

	@Autowired
	protected AppManagerService appManagerSystem;

	@Autowired
	protected Scheduler scheduler;

	@Autowired
	private IAppServiceProvider<IEventLog> eventLogProvider;

	@Autowired
	protected UserListApi userListApi;

	/**
	 * Built with defaults; subclasses pass it to AuthInitClient for the application-token request.
	 */
	protected final WebClient webClient = WebClient.builder().build();

	protected String logout(WebSession session, ServerHttpRequest request, URI redirectUri) {
		// Goes through buildAuthUri, so the subclass decides where the auth service's logout
		// endpoint lives.
		var authUri = buildAuthUri("/auth/logout", request).build().toUri();

		// The id token and redirect URI are passed as template variables, so build percent-encodes
		// their reserved characters instead of letting them break the query.
		var redirectToAuthLogout = UriComponentsBuilder.fromUri(authUri)
				.queryParam("id_token_hint", "{idTokenHint}")
				.queryParam("post_logout_redirect_uri", "{uri}")
				.build(AuthSession.of(session).getAuthToken().getIdToken(), redirectUri)
				.toASCIIString();

		var res = redirectToPath(redirectToAuthLogout);
		// The id token was already read above, so the session can be dropped now; block makes
		// invalidation finish before the redirect string is returned.
		session.invalidate().block();

		return res;
	}

	protected abstract UriComponentsBuilder buildAuthUri(String uriPart, ServerHttpRequest request);

	protected abstract UriComponentsBuilder buildAppUri(String path, ServerHttpRequest request);

	protected abstract String getAppPath(ServerHttpRequest request);

	protected String redirectToUri(URI uri) {
		return "redirect:" + uri.toASCIIString();
	}

	protected String redirectToPath(String relativePath) {
		return "redirect:" + relativePath;
	}

	/**
	 * Every path returns a redirect: to the stored target on success or when already authorized,
	 * otherwise through continueAuthFlow.
	 */
	protected String authenticate(ServerHttpRequest req, WebSession session, AbstractHttpApplication application,
			@Nullable String code, @Nullable String state)
	{
		var applicationId = application.getSettings().applicationId();
		// The application context stays open for all checks, including the rejection paths and the
		// catch, and try-with-resources closes it on every return.
		try (var ctx = AppContextScope.open(applicationId)) {
			var authSession = AuthSession.of(session);

			// A repeated callback after success just redirects to the stored target and never uses
			// the code again.
			if (authSession.getAuthProcess().isAuthorized()) {
				return redirectToUri(authSession.getAuthProcess().getRedirectUri());
			}

			// Every exception in this block ends in the catch below and becomes an error logout.
			// This includes the argument checks, ClientAuthException, a missing user list and a
			// missing claim.
			try {
				if (code == null) {
					throw new IllegalArgumentException("Required string parameter 'code' is not present");
				}
				if (state == null) {
					throw new IllegalArgumentException("Required string parameter 'state' is not present");
				}

				var oidcState = authSession.getOidcAuthState();

				// The state returned by the auth service must equal the one that
				// buildAuthorizeRedirect saved in this session.
				var unpackedState = OidcStateUtils.unpack(state);
				if (!unpackedState.equals(oidcState.getState())) {
					throw new ClientAuthException();
				}

				var tokenRequestBuilder = new AuthRequest.OidcTokenRequestBuilder()
						.clientId(application.getSettings().auth().getClientId())
						.clientSecret(application.getSettings().auth().getClientSecret())
						.grantType(OidcGrantType.AUTHORIZATION_CODE)
						.code(code)
						.redirectUri(oidcState.getRedirectUri());

				var authResult = authManager.getOidcClient().requestToken(tokenRequestBuilder.build());
				// The nonce ties the returned token to this session's authorize request.
				if (!authResult.getNonce().equals(oidcState.getNonce())) {
					throw new ClientAuthException();
				}

				// The token is stored before any user check because a later rejection logs out
				// through logout, which reads the id token from the session.
				authSession.setAuthToken(authResult);

				var loginData = authResult.getDecision();
				if (loginData.isNotFound()) {
					log.info("User {} not found", loginData.getIdentity());
					return continueAuthFlow(req, session, authSession, AuthSession::markUserNotFound);
				}

				// An empty result means the user exists in a user list but is not connected to
				// this application.
				var user = appManagerSystem.getUserService().findUser(loginData, applicationId);
				// user is not connected
				if (user.isEmpty()) {
					// orElseThrow raises if the user list is not found, which the catch turns into
					// an error.
					var userList = appManagerSystem.getUserListService().findUserList(loginData.getUserListId(), applicationId)
							.orElseThrow();

					// If the user list does not connect users on login, the login is rejected;
					// otherwise the user is connected now and the flow carries on.
					if (!userList.connectOnLogin()) {
						String description = MessageFormat.format("User {0}:{1} found in user lists for application, but is" +
								"not connected. Connect the user or enable the" +
								"autoconnect option for this application and user list pair",
								loginData.getUserListId(), loginData.getUserId());

						log.info(description, loginData.getUserListId(), loginData.getUserId());
						logAuthEvent(loginData, applicationId, "AuthenticationRejected.UserIsNotConnected", description);
						return continueAuthFlow(req, session, authSession, AuthSession::markUserNotConnected);
					}

					user = Optional.of(appManagerSystem.getUserService().connectUser(applicationId,
							loginData.getUserId(), loginData.getUserListId(), loginData.getDisplayName()));
				}

				// login is forbidden for this user
				if (user.get().loginForbidden) {
					String description = MessageFormat.format(
							"User {0}:{1} connected to application, but login is" +
							"forbidden. Allow the user to login in application",
							loginData.getUserId(), loginData.getUserListId());
					log.info(description, loginData.getUserListId(), loginData.getUserId());
					logAuthEvent(loginData, applicationId, "AuthenticationRejected.UserLoginForbidden", description);
					return continueAuthFlow(req, session, authSession, AuthSession::markLoginForbidden);
				}

				var appSettings = application.getSettings();
				// An empty list, including every settings type other than
				// DefaultApplicationSettings, means any login method is accepted and the
				// second-factor check is skipped.
				List<AllowedAuth> allowedAuths = List.of();
				if (appSettings instanceof DefaultApplicationSettings) {
					allowedAuths = ((DefaultApplicationSettings) appSettings).allowedAuths();
				}

				if (!allowedAuths.isEmpty()) {
					String authProviderType = (String) authResult.getClaim("serviceType");
					// serviceType is required and a missing one fails here. A null serviceId
					// matches no entry, because equalsIgnoreCase(null) is false.
					Preconditions.checkState(authProviderType != null);
					String authProviderId = (String) authResult.getClaim("serviceId");

					var userProvider = new AuthProvider(authProviderType, authProviderId);
					// The first matching entry decides the second-factor rule. With two entries
					// for the same service, flagged true and then false, a second factor is
					// required.
					Optional<AllowedAuth> currentAuth = allowedAuths.stream()
							.filter(a -> matchesAllowedAuth(userProvider, a))
							.findFirst();

					if (currentAuth.isEmpty()) {
						String description = MessageFormat.format(
								"User {0}:{1} connected to application, but login method {2}:{3} is " +
								"forbidden. Use allowed login method.",
								loginData.getUserId(), loginData.getUserListId(), userProvider.getProviderType(), userProvider.getId());
						log.info(description, loginData.getUserListId(), loginData.getUserId());
						logAuthEvent(
								loginData, applicationId,"AuthenticationRejected.UserLoginMethodForbidden", description);
						return continueAuthFlow(req, session, authSession, AuthSession::markLoginMethodForbidden);
					}

					// The claim must be present whenever allowedAuths is non-empty. requireNonNull
					// runs before the requirement check, so a missing claim is an error even when
					// no second factor is needed.
					boolean isSecondFactorChecked = Objects.requireNonNull(
							(Boolean) authResult.getClaim("secondFactorChecked"));
					if (currentAuth.get().isSecondFactorRequired() && !isSecondFactorChecked) {
						String description = MessageFormat.format("Second factor is required while using {0}:{1}.",
								userProvider.getProviderType(), userProvider.getId());
						log.info(description);
						logAuthEvent(
								loginData, applicationId,"AuthenticationRejected.UserLoginMethodRequiresSecondFactor",
								description);
						return continueAuthFlow(req, session, authSession, AuthSession::markSecondFactorRequired);
					}
				}

				// The principal is built only after every check has passed, and the login is then
				// recorded against the application.
				var userId = new UserId(loginData.getUserId(), loginData.getUserListId());
				var userPrincipal = new UserPrincipal(userId, loginData.getDisplayName(), loginData.getIdentity());
				authSession.setPrincipal(userPrincipal);

				appManagerSystem.getUserService().registerLogin(applicationId, loginData.getUserId(), loginData.getUserListId());

				return redirectToUri(authSession.getAuthProcess().getRedirectUri());
			} catch (Exception e) {
				log.warn("Unhandled exception during authentication. Logging out... ", e);
				return continueAuthFlow(req, session, authSession, AuthSession::markError);
			}
		}
	}

	private void logAuthEvent(AuthDecision authDecision,
			G5ApplicationId applicationId, String eventId, String eventDescription) {
		// The event is written to the application's own event log, with the user, the user list
		// and the serialized application id attached for filtering.
		EventInfo eventInfo = new EventInfo(EventName.single(eventId), EventImportance.GENERAL);
		eventInfo.setProperty("Description", eventDescription);
		eventInfo.setProperty("User", authDecision.getUserId());
		eventInfo.setProperty("UserList", authDecision.getUserListId());
		eventInfo.setProperty("ApplicationId", applicationId.serializeToString());

		var eventLog = eventLogProvider.get(applicationId);
		eventLog.register(eventInfo);
	}

	private String continueAuthFlow(ServerHttpRequest req, WebSession session,
			AuthSession authSession, Consumer<AuthSession> method) {
		// The consumer records the rejection reason, and with it the error code read below, on the
		// session before any redirect is chosen.
		method.accept(authSession);
		// Without OIDC info the client goes straight to the application root instead of through
		// the auth service logout.
		if (authSession.getAuthProcess().getOidcInfo() == null) {
			return redirectToPath(buildAppUri(ROOT_PATH, req).toUriString());
		}
		var redirectUri = authSession.getAuthProcess().getRedirectUri();
		var authError = authSession.getAuthProcess().getErrorCode();
		if (authError == null) {
			return logout(session, req, redirectUri);
		}

		// replaceQueryParam overwrites an existing value: with the stored target
		// /app/?auth_error=a and code b the result is /app/?auth_error=b, so repeated failures do
		// not add up.
		var errorParamBuilder = UriComponentsBuilder.fromUri(redirectUri)
				.replaceQueryParam("auth_error", "{authError}");
		return logout(session, req, errorParamBuilder.build(authError));
	}

	private boolean matchesAllowedAuth(AuthProvider userProvider, AllowedAuth auth) {
		// Both the type (the enum name) and the service id are compared case-insensitively, and
		// both must match.
		boolean typeMatches = auth.serviceType().name().equalsIgnoreCase(userProvider.getProviderType());
		boolean idMatches = auth.serviceId().equalsIgnoreCase(userProvider.getId());
		return typeMatches && idMatches;
	}

	/**
	 * Each call replaces the session's OIDC state, so only the callback for the latest authorize
	 * redirect passes the state check in authenticate.
	 */
	protected String buildAuthorizeRedirect(ServerWebExchange exchange, AbstractHttpApplication appInfo,
			@Nullable String instanceId, @Nullable String biometricsResult, @Nullable String loginHint, @Nullable String authError,
			@Nullable Boolean forceLogin, String appToken, AuthSession authSession) {
		try (var ctx = AppContextScope.open(appInfo.getSessionContext().getApplicationId())) {
			var request = exchange.getRequest();
			var authPathBuilder = UriComponentsBuilder.fromUri(buildAuthUri("/auth/oidc", request)
					.encode().build().toUri())
					.queryParam("client_id", "{clientIdParam}")
					.queryParam("redirect_uri", "{redirectUri}")
					.queryParam("scope", "{openId}")
					.queryParam("nonce", "{nonce}")
					.queryParam("state", "{state}")
					.queryParam("response_type", "{code}");

			// appToken comes from the init request that AuthInitClient sent to the auth service
			// before this method is called.
			authPathBuilder.queryParam("app_token", "{appToken}");

			authPathBuilder.queryParam("app_uri", "{appUri}");

			var authRedirect = buildAppUri("/sys/auth/oidc/code", request)
					.encode().build().toUri();
			// The callback URI goes into the state so that authenticate can send the same
			// redirect_uri in the token request.
			var oidcState = OidcState.create(authRedirect);
			authSession.setOidcAuthState(oidcState);

			URI appUri = buildAppUri(ROOT_PATH, request)
					.encode().build().toUri();

			Map<String, String> vars = new HashMap<>();
			// encode already turned, for example, a space into %20. Decoding first stops variable
			// expansion from turning that into %2520.
			vars.put("appUri", URLDecoder.decode(appUri.toASCIIString(), StandardCharsets.UTF_8));
			vars.put("appToken", appToken);
			vars.put("clientIdParam", appInfo.getSettings().auth().getClientId());
			vars.put("redirectUri", authRedirect.toASCIIString());
			vars.put("openId", "openid");
			vars.put("nonce", oidcState.getNonce().getValue());
			vars.put("state", oidcState.getState().getValue());
			vars.put("code", "code");
			// A device id without biometrics fails before any redirect, while biometrics without a
			// device id are dropped.
			if (instanceId != null) {
				if (biometricsResult == null) {
					throw new ErrorMessageException(IMessageList.Messages::biometrics_expected);
				}
				authPathBuilder.queryParam("biometrics", "{biometrics}")
						.queryParam("instance_id", "{deviceId}");
				vars.put("biometrics", biometricsResult);
				vars.put("deviceId", instanceId);
			}
			if (loginHint != null) {
				authPathBuilder.queryParam("login_hint", "{loginHint}");
				vars.put("loginHint", loginHint);
			}
			if (authError != null) {
				authPathBuilder.queryParam("auth_error", "{authError}");
				vars.put("authError", authError);
			}
			// Only an explicit true adds force_login; null and false leave it out.
			if (Boolean.TRUE.equals(forceLogin)) {
				authPathBuilder.queryParam("force_login", "{forceLogin}");
				vars.put("forceLogin", Boolean.TRUE.toString());
			}

			// All placeholders are expanded at once from vars, and each added parameter has its
			// entry set just above.
			return redirectToUri(authPathBuilder.build(vars));
		}
	}
}
