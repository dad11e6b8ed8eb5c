/*
 * Serves an application mounted at the server root, so its pages live at /{app} rather than
 * /applications/{app}. Its routes mirror the applied controller: index and facade views through
 * renderIndex, a blank page, and a catch-all passed to handleAppRequest. Here, though,
 * applications are looked up with getRunningApplication, and links are built through
 * EmbeddedProxyService. The app segment pattern on the index, facade and catch-all routes rejects
 * names that begin with auth, user-manager, manager, maintenance, config, ide or docs, and it
 * allows only word characters.
 */
package com.e1c.g5rt.server.applied.webapp.internal.controllers;

import com.e1c.g5.i18n.G5I18nSupplierTemplate;
import com.e1c.g5rt.server.applied.webapp.internal.RequestLocales;
import com.e1c.g5rt.server.webflux.support.proxy.EmbeddedProxyService;

import java.net.URI;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebSession;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.publisher.Mono;

/**
 * Контроллер помещенного в корень сервера приложения.
 */
@Controller("Embedded.DefaultEmbeddedAppController")
public class DefaultEmbeddedAppController extends AbstractAppController {

	/**
	 * Резолвер прокси запросов.
	 */
	@Autowired
	protected EmbeddedProxyService embeddedProxyService;

	/**
	 * Отображает точку входа приложения.
	 *
	 * @param exchange сеансовая часть запроса
	 * @param model модель
	 * @param appName идентификатор приложения
	 * @return представление индекса
	 */
	@RequestMapping(value = "/{app:^(?!auth|user-manager|manager|maintenance|config|ide|docs)\\w*}", method = RequestMethod.GET)
	public Mono<String> showEmbeddedApp(ServerWebExchange exchange, WebSession session, Model model,
			@PathVariable("app") String appName,
			@RequestParam(value = "login_hint", required = false) String loginHint,
			@RequestParam(value = "auth_error", required = false) String authErrorCode) {
		// force_login is not accepted on this route and forceLogin is always false, so a redirect
		// to auth from here never carries force_login.
		return Mono.just(exchange)
				.subscribeOn(this.scheduler)
				.map(e -> renderIndex(exchange, session, model, getRunningApplication(appName), null, loginHint,
						authErrorCode, Boolean.FALSE));
	}

	/**
	 * Отображает фасад приложения.
	 *
	 * @param exchange сеансовая часть запроса
	 * @param model модель
	 * @param appName идентификатор приложения
	 * @param facadeId идентификатор фасада приложения
	 * @return представление индекса
	 */
	@RequestMapping(value = "/{app:^(?!auth|user-manager|manager|maintenance|config|ide|docs)\\w*}/{facade}", method = RequestMethod.GET)
	public Mono<String> showEmbeddedFacade(ServerWebExchange exchange, WebSession session, Model model,
			@PathVariable("app") String appName,
			@PathVariable("facade") String facadeId,
			@RequestParam(value = "login_hint", required = false) String loginHint,
			@RequestParam(value = "auth_error", required = false) String authErrorCode) {
		// Example: GET /shop/admin renders the entry "admin" of the application "shop".
		return Mono.just(exchange)
				.subscribeOn(this.scheduler)
				.map(e -> renderIndex(exchange, session, model, getRunningApplication(appName), facadeId, loginHint,
						authErrorCode, Boolean.FALSE));
	}

	/**
	 * Отображает пустую страницу.
	 *
	 * @param exchange сеансовая часть запроса
	 * @param model модель
	 * @param appName имя приложения
	 * @return представление пустой страницы
	 */
	@RequestMapping(value = "/{app}/sys/blank.html", method = RequestMethod.GET)
	public Mono<String> showEmbeddedBlankPage(ServerWebExchange exchange, Model model,
			@PathVariable("app") String appName) {
		// Unlike the other routes, this mapping has no exclusion pattern, so any first segment
		// matches.
		return Mono.just(exchange)
				.subscribeOn(this.scheduler)
				.map(e -> {
					// The returned application is discarded; the lookup matters only if it throws.
					getRunningApplication(appName);
					return renderBlankPage(e, model);
				});
	}

	/**
	 * Асинхронная обработка запросов к ресурсам приложения.
	 *
	 * @param exchange сеансовая часть запроса
	 * @param session сессия
	 * @param appName имя приложения
	 */
	@RequestMapping("/{app:^(?!auth|user-manager|manager|maintenance|config|ide|docs)\\w*}/**")
	public Mono<Void> handleEmbeddedResource(ServerWebExchange exchange, WebSession session,
			@PathVariable("app") String appName) {
		// Locales are resolved once; they scope the lookup in the supplier and are passed on for
		// executeInLocale to apply again during processing.
		List<Locale> locales = RequestLocales.resolve(exchange.getRequest());
		return G5I18nSupplierTemplate.executeWithLocale(locales,
				() -> handleAppRequest(exchange, session, getRunningApplication(appName), locales));
	}

	@Override
	protected String resolveAppRoot(ServerHttpRequest request) {
		// The APP_ROOT placed in the page models comes from the embedded proxy service.
		return this.embeddedProxyService.getAppRoot(request);
	}

	@Override
	protected UriComponentsBuilder uriBuilder(String path, ServerHttpRequest request) {
		// Built the same way as in the applied controller, but with the scheme, host and port of
		// the embedded proxy service; a URI without a port gives -1 and no port, and the request's
		// query parameters are copied.
		URI proxyServerPathURI = this.embeddedProxyService.getProxyServerUri(request);

		return UriComponentsBuilder.newInstance()
				.scheme(proxyServerPathURI.getScheme())
				.host(proxyServerPathURI.getHost())
				.port(proxyServerPathURI.getPort())
				.path(path)
				.queryParams(request.getQueryParams());
	}

	@Override
	protected UriComponentsBuilder pathUriBuilder(String path, ServerHttpRequest request) {
		// The embedded proxy service resolves the path against the request before it is placed on
		// the proxy host.
		return uriBuilder(this.embeddedProxyService.resolvePath(request, path), request);
	}

}
