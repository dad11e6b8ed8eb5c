/*
 * Serves applications mounted under /applications/{app}. A GET on the bare path, or on one further
 * segment, renders the client index for the empty or the named entry URL. sys/blank.html renders
 * an empty page after the application lookup, and every other request below the application goes
 * to handleAppRequest. Page rendering runs on the injected scheduler inside a Mono, so exceptions
 * thrown while rendering surface as error signals. Links and redirects are built through
 * ProxyRequestResolver, which supplies the scheme, host, port and path.
 */
package com.e1c.g5rt.server.applied.webapp.internal.controllers;

import com.e1c.g5.i18n.G5I18nSupplierTemplate;
import com.e1c.g5rt.server.applied.webapp.internal.RequestLocales;
import com.e1c.g5rt.server.webflux.support.proxy.ProxyRequestResolver;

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
 * Контроллер приложения.
 */
@Controller("Applied.DefaultController")
public class DefaultAppController extends AbstractAppController {

	/**
	 * Резолвер прокси запросов.
	 */
	@Autowired
	protected ProxyRequestResolver proxyRequestResolver;

	/**
	 * Отображает точку входа приложения.
	 *
	 * @param exchange сеансовая часть запроса
	 * @param model модель
	 * @param appName идентификатор приложения
	 * @return представление индекса
	 */
	@RequestMapping(value = "/applications/{app}", method = RequestMethod.GET)
	public Mono<String> showApplicationEntry(ServerWebExchange exchange, WebSession session, Model model,
			@PathVariable("app") String appName,
			@RequestParam(value = "login_hint", required = false) String loginHint,
			@RequestParam(value = "auth_error", required = false) String authErrorCode,
			@RequestParam(value = "force_login", required = false) Boolean forceLogin) {
		// Passing null as baseUrl makes renderIndex use the empty entry URL; the application
		// lookup runs inside map, on the scheduler.
		return Mono.just(exchange)
				.subscribeOn(this.scheduler)
				.map(e -> renderIndex(e, session, model, getAvailableApplication(appName), null, loginHint, authErrorCode,
						forceLogin));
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
	@RequestMapping(value = "/applications/{app}/{facade}", method = RequestMethod.GET)
	public Mono<String> showApplication(ServerWebExchange exchange, WebSession session, Model model,
			@PathVariable("app") String appName,
			@PathVariable("facade") String facadeId,
			@RequestParam(value = "login_hint", required = false) String loginHint,
			@RequestParam(value = "auth_error", required = false) String authErrorCode,
			@RequestParam(value = "force_login", required = false) Boolean forceLogin) {
		return Mono.just(exchange)
				.subscribeOn(this.scheduler)
				.map(e -> renderIndex(e, session, model, getAvailableApplication(appName), facadeId, loginHint,
						authErrorCode,
						forceLogin));
	}

	/**
	 * Отображает пустую страницу.
	 *
	 * @param exchange сеансовая часть запроса
	 * @param model модель
	 * @param appName имя приложения
	 * @return представление пустой страницы
	 */
	@RequestMapping(value = "/applications/{app}/sys/blank.html", method = RequestMethod.GET)
	public Mono<String> showBlankPage(ServerWebExchange exchange, Model model, @PathVariable("app") String appName) {
		return Mono.just(exchange)
				.subscribeOn(this.scheduler)
				.map(e -> {
					// Its return value is ignored; it matters here only if it throws.
					requireApplication(appName);
					return this.renderBlankPage(e, model);
				});
	}

	/**
	 * Асинхронная обработка запросов к ресурсам приложения.
	 *
	 * @param exchange сеансовая часть запроса
	 * @param session сессия
	 * @param appName имя приложения
	 */
	@RequestMapping(value = "/applications/{app}/**")
	public Mono<Void> handleResource(final ServerWebExchange exchange, WebSession session,
			@PathVariable("app") String appName) {
		// Locales are resolved once from the request; they scope the supplier here, and
		// executeInLocale applies them again during processing.
		List<Locale> locales = RequestLocales.resolve(exchange.getRequest());
		return G5I18nSupplierTemplate.executeWithLocale(locales,
				() -> handleAppRequest(exchange, session, getAvailableApplication(appName), locales));

	}

	@Override
	protected String resolveAppRoot(ServerHttpRequest request) {
		// The APP_ROOT placed in the page models comes from the proxy resolver.
		return this.proxyRequestResolver.getAppRoot(request);
	}

	@Override
	protected UriComponentsBuilder uriBuilder(String path, ServerHttpRequest request) {
		// A proxy URI without an explicit port reports -1, which leaves the built URI without a
		// port; the incoming query parameters are copied onto every built URI.
		URI proxyServerPathURI = this.proxyRequestResolver.getProxyServerUri(request);

		return UriComponentsBuilder.newInstance()
				.scheme(proxyServerPathURI.getScheme())
				.host(proxyServerPathURI.getHost())
				.port(proxyServerPathURI.getPort())
				.path(path)
				.queryParams(request.getQueryParams());
	}

	@Override
	protected UriComponentsBuilder pathUriBuilder(String path, ServerHttpRequest request) {
		// The path is first resolved against the request by the proxy resolver, then placed on the
		// proxy's scheme, host and port.
		return uriBuilder(this.proxyRequestResolver.resolvePath(request, path), request);
	}
}
