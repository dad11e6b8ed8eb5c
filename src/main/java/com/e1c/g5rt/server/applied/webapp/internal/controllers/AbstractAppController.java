/*
 * Base for the web controllers that serve a G5 application's browser client and pass its other
 * requests to the runtime. renderIndex opens the requested entry point through
 * openApplicationEntry. When that entry needs a login the session lacks, it returns a
 * redirectToAuth result; otherwise it fills the page model. Subclasses supply the app root and the
 * URI builders, so every built link follows their proxy service. handleAppRequest registers a
 * fresh context id in the application's WEB context, reads the request and dispatches it in
 * executeInLocale, then releases the id when the returned Mono ends. Both paths take a principal
 * from the Authorization header or the session, falling back to anonymous.
 */
package com.e1c.g5rt.server.applied.webapp.internal.controllers;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.app.logging.config.LoggerConfig;
import com.e1c.chassis.app.logging.config.LoggingConfig;
import com.e1c.chassis.config.ConfigException;
import com.e1c.chassis.config.IConfigurator;
import com.e1c.chassis.gears.base.GearsStrings;
import com.e1c.g5.i18n.G5I18nActionTemplate;
import com.e1c.g5.runtime.core.context.rapi.RapiContext;
import com.e1c.g5rt.appengine.application.server.rapi.RapiDispatcher;
import com.e1c.g5rt.appengine.application.server.rapi.entry.EntryComponent;
import com.e1c.g5rt.appengine.application.server.rapi.entry.EntryPoint;
import com.e1c.g5rt.appengine.application.server.rapi.entry.ProjectInfo;
import com.e1c.g5rt.appengine.core.http.espi.HttpRequestData;
import com.e1c.g5rt.appengine.core.variant.shared.ThreadContexts;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.identity.BuiltinPrincipals;
import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;
import com.e1c.g5rt.server.appengine.context.AppContext;
import com.e1c.g5rt.server.appengine.context.ContextFactory;
import com.e1c.g5rt.server.appengine.context.ContextKind;
import com.e1c.g5rt.server.appengine.context.ContextRegistry;
import com.e1c.g5rt.server.appengine.host.HostInfo;
import com.e1c.g5rt.server.applied.webapp.internal.AbstractHttpApplication;
import com.e1c.g5rt.server.applied.webapp.internal.IMessageList;
import com.e1c.g5rt.server.applied.webapp.internal.session.AuthSession;
import com.e1c.g5rt.server.config.logging.LoggingConfigProvider;
import com.e1c.g5rt.server.g5rt.http.webflux.G5rtRequestHandler;
import com.e1c.g5rt.server.g5rt.http.webflux.RequestContext;
import com.e1c.g5rt.server.g5rt.http.webflux.RequestListener;
import com.e1c.g5rt.server.webflux.support.failures.exceptions.FailureException;
import com.e1c.g5rt.server.webflux.support.failures.mapping.FailureCodes;
import com.e1c.g5rt.server.webflux.support.proxy.RequestProxyService;
import com.e1c.g5rt.utils.common.Closeable;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.CacheControl;
import org.springframework.http.HttpHeaders;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.ui.Model;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebSession;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Scheduler;

/**
 * Полезный код для реализации действий контроллеров.
 */
public abstract class AbstractAppController extends AbstractApplicationController {
	/**
	 * Logger named after the concrete subclass rather than this base class.
	 */
	protected final Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Прокси-сервис запросов.
	 */
	@Autowired
	protected RequestProxyService requestProxy;

	/**
	 * Scheduler on which the subclasses run the blocking page rendering, through subscribeOn,
	 * instead of the request thread.
	 */
	@Autowired
	protected Scheduler scheduler;

	/**
	 * Процессор запросов к G5 RT.
	 */
	@Autowired
	protected G5rtRequestHandler g5rtHandler;

	/**
	 * Reached only through getLoggingConfigurator, which subclasses may override.
	 */
	@Autowired
	private LoggingConfigProvider loggingConfigProvider;

	/**
	 * In this class it only serializes the client logger settings map to JSON.
	 */
	@Autowired
	protected ObjectMapper objectMapper;

	/**
	 * Фабрика контекстов.
	 */
	@Autowired
	protected ContextFactory contextFactory;

	/**
	 * Диспетчер запросов.
	 */
	@Autowired
	protected RapiDispatcher rapiDispatcher;

	/**
	 * Хранилище контекстов.
	 */
	@Autowired
	private ContextRegistry contextRegistry;

	/**
	 * Информация о хосте.
	 */
	@Autowired
	HostInfo hostInfo;

	/**
	 * Разрешает корневой путь приложения.
	 *
	 * @param request запрос
	 * @return корневой путь приложения
	 */
	protected abstract String resolveAppRoot(ServerHttpRequest request);

	/**
	 * Формирует построитель URI для указанного корневого пути.
	 *
	 * @param path корневой путь
	 * @param request запрос
	 * @return построитель URI с параметрами запроса.
	 */
	protected abstract UriComponentsBuilder uriBuilder(String path, ServerHttpRequest request);

	/**
	 * Формирует построитель URI для указанного пути.
	 *
	 * @param path путь
	 * @param request запрос
	 * @return построитель URI с параметрами запроса.
	 */
	protected abstract UriComponentsBuilder pathUriBuilder(String path, ServerHttpRequest request);

	/**
	 * Рендеринг индекса клиента.
	 *
	 * @param exchange сеансовая часть запроса
	 * @param model модель
	 * @param application приложение
	 * @param baseUrl базовый URL запроса
	 * @param loginHint подсказка логина для страницы авторизации
	 * @return представление индекса
	 */
	protected String renderIndex(ServerWebExchange exchange, WebSession session, Model model,
			AbstractHttpApplication application, @Nullable String baseUrl, String loginHint, @Nullable String authErrorCode,
			@Nullable Boolean forceLogin) {
		// The page embeds session-dependent data and an auth decision, so the response is marked
		// no-store to keep browsers and proxies from reusing it.
		exchange.getResponse().getHeaders().setCacheControl(CacheControl.noStore());

		ServerHttpRequest request = exchange.getRequest();
		// A missing header yields null here and is replaced by an empty list; openApplicationEntry
		// then receives the first value, or null when there is none.
		List<String> headers = request.getHeaders().get(HttpHeaders.AUTHORIZATION);
		if (null == headers) {
			headers = List.of();
		}
		// A null baseUrl, as sent by the bare application routes, becomes the empty entry URL
		// passed to openEntry.
		String entryUrl = GearsStrings.nullToEmpty(baseUrl);

		EntryPoint entry = openApplicationEntry(session, entryUrl, headers.isEmpty() ? null : headers.get(0), application);
		// No entry for this URL fails as NOT_FOUND, with the entry URL in the message.
		if (null == entry) {
			throw new FailureException(FailureCodes.NOT_FOUND,
					() -> IMessageList.Messages.entry_point_not_found(entryUrl));
		}
		EntryComponent entryComponent = entry.getComponent();
		ProjectInfo projectInfo = entry.getProjectInfo();

		AuthSession authSession = AuthSession.of(session);
		// If the entry demands authentication and the session's auth process is not authorized,
		// the view becomes a redirect to the auth page instead of the index; a null forceLogin
		// counts as false.
		if (entryComponent.isAuthRequired()
				&& !authSession.getAuthProcess().isAuthorized()) {
			return redirectToAuth(exchange, loginHint, entryUrl, authSession, authErrorCode,
					Boolean.TRUE.equals(forceLogin));
		}

		String appUiRoot;
		// Example: a path prefix "crm" gives "/crm/ui", and an empty prefix gives "/ui".
		if (!entryComponent.getPathPrefix().isEmpty()) {
			appUiRoot = "/" + entryComponent.getPathPrefix() + "/ui";
		} else {
			appUiRoot = "/ui";
		}

		String hostVersion = this.hostInfo.getVersion();

		String serverPath = this.requestProxy.getServerPath(exchange.getRequest());
		String appPathPrefix = resolveAppRoot(request);
		// These attributes feed the index template. Free-text project fields go through
		// escapeForScript because they are written into script code; the id, languages and flags
		// are set as they are.
		model.addAttribute("SERVER_VERSION", hostVersion);
		model.addAttribute("APP_SYS_ROOT", "/sys");
		model.addAttribute("APP_UI_ROOT", appUiRoot);
		model.addAttribute("FACADE_COMPONENT", entryComponent.getFacadeComponent());
		model.addAttribute("MD_VERSION", escapeForScript(projectInfo.getMetadataVersion()));
		model.addAttribute("PRJ_VERSION", escapeForScript(projectInfo.getVersion()));
		model.addAttribute("PRJ_PRESENTATION", escapeForScript(projectInfo.getPresentation()));
		model.addAttribute("PRJ_DEVELOPER_PRESENTATION", escapeForScript(projectInfo.getDeveloperPresentation()));
		model.addAttribute("PRJ_HASH", escapeForScript(projectInfo.getHash()));
		model.addAttribute("PRJ_ID", projectInfo.getId().toString());
		model.addAttribute("PRJ_LANGS", String.join(",", projectInfo.getLanguages()));
		model.addAttribute("PRJ_DEF_LANGUAGE", projectInfo.getDefaultLanguage());
		model.addAttribute("PUBLICATION_LOCALE", GearsStrings.nullToEmpty(application.getSettings().defaultLocale()));
		model.addAttribute("APP_ROOT", appPathPrefix);
		// Example: a server path "/g5" gives a static root of "/g5/static/applications/bundled".
		model.addAttribute("STATIC_ROOT", serverPath + "/static/applications/bundled");
		model.addAttribute("CFG_SUPPORT_ENGINEER_MODE", application.getSettings().isDevelopmentMode());
		model.addAttribute("LOGGER_SETTINGS", getLoggerSettingsJson());
		return "/webclient/index.html";
	}

	/**
	 * <p>
	 * Строит перенаправление на страницу авторизации.
	 * </p>
	 * <p>
	 * Возвращает url в формате /{@code <base_url>}/sys/auth?{@code <query_params>},
	 * где {@code <base_url>} базовый URL приложения,
	 * а {@code <query_params>} - query параметры, сформированные из переданных значений.
	 * </p>
	 * @param exchange серверный запрос
	 * @param loginHint подсказка логина
	 * @param baseUrl базовый URL приложения, на который требуется выполнить возврат после авторизации
	 * @param authSession сессия авторизации
	 * @param authError сообщение об ошибке авторизации
	 * @param forceLogin флаг принудительного прохождения авторизации
	 * @return путь на страницу авторизации в формате /{@code <base_url>}/sys/auth?{@code <query_params>}
	 */
	protected String redirectToAuth(ServerWebExchange exchange, @Nullable String loginHint, String baseUrl,
			AuthSession authSession, @Nullable String authError, boolean forceLogin) {
		// Both URIs come from pathUriBuilder, so they carry the scheme, host and port of the
		// subclass's proxy service plus the incoming request's query parameters.
		UriComponentsBuilder redirectUrlBuilder = pathUriBuilder("/sys/auth", exchange.getRequest());
		URI returnUrl = pathUriBuilder(baseUrl, exchange.getRequest()).build().toUri();
		// Stored in the auth session so that the client can be sent back to this entry after
		// login.
		authSession.setRedirectUri(returnUrl);

		Map<String, Object> uriVariables = new HashMap<>();

		// Each value goes in through a URI template variable rather than being spliced in, so
		// build(Map) encodes it; a hint such as "a&b" cannot add a parameter. replaceQueryParam
		// also drops any same-named parameter copied from the request, so each name appears once.
		if (null != loginHint) {
			redirectUrlBuilder.replaceQueryParam("login_hint",
					"{loginHint}");
			uriVariables.put("loginHint", loginHint);
		}

		if (null != authError) {
			redirectUrlBuilder.replaceQueryParam("auth_error",
					"{authError}");
			uriVariables.put("authError", authError);
		}

		// Example: loginHint "bob" with forceLogin true gives
		// .../sys/auth?login_hint=bob&force_login=true, plus any other query parameters copied
		// from the request.
		if (forceLogin) {
			redirectUrlBuilder.replaceQueryParam("force_login",
					"{forceLogin}");
			uriVariables.put("forceLogin", Boolean.TRUE);
		}

		URI redirectUrl = redirectUrlBuilder.build(uriVariables);

		// The "redirect:" prefix makes Spring treat the returned view name as a redirect to this
		// ASCII-encoded URI.
		return "redirect:" + redirectUrl.toASCIIString();
	}

	/**
	 * Возвращает конфигуратор настроек логирования.
	 *
	 * @return конфигуратор.
	 */
	@Nonnull
	protected IConfigurator<LoggingConfig> getLoggingConfigurator() {
		// Overridable hook through which a subclass can supply a different logging configuration
		// source.
		return this.loggingConfigProvider.getConfigurator();
	}

	/**
	 * Возвращает JSON с настройками логирования клиента.
	 *
	 * @return JSON с настройками логирования клиента.
	 */
	protected String getLoggerSettingsJson() {
		Map<String, Object> loggerSettings = new HashMap<>();
		IConfigurator<LoggingConfig> loggingConfigurator = getLoggingConfigurator();
		LoggingConfig loggingConfig;
		try {
			// A config that cannot be read falls back to a freshly created default bean, so the
			// page still renders; the failure is logged only at trace level.
			loggingConfig = loggingConfigurator.getVersionedConfig().getConfig();
		} catch (ConfigException e) {
			loggingConfig = loggingConfigurator.createJavaBean(LoggingConfig.class);
			this.log.trace("Use default value for logging config because exception", e);
		}
		List<LoggerConfig> loggerConfigs = loggingConfig.getLoggerConfigs();
		// Only loggers whose names start with "MddClient" reach the browser, as a map from name to
		// the level's string form. Example: a logger "MddClientForms" at DEBUG gives
		// {"MddClientForms":"DEBUG"}, and no matching logger gives {}.
		for (LoggerConfig loggerConfig : loggerConfigs) {
			if (loggerConfig.getName().startsWith("MddClient")) {
				loggerSettings.put(loggerConfig.getName(), loggerConfig.getLevel().toString());
			}
		}
		// A serialization failure is logged and yields "{}", so the template still receives a JSON
		// object.
		try {
			return this.objectMapper.writeValueAsString(loggerSettings);
		} catch (JsonProcessingException e) {
			this.log.warn("Logger settings serialization error", e);
			return "{}";
		}
	}

	/**
	 * Lazy principal source handed to the application's auth resolver together with the
	 * Authorization header.
	 */
	protected static class PrincipalSupplier implements Supplier<IPrincipal> {
		private final WebSession session;

		PrincipalSupplier(WebSession session) {
			this.session = session;
		}

		/**
		 * Prefers the principal held by the session's auth process and falls back to the session
		 * attribute "principal"; returns null when neither is set.
		 */
		@Nullable
		public IPrincipal resolveSessionPrincipal() {
			AuthSession authSession = AuthSession.of(this.session);
			IPrincipal principal = authSession.getAuthProcess().getPrincipal();
			if (null == principal) {
				principal = getStoredPrincipal();
			}
			return principal;
		}

		@Nullable
		private IPrincipal getStoredPrincipal() {
			return this.session.getAttribute("principal");
		}

		@Override
		@Nullable
		public IPrincipal get() {
			return resolveSessionPrincipal();
		}
	}

	/**
	 * Возвращает открытый элемент точки входа приложения.
	 *
	 * @param session сессия запроса
	 * @param baseUrl базовый URL приложения
	 * @param application приложение
	 * @return точка входа.
	 */
	@Nullable
	protected EntryPoint openApplicationEntry(WebSession session, String baseUrl, @Nullable String authHeader,
			AbstractHttpApplication application) {
		// A null result from the resolver means no identified caller, who then proceeds as the
		// built-in anonymous principal.
		IPrincipal principal = application.getAuthResolver()
				.resolvePrincipal(authHeader,
						new PrincipalSupplier(session));
		if (null == principal) {
			principal = BuiltinPrincipals.anonymous();
		}
		// The application must have a WEB context in the registry; otherwise the request fails
		// with NOT_FOUND naming the application's display name.
		AppContext appContext = this.contextRegistry.getContext(application.getSettings().applicationId(),
				ContextKind.WEB);

		if (null == appContext) {
			throw new FailureException(FailureCodes.NOT_FOUND,
					() -> IMessageList.Messages.application_not_found(application.getSettings().displayName()));
		}

		// A new context id is registered and activated only for the entry lookup; the finally
		// block releases it even when createContext or openEntry throws, so the id never stays
		// registered.
		String contextId = this.contextFactory.newContextId();
		Instant beginTime = Instant.now();

		appContext.register(contextId);
		appContext.activate(contextId);

		// This context gets an empty locale list and no request listener, unlike the one built in
		// executeInLocale.
		try {
			//@formatter:off
			RapiContext rapiContext = this.contextFactory.createContext(application.getSessionContext(),
					contextId,
					beginTime,
					application.getContext(),
					principal,
					null,
					application.getSettings().timeZone(),
					application.getSettings().defaultLocale(),
					Collections.emptyList(),
					application.getSettings().isDevelopmentMode());
			//@formatter:on
			return this.rapiDispatcher.openEntry(baseUrl,
					rapiContext);
		} finally {
			appContext.release(contextId);
		}
	}

	/**
	 * Same resolution as in openApplicationEntry: header first, then the session through the
	 * supplier, with anonymous when nobody is found; it runs anew for each dispatched request.
	 */
	private IPrincipal resolvePrincipal(WebSession session, @Nullable String authHeader,
			AbstractHttpApplication application) {
		IPrincipal principal = application.getAuthResolver()
				.resolvePrincipal(authHeader,
						new PrincipalSupplier(session));
		if (null == principal) {
			principal = BuiltinPrincipals.anonymous();
		}
		return principal;
	}

	/**
	 * Экранирует строку для корректного отображения в коде шаблона JavaScript.
	 *
	 * @param value экранируемая строка
	 * @return экранированная строка
	 */
	protected static String escapeForScript(String value) {
		String javaEscapedValue = StringEscapeUtils.escapeJava(value);
		StringBuilder controlMarkupEscapedBuilder = new StringBuilder(javaEscapedValue.length());

		for (int i = 0; i < javaEscapedValue.length(); ++i) {
			char ch = javaEscapedValue.charAt(i);
			switch (ch) {
			case '<' -> controlMarkupEscapedBuilder.append("\\u003C");
			case '\'' -> controlMarkupEscapedBuilder.append("\\'");
			case '/' -> controlMarkupEscapedBuilder.append("\\/");
			default -> controlMarkupEscapedBuilder.append(ch);
			}
		}
		return controlMarkupEscapedBuilder.toString();
	}

	/**
	 * Fills only the app root and static root; it opens no entry and checks no authentication.
	 */
	protected String renderBlankPage(ServerWebExchange exchange, Model model) {
		final String serverPath = this.requestProxy.getServerPath(exchange.getRequest());
		String appPathPrefix = resolveAppRoot(exchange.getRequest());
		model.addAttribute("APP_ROOT", appPathPrefix);
		model.addAttribute("STATIC_ROOT", serverPath + "/static/applications/bundled");
		return "/webclient/blank.html";
	}

	/**
	 * Returns a Mono that reads the request through g5rtHandler and dispatches it. The context id
	 * is registered here and released by doFinally once that Mono completes, fails or is
	 * cancelled.
	 */
	protected Mono<Void> handleAppRequest(ServerWebExchange exchange, WebSession session, AbstractHttpApplication application,
			List<Locale> locales) {
		final G5ApplicationId applicationId = application.getSettings().applicationId();

		final String contextId = this.contextFactory.newContextId();

		// These thread bindings are closed when this method returns, so executeInLocale binds the
		// same application and context id again around the actual dispatch.
		try (Closeable ac = ThreadContexts.bindApplication(applicationId);
				Closeable c = ThreadContexts.bindContext(contextId)) {
			AppContext appContext = this.contextRegistry.getContext(applicationId,
					ContextKind.WEB);
			if (null == appContext) {
				throw new FailureException(FailureCodes.NOT_FOUND,
						() -> IMessageList.Messages.application_not_found(application.getSettings().displayName()));
			}

			final Instant beginTime = Instant.now();
			appContext.register(contextId);
			// If building the pipeline throws before doFinally is attached, the catch releases the
			// id and rethrows; once the Mono is returned, only doFinally releases it, so each path
			// releases the id once.
			try {
				// The same RequestContext goes to readRequest and, as the RequestListener, into
				// the dispatch context.
				RequestContext requestContext = new RequestContext();
				return this.g5rtHandler
						.readRequest(exchange, application.getSettings(), session, requestContext)
						.process(data -> {
									this.executeInLocale(locales, application.getSessionContext().getLocales(), exchange, session,
											application, data, contextId, beginTime, requestContext, appContext);
								}
						)
						.doFinally(signal ->
								appContext.release(contextId)
						);
			} catch (Exception e) {
				appContext.release(contextId);
				throw e;
			}
		}
	}

	private void executeInLocale(List<Locale> locales, List<Locale> dataAreaLocales,
			ServerWebExchange exchange, WebSession session,
			AbstractHttpApplication application, HttpRequestData data,
			String contextId, Instant beginTime, RequestListener listener, AppContext appContext) {
		// Activation happens here inside the processing callback rather than at registration;
		// release stays with the caller's doFinally.
		appContext.activate(contextId);
		try (Closeable ac = ThreadContexts.bindApplication(application.getSettings().applicationId());
				Closeable c = ThreadContexts.bindContext(contextId)) {
			G5I18nActionTemplate.executeWithLocale(
					locales,
					dataAreaLocales,
					() -> {
						// The principal is resolved per request from the first Authorization
						// value, so each dispatch uses the caller's current credentials.
						final String authorizationHeader = exchange.getRequest().getHeaders().getFirst(HttpHeaders.AUTHORIZATION);
						IPrincipal rtPrincipal = resolvePrincipal(session, authorizationHeader, application);
						this.log.debug("Request principal is {}.", rtPrincipal);

						//@formatter:off
						RapiContext rapiContext = this.contextFactory.createContext(application.getSessionContext(),
								contextId,
								beginTime,
								application.getContext(),
								rtPrincipal,
								null,
								application.getSettings().timeZone(),
								application.getSettings().defaultLocale(),
								locales.stream().map(Locale::toString).collect(Collectors.toList()),
								application.getSettings().isDevelopmentMode(),
								listener);
						//@formatter:on
						this.log.debug("Dispatching request to G5 Runtime.");
						// Hands the request data to the runtime while this context id is active
						// and bound to the thread.
						this.rapiDispatcher.dispatch(rapiContext, data);
						this.log.debug("Application request was executed successfully.");
					}
			);
		}
	}

}
