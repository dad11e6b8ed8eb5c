/*
 * Serves the authentication endpoints for applications embedded in the server: status, sign-in
 * start, OIDC code return and logout, each under the application's publication segment. Every
 * handler wraps its work in a Mono subscribed on the inherited scheduler, and reads or updates the
 * login state through AuthSession over the WebSession. getRunningApplication turns an unknown or
 * unavailable publication into an error signal. The sign-in start stores a post-login target in
 * the session before the authorization redirect is built. The URI builders here replace the
 * inherited ones, so scheme, host, port and base path come from the externally visible request
 * address.
 */
package com.e1c.g5rt.server.applied.webapp.internal.controllers;

import com.e1c.g5rt.appengine.core.variant.shared.identity.IIdentity;
import com.e1c.g5rt.server.applied.webapp.internal.AbstractHttpApplication;
import com.e1c.g5rt.server.applied.webapp.internal.appmanager.AuthInitClient;
import com.e1c.g5rt.server.applied.webapp.internal.appmanager.CustomizationFactory;
import com.e1c.g5rt.server.applied.webapp.internal.dto.AuthStatusDto;
import com.e1c.g5rt.server.applied.webapp.internal.session.AuthSession;
import com.e1c.g5rt.server.auth.oidc.AuthDecision;
import com.e1c.g5rt.server.webflux.support.proxy.RequestProxyResolver;

import java.net.URI;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebSession;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.publisher.Mono;

/**
 * Контроллер на авторизацию встроенных в сервер прикладных приложений
 */
@Controller("Embedded.EmbeddedApplicationAuthController")
public final class EmbeddedApplicationAuthController extends BaseAuthController {

	/**
	 * Supplies the externally visible URI and base path of a request, which the builders and the
	 * origin check below use instead of the raw request URI.
	 */
	@Autowired
	protected RequestProxyResolver requestProxy;

	@RequestMapping(value = "/{app}/sys/auth/status", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public Mono<AuthStatusDto> getAuthStatus(
		WebSession session,
		@PathVariable("app") String app)
	{
		return Mono.fromCallable(() ->
		{
			AuthSession authSession = AuthSession.of(session);
			// Only the AUTHORIZED state counts, so a process that stopped at an outcome such as
			// user_not_found reports unauthenticated.
			if (authSession.getAuthProcess().isAuthorized())
			{
				AuthDecision decision = authSession.getAuthProcess().getOidcInfo();
				IIdentity identity = decision.getIdentity();
				// Maps the identity's string form to identity, its name to user, the decision's
				// display name to presentation, and the identity's accounts service to
				// accountsService.
				return AuthStatusDto.authenticated(
					identity.toString(),
					identity.name(),
					decision.getDisplayName(),
					identity.accountsService());
			}
			else
			{
				return AuthStatusDto.unauthenticated();
			}
		}).subscribeOn(scheduler);
	}

	@RequestMapping(value = "/{app}/sys/auth", method = RequestMethod.GET)
	public Mono<String> authenticate(
		ServerWebExchange exchange,
		WebSession session,
		@PathVariable("app") String app,
		@RequestParam(value = "redirect_uri", required = false) String redirectUri,
		@RequestParam(value = "instance_id", required = false) String instanceId,
		@RequestParam(value = "biometrics", required = false) String biometrics,
		@RequestParam(value = "login_hint", required = false) String loginHint,
		@RequestParam(value = "auth_error", required = false) String authError)
	{
		return Mono.defer(() ->
		{
			AuthSession authSession = AuthSession.of(session);
			// This check comes before any session change. A missing publication, one registered as
			// ApplicationWebApp, or one that is not AVAILABLE throws here, and inside defer that
			// becomes the Mono's error.
			AbstractHttpApplication application = getRunningApplication(app);

			if (authSession.getAuthProcess().isAuthorized())
			{
				// A repeated sign-in request after success skips the provider and sends the client
				// back to the target stored during the first one.
				return Mono.just(redirectToUri(authSession.getAuthProcess().getRedirectUri()));
			}

			// A redirect_uri from another origin is dropped without error, and any target stored
			// earlier stays in place; without either, the application root is the target.
			if (redirectUri != null)
			{
				URI target = UriComponentsBuilder.fromUriString(redirectUri).build().toUri();
				if (isSameOrigin(target, exchange.getRequest()))
				{
					// setRedirectUri keeps the process state but drops any decision and principal
					// stored earlier.
					authSession.setRedirectUri(target);
				}
			}
			if (authSession.getAuthProcess().getRedirectUri() == null)
			{
				authSession.setRedirectUri(buildAppUri(ROOT_PATH, exchange.getRequest()).build().toUri());
			}

			// AuthInitClient resolves the application path asynchronously. Its token is then
			// passed to the inherited authorize-redirect builder along with a fixed Boolean.FALSE
			// flag.
			return new AuthInitClient(
				webClient,
				new CustomizationFactory(userListApi))
				.resolveAppPath(exchange, application)
				.map(appToken -> buildAuthorizeRedirect(
					exchange,
					application,
					instanceId,
					biometrics,
					loginHint,
					authError,
					Boolean.FALSE,
					appToken,
					authSession));
		}).subscribeOn(scheduler);
	}

	@RequestMapping(value = "/{app}/sys/auth/oidc/code", method = RequestMethod.GET)
	public Mono<String> handleOidcCode(
		ServerHttpRequest request,
		WebSession session,
		@PathVariable("app") String app,
		@RequestParam(value = "code", required = false) String code,
		@RequestParam(value = "state", required = false) String state)
	{
		return Mono.fromCallable(() ->
		{
			// Both code and state are optional request parameters, so missing values reach the
			// inherited authenticate overload as null.
			return authenticate(
				request,
				session,
				getRunningApplication(app),
				code,
				state);
		}).subscribeOn(scheduler);
	}

	@RequestMapping(value = "/{app}/sys/logout", method = RequestMethod.POST)
	public Mono<String> logout(
		ServerHttpRequest request,
		WebSession session,
		@PathVariable("app") String app,
		@RequestParam(value = "redirect_uri", required = false) String redirectUri)
	{
		return Mono.fromCallable(() ->
		{
			URI uri;
			// Without redirect_uri the client lands on the application root. A given value goes
			// through buildAuthUri, which takes scheme, host and port from the external request
			// URI and passes the value to the proxy resolver as a path.
			if (redirectUri == null)
			{
				uri = buildAppUri(ROOT_PATH, request).encode().build().toUri();
			}
			else
			{
				uri = buildAuthUri(redirectUri, request).encode().build().toUri();
			}
			// A session that was never started holds no login state, so the client is only
			// redirected and the inherited logout is skipped.
			if (!session.isStarted())
			{
				return redirectToUri(uri);
			}

			return logout(
				session,
				request,
				uri);
		}).subscribeOn(scheduler);
	}

	@Override
	protected UriComponentsBuilder buildAuthUri(String path, ServerHttpRequest request)
	{
		// When the external URI has no port, getPort returns -1, and passing -1 leaves the port
		// out of the built URI.
		URI uri = requestProxy.getExternalUri(request);
		return UriComponentsBuilder.newInstance()
			.scheme(uri.getScheme())
			.host(uri.getHost())
			.port(uri.getPort())
			.path(proxyResolver.resolvePath(request, path));
	}

	@Override
	protected UriComponentsBuilder buildAppUri(String path, ServerHttpRequest request)
	{
		// Example: base path /app1 and path /x give /app1/x on the external scheme, host and port.
		URI uri = requestProxy.getExternalUri(request);
		return UriComponentsBuilder.newInstance()
			.scheme(uri.getScheme())
			.host(uri.getHost())
			.port(uri.getPort())
			.path(getAppPath(request) + path);
	}

	@Override
	protected String getAppPath(ServerHttpRequest request) {
		// buildAppUri uses this base path, so application paths start at the base path reported by
		// the proxy resolver.
		return requestProxy.getBasePath(request);
	}

	private boolean isSameOrigin(URI target, ServerHttpRequest request)
	{
		// A relative target such as /app1/page has neither scheme nor authority, so it stays on
		// the current origin and is accepted.
		if (target.getScheme() == null && target.getRawAuthority() == null)
		{
			return true;
		}
		URI external = requestProxy.getExternalUri(request);
		// A scheme-relative target such as //host/x borrows the external scheme before the
		// comparison.
		String scheme = target.getScheme() != null ? target.getScheme() : external.getScheme();
		return scheme != null
			&& scheme.equalsIgnoreCase(external.getScheme())
			&& target.getHost() != null
			&& target.getHost().equalsIgnoreCase(external.getHost())
			&& effectivePort(scheme, target.getPort()) == effectivePort(external.getScheme(), external.getPort());
	}

	/**
	 * Fills in the default port when the URI has none (-1): https gives 443 and http gives 80. Any
	 * other scheme keeps -1, so two such URIs match only when both lack a port.
	 */
	private static int effectivePort(String scheme, int port)
	{
		if (port != -1)
		{
			return port;
		}
		if ("https".equalsIgnoreCase(scheme))
		{
			return 443;
		}
		return "http".equalsIgnoreCase(scheme) ? 80 : -1;
	}
}
