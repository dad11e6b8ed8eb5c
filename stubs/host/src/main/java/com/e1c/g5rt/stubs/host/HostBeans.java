// Stand-in for the host server's wiring: the stand-in services, WebFlux, views and sessions.
package com.e1c.g5rt.stubs.host;

import com.e1c.chassis.app.logging.config.LoggerConfig;
import com.e1c.chassis.app.logging.config.LoggingConfig;
import com.e1c.g5rt.app.manager.domain.allowedauth.AllowedAuth;
import com.e1c.g5rt.app.manager.domain.allowedauth.AuthServiceType;
import com.e1c.g5rt.app.manager.domain.application.AuthSettings;
import com.e1c.g5rt.app.manager.domain.application.DefaultApplicationSettings;
import com.e1c.g5rt.app.manager.domain.userlist.AppUserList;
import com.e1c.g5rt.appengine.application.server.rapi.ApplicationServerApi;
import com.e1c.g5rt.appengine.application.server.rapi.RapiDispatcher;
import com.e1c.g5rt.appengine.application.server.rapi.entry.EntryComponent;
import com.e1c.g5rt.appengine.application.server.rapi.entry.EntryPoint;
import com.e1c.g5rt.appengine.application.server.rapi.entry.ProjectInfo;
import com.e1c.g5rt.appengine.core.runtime.espi.IAppServiceProvider;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.eventlog.clientapi.IEventLog;
import com.e1c.g5rt.eventlog.clientapi.LoggedEventLog;
import com.e1c.g5rt.server.appengine.context.AppContextFactory;
import com.e1c.g5rt.server.appengine.context.ContextFactory;
import com.e1c.g5rt.server.appengine.context.ContextRegistry;
import com.e1c.g5rt.server.appengine.host.HostInfo;
import com.e1c.g5rt.server.appmanager.app.api.userlist.UserListApi;
import com.e1c.g5rt.server.appmanager.system.AppManagerService;
import com.e1c.g5rt.server.appmanager.system.ApplicationUser;
import com.e1c.g5rt.server.authmanager.system.Account;
import com.e1c.g5rt.server.authmanager.system.AuthManagerService;
import com.e1c.g5rt.server.config.logging.LoggingConfigProvider;
import com.e1c.g5rt.server.g5rt.http.webflux.G5rtRequestHandler;
import com.e1c.g5rt.server.http.server.webapps.WebAppStartEvent;
import com.e1c.g5rt.server.http.server.webapps.WebApplication;
import com.e1c.g5rt.server.webflux.support.proxy.EmbeddedProxyService;
import com.e1c.g5rt.server.webflux.support.proxy.ProxyPathResolver;
import com.e1c.g5rt.server.webflux.support.proxy.ProxyRequestResolver;
import com.e1c.g5rt.server.webflux.support.proxy.RequestProxyResolver;
import com.e1c.g5rt.server.webflux.support.proxy.RequestProxyService;
import com.e1c.g5rt.usermanager.api.IUserManagerFacade;
import com.e1c.g5rt.usermanager.api.UserDirectory;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.http.MediaType;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.web.reactive.config.EnableWebFlux;
import org.springframework.web.reactive.config.ViewResolverRegistry;
import org.springframework.web.reactive.config.WebFluxConfigurer;
import org.springframework.web.reactive.result.view.freemarker.FreeMarkerConfigurer;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.server.WebExceptionHandler;
import org.springframework.web.server.session.CookieWebSessionIdResolver;
import org.springframework.web.server.session.DefaultWebSessionManager;
import org.springframework.web.server.session.WebSessionManager;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Scheduler;
import reactor.core.scheduler.Schedulers;

@Configuration
@EnableWebFlux
@ComponentScan("com.e1c.g5rt.server.applied.webapp")
public class HostBeans implements WebFluxConfigurer {

	private static final Logger LOG = LoggerFactory.getLogger("Host");

	@Bean
	public Scheduler scheduler() {
		return Schedulers.boundedElastic();
	}

	@Bean
	public ObjectMapper objectMapper() {
		return new ObjectMapper();
	}

	@Bean
	public HostInfo hostInfo(HostConfig config) {
		return new HostInfo(config.hostVersion());
	}

	@Bean
	public LoggingConfigProvider loggingConfigProvider(HostConfig config) {
		LoggingConfig logging = new LoggingConfig();
		logging.setLoggerConfigs(config.loggers().entrySet().stream()
				.map(e -> new LoggerConfig(e.getKey(), LoggerConfig.Level.valueOf(e.getValue())))
				.collect(Collectors.toList()));
		return new LoggingConfigProvider(logging);
	}

	@Bean
	public RequestProxyService requestProxyService() {
		return new RequestProxyService();
	}

	@Bean
	public ProxyRequestResolver proxyRequestResolver() {
		return new ProxyRequestResolver();
	}

	@Bean
	public EmbeddedProxyService embeddedProxyService() {
		return new EmbeddedProxyService();
	}

	@Bean
	public ProxyPathResolver proxyPathResolver() {
		return new ProxyPathResolver();
	}

	@Bean
	public RequestProxyResolver requestProxyResolver() {
		return new RequestProxyResolver();
	}

	@Bean
	public G5rtRequestHandler g5rtRequestHandler(Scheduler scheduler) {
		return new G5rtRequestHandler(scheduler);
	}

	@Bean
	public ContextRegistry contextRegistry() {
		return new ContextRegistry();
	}

	@Bean
	public ContextFactory contextFactory() {
		return new ContextFactory();
	}

	@Bean
	public AppContextFactory appContextFactory() {
		return new AppContextFactory();
	}

	@Bean
	public RapiDispatcher rapiDispatcher(HostConfig config) {
		return new RapiDispatcher(config.applications().stream().collect(Collectors.toMap(
				a -> new G5ApplicationId(a.id()),
				a -> a.entries().stream().collect(Collectors.toMap(HostConfig.Entry::baseUrl, HostBeans::entry)))));
	}

	private static EntryPoint entry(HostConfig.Entry entry) {
		HostConfig.Project p = entry.project();
		return new EntryPoint(new EntryComponent(entry.authRequired(), entry.pathPrefix(), entry.facadeComponent()),
				new ProjectInfo(p.id(), p.version(), p.metadataVersion(), p.presentation(), p.developerPresentation(),
						p.hash(), p.languages(), p.defaultLanguage()));
	}

	@Bean
	public ApplicationServerApi applicationServerApi(HostConfig config) {
		return new ApplicationServerApi(config.blobContentUrl());
	}

	@Bean
	public IAppServiceProvider<IEventLog> eventLogProvider() {
		return id -> new LoggedEventLog(id.serializeToString());
	}

	@Bean
	public UserListApi userListApi(HostConfig config) {
		List<AppUserList> lists = config.userLists().stream()
				.flatMap(list -> list.applications().stream()
						.map(link -> new AppUserList(list.id(), new G5ApplicationId(link.application()),
								link.connectOnLogin())))
				.collect(Collectors.toList());
		Map<G5ApplicationId, String> hints = config.userLists().stream()
				.flatMap(list -> list.applications().stream().filter(HostConfig.Link::hint)
						.map(link -> Map.entry(new G5ApplicationId(link.application()), list.id())))
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
		return new UserListApi(lists, hints);
	}

	@Bean
	public AppManagerService appManagerService(HostConfig config, UserListApi userLists) {
		List<DefaultApplicationSettings> applications = config.applications().stream()
				.map(HostBeans::settings)
				.collect(Collectors.toList());
		Set<G5ApplicationId> started = config.applications().stream()
				.filter(HostConfig.Application::started)
				.map(a -> new G5ApplicationId(a.id()))
				.collect(Collectors.toSet());
		Map<G5ApplicationId, List<ApplicationUser>> users = config.applications().stream().collect(Collectors.toMap(
				a -> new G5ApplicationId(a.id()),
				a -> config.users().stream()
						.filter(u -> u.connected().contains(a.id()))
						.map(u -> new ApplicationUser(u.id(), u.userList(), u.displayName(), u.loginForbidden(),
								u.accessByToken()))
						.collect(Collectors.toList())));
		return new AppManagerService(applications, started, users, userLists);
	}

	private static DefaultApplicationSettings settings(HostConfig.Application a) {
		return new DefaultApplicationSettings(new G5ApplicationId(a.id()), a.publicationUri(), a.displayName(),
				a.timeZone(), a.defaultLocale(), a.developmentMode(), a.maxUploadKb(), a.anonymousUpload(),
				new AuthSettings(a.clientId(), a.clientSecret()),
				a.allowedAuths().stream()
						.map(x -> new AllowedAuth(AuthServiceType.valueOf(x.serviceType()), x.serviceId(),
								x.secondFactorRequired()))
						.collect(Collectors.toList()));
	}

	@Bean
	public AuthManagerService authManagerService(HostConfig config) {
		Map<String, String> accountsServices = config.userLists().stream()
				.collect(Collectors.toMap(HostConfig.UserList::id, HostConfig.UserList::accountsService));
		List<Account> accounts = config.users().stream()
				.map(u -> new Account(u.name(), u.password(), u.displayName(), u.id(), u.userList(),
						accountsServices.get(u.userList()), u.serviceType(), u.serviceId(), u.secondFactorChecked()))
				.collect(Collectors.toList());
		return new AuthManagerService(accounts, config.applications().stream()
				.collect(Collectors.toMap(HostConfig.Application::clientId, HostConfig.Application::clientSecret)));
	}

	@Bean
	public IUserManagerFacade userManager(HostConfig config) {
		Map<String, UserDirectory.DirectoryList> lists = config.userLists().stream()
				.map(list -> new UserDirectory.DirectoryList(list.id()))
				.collect(Collectors.toMap(UserDirectory.DirectoryList::id, Function.identity()));
		return new UserDirectory(config.users().stream()
				.filter(u -> !u.absentFromDirectory())
				.map(u -> new UserDirectory.DirectoryUser(u.id(), u.displayName(), lists.get(u.userList())))
				.collect(Collectors.toList()));
	}

	/**
	 * The session cookie is the one the web application's descriptor names.
	 */
	@Bean
	public WebSessionManager webSessionManager(WebApplication webApplication) {
		CookieWebSessionIdResolver cookies = new CookieWebSessionIdResolver();
		cookies.setCookieName(webApplication.getDescriptor().getSessionName());
		DefaultWebSessionManager sessions = new DefaultWebSessionManager();
		sessions.setSessionIdResolver(cookies);
		return sessions;
	}

	@Bean
	public FreeMarkerConfigurer freeMarkerConfigurer() {
		FreeMarkerConfigurer configurer = new FreeMarkerConfigurer();
		configurer.setTemplateLoaderPath("classpath:/");
		configurer.setPreferFileSystemAccess(false);
		return configurer;
	}

	@Override
	public void configureViewResolvers(ViewResolverRegistry registry) {
		registry.freeMarker().suffix("");
	}

	/**
	 * Answers a failure with its status and its reason as plain text.
	 */
	@Bean
	@Order(-2)
	public WebExceptionHandler failureHandler() {
		return (exchange, error) -> {
			ServerHttpResponse response = exchange.getResponse();
			if (!(error instanceof ResponseStatusException) || response.isCommitted()) {
				return Mono.error(error);
			}
			ResponseStatusException failure = (ResponseStatusException) error;
			byte[] reason = String.valueOf(failure.getReason()).getBytes(StandardCharsets.UTF_8);
			response.setStatusCode(failure.getStatus());
			response.getHeaders().setContentType(MediaType.TEXT_PLAIN);
			response.getHeaders().setContentLength(reason.length);
			return response.writeWith(Mono.just(response.bufferFactory().wrap(reason)));
		};
	}

	@EventListener
	public void webAppStarted(WebAppStartEvent event) {
		LOG.info("Received start event of web application \"{}\".", event.getName());
	}
}
