package com.e1c.g5rt.server.applied.webapp.internal.controllers;

import com.e1c.g5rt.server.applied.webapp.internal.appmanager.AuthInitClient;
import com.e1c.g5rt.server.applied.webapp.internal.appmanager.CustomizationFactory;
import com.e1c.g5rt.server.applied.webapp.internal.dto.AuthStatusDto;
import com.e1c.g5rt.server.applied.webapp.internal.session.AuthSession;
import com.e1c.g5rt.server.webflux.support.proxy.ProxyRequestResolver;

import java.net.URI;
import java.util.Objects;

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
 * Controller that processes authentication within a particular application.
 */
@Controller("Applied.ApplicationAuthController")
public final class ApplicationAuthController extends BaseAuthController {

	@Autowired
	private ProxyRequestResolver proxyRequestResolver;

	/**
	 * This endpoint may be used to check whether a client is authenticated.
	 *
	 * @param session      web session of current user
	 * @param appName      application alias at {@code /applications/}
	 * @return             authenticated status, or unauthenticated status
	 */
	@ResponseBody
	@RequestMapping(value = "/applications/{app}/sys/auth/status", method = RequestMethod.GET, produces = "application/json")
	public Mono<AuthStatusDto> getAuthStatus(WebSession session, @PathVariable("app") String appName) {
		return Mono.fromCallable(() -> {
			var proc = AuthSession.of(session).getAuthProcess();
			if (!proc.isAuthorized()) {
				return AuthStatusDto.unauthenticated();
			}
			var authInfo = proc.getOidcInfo();
			var id = authInfo.getIdentity();

			var username = id.name();
			var service = id.accountsService();

			return AuthStatusDto.authenticated(id.toString(), username, authInfo.getDisplayName(), service);
		}).subscribeOn(scheduler);
	}

	/**
	 * This endpoint, being the first enabled to an anonymous user, initializes authentication flow.
	 * <p>
	 * It stores session's redirect url, requests an application token from the authentication service
	 * and redirects the client to the authentication service together with the information that came from it.
	 *
	 * @param exchange      Reactive spring server exchange
	 * @param session         web session of current user
	 * @param appName      application alias at {@code /applications/}
	 * @param deviceId      Identifier of a device that may be passed by client together with biometrics.
	 * @param biometricsResult biometrics value, required when a device identifier is passed
	 * @param loginHint hint that can forward username to auth page
	 * @param authError additional information on the kind of previous error
	 * @return redirect to the authentication service
	 */
	@RequestMapping(value = "/applications/{app}/sys/auth", method = RequestMethod.GET)
	public Mono<String> startAuth(
			ServerWebExchange exchange,
			WebSession session,
			@PathVariable("app") String appName,
			// optional redirect url to which user should be redirected after auth is done
			@RequestParam(name = "redirect_uri", required = false) String redirectUri,
			@RequestParam(name = "instance_id", required = false) String deviceId,
			@RequestParam(name = "biometrics", required = false) String biometricsResult,
			@RequestParam(name = "login_hint", required = false) String loginHint,
			@RequestParam(name = "auth_error", required = false) String authError,
			@RequestParam(value = "force_login", required = false) Boolean forceLogin) {

		return Mono.defer(() -> {
			var authSession = AuthSession.of(session);

			var application = getAvailableApplication(appName);
			if (authSession.getAuthProcess().isAuthorized()) {
				return Mono.just(redirectToUri(authSession.getAuthProcess().getRedirectUri()));
			}

			if (redirectUri != null) {
				var requestedUri = UriComponentsBuilder.fromUriString(redirectUri)
						.build()
						.toUri();
				var appRootUri = buildAppUri(ROOT_PATH, exchange.getRequest())
						.build()
						.toUri();
				authSession.setRedirectUri(isSameOrigin(requestedUri, appRootUri) ? requestedUri : appRootUri);
			} else if (authSession.getAuthProcess().getRedirectUri() == null) {
				// Root app page is the default redirect uri.
				authSession.setRedirectUri(buildAppUri(ROOT_PATH, exchange.getRequest())
						.build()
						.toUri());
			}

			var init = new AuthInitClient(webClient, new CustomizationFactory(userListApi));
			return init.resolveAppPath(exchange, application)
					.map(appToken -> buildAuthorizeRedirect(
							exchange, application,
							deviceId, biometricsResult, loginHint, authError,
							forceLogin, appToken, authSession));
		}).subscribeOn(scheduler);
	}

	@RequestMapping(value = "/applications/{app}/sys/auth/oidc/code", method = RequestMethod.GET)
	public Mono<String> handleOidcCode(ServerHttpRequest req, WebSession session,
			@PathVariable("app") String appName,
			@RequestParam(name = "code", required = false) String code,
			@RequestParam(name = "state", required = false) String state) {

		return Mono.fromCallable(() -> {
			var application = getAvailableApplication(appName);
			return authenticate(req, session, application, code, state);
		}).subscribeOn(scheduler);
	}

	@RequestMapping(value = "/applications/{app}/sys/logout", method = RequestMethod.POST)
	public Mono<String> logout(ServerHttpRequest req, WebSession session,
			@PathVariable("app") String appName,
			@RequestParam(value = "redirect_uri", required = false) String redirectPath) {

		return Mono.fromCallable(() -> {

			URI redirectUri;
			if (redirectPath == null) {
				// Root app page is the default redirect uri.
				redirectUri = buildAppUri(ROOT_PATH, req)
						.encode()
						.build()
						.toUri();
			} else {
				redirectUri = buildAuthUri(redirectPath, req)
						.encode()
						.build()
						.toUri();
			}

			if (!session.isStarted()) {
				return redirectToUri(redirectUri);
			}
			return logout(session, req, redirectUri);
		}).subscribeOn(scheduler);
	}

	@Override
	protected UriComponentsBuilder buildAuthUri(String uriPart, ServerHttpRequest request) {
		URI url = proxyRequestResolver.resolveUri(request);
		return UriComponentsBuilder.newInstance()
				.scheme(url.getScheme())
				.host(url.getHost())
				.port(url.getPort())
				.path(proxyResolver.buildPath(request, uriPart));
	}

	@Override
	protected UriComponentsBuilder buildAppUri(String uriPart, ServerHttpRequest request) {
		URI url = proxyRequestResolver.resolveUri(request);
		return UriComponentsBuilder.newInstance()
				.scheme(url.getScheme())
				.host(url.getHost())
				.port(url.getPort())
				.path(getAppPath(request) + uriPart);
	}

	@Override
	protected String getAppPath(ServerHttpRequest request) {
		return proxyRequestResolver.resolvePath(request);
	}

	private static boolean isSameOrigin(URI uri, URI base) {
		if (uri.getHost() == null) {
			return uri.getScheme() == null && uri.getRawAuthority() == null;
		}
		return uri.getScheme() != null
				&& uri.getScheme().equalsIgnoreCase(base.getScheme())
				&& uri.getHost().equalsIgnoreCase(base.getHost())
				&& Objects.equals(effectivePort(uri), effectivePort(base));
	}

	private static int effectivePort(URI uri) {
		if (uri.getPort() != -1) {
			return uri.getPort();
		}
		if ("https".equalsIgnoreCase(uri.getScheme())) {
			return 443;
		}
		if ("http".equalsIgnoreCase(uri.getScheme())) {
			return 80;
		}
		return -1;
	}
}
