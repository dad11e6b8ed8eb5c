// Stand-in for the host server: starts the web application module the way the host would.
package com.e1c.g5rt.stubs.host;

import com.e1c.chassis.app.lifecycle.api.Activate;
import com.e1c.chassis.app.lifecycle.api.LifecycleGroup;
import com.e1c.g5rt.app.manager.lifecycle.spi.ApplicationLifecycleListener;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.server.appengine.context.ContextRegistry;
import com.e1c.g5rt.server.appmanager.app.embedded.spi.EmbeddedApplicationProvider;
import com.e1c.g5rt.server.appmanager.system.AppManagerService;
import com.e1c.g5rt.server.authmanager.system.AuthManagerService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.http.server.reactive.ReactorHttpHandlerAdapter;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.server.adapter.WebHttpHandlerBuilder;

import reactor.netty.DisposableServer;
import reactor.netty.http.server.HttpServer;

/**
 * One Spring context with the module's components and the stand-in services, served by Reactor
 * Netty. Once the context is up, the lifecycle groups are activated in the host's order and every
 * configured application is tracked.
 */
public final class Host implements AutoCloseable {

	private static final Logger LOG = LoggerFactory.getLogger("Host");

	private static final String TRACKER_TYPE = "com.e1c.g5rt.server.applied.webapp.WebAppTracker";

	private static final String[] LIFECYCLE_GROUPS = { "Applications-Serve", "EmbeddedApplications-Serve" };

	private final AnnotationConfigApplicationContext context;
	private final DisposableServer server;

	private Host(AnnotationConfigApplicationContext context, DisposableServer server) {
		this.context = context;
		this.server = server;
	}

	/**
	 * Arguments: the port (8080) and the configuration file (stubs/host/demo.json).
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path config = Path.of(args.length > 1 ? args[1] : "stubs/host/demo.json");
		Host host = start(port, config);
		LOG.info("Serving on port {} with {}.", host.port(), config);
		host.server.onDispose().block();
	}

	/**
	 * Port 0 takes a free one.
	 */
	public static Host start(int port, Path configFile) throws IOException {
		HostConfig config = new ObjectMapper().readValue(configFile.toFile(), HostConfig.class);
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		context.registerBean(HostConfig.class, () -> config);
		config.applications().stream().filter(HostConfig.Application::embedded).forEach(a -> context.registerBean(
				"embedded." + a.id(), EmbeddedApplicationProvider.class, () -> a::id));
		context.registerBean("hostRoutes", RouterFunction.class,
				() -> HostRoutes.create(context.getBean(AppManagerService.class),
						context.getBean(AuthManagerService.class)));
		context.register(HostBeans.class);
		context.refresh();

		for (String group : LIFECYCLE_GROUPS) {
			activate(context, group);
		}
		AppManagerService manager = context.getBean(AppManagerService.class);
		ContextRegistry contexts = context.getBean(ContextRegistry.class);
		context.getBeansOfType(ApplicationLifecycleListener.class).values().forEach(manager::addListener);
		for (HostConfig.Application application : config.applications()) {
			G5ApplicationId id = new G5ApplicationId(application.id());
			if (application.started()) {
				contexts.applicationStarted(id);
			}
			track(context, "startTracking", id);
			LOG.info("Application \"{}\" tracked: {}.", id, track(context, "isTracked", id));
		}

		DisposableServer server = HttpServer.create()
				.host("localhost")
				.port(port)
				.handle(new ReactorHttpHandlerAdapter(WebHttpHandlerBuilder.applicationContext(context).build()))
				.bindNow();
		return new Host(context, server);
	}

	/**
	 * Calls the module's WebAppTracker, known by name only.
	 */
	private static Object track(AnnotationConfigApplicationContext context, String method, G5ApplicationId id) {
		try {
			Class<?> trackerType = Class.forName(TRACKER_TYPE);
			return trackerType.getMethod(method, G5ApplicationId.class).invoke(context.getBean(trackerType), id);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Tracking " + id + " failed", e);
		}
	}

	private static void activate(AnnotationConfigApplicationContext context, String group) {
		for (String name : context.getBeanDefinitionNames()) {
			Object bean = context.getBean(name);
			for (Method method : AopUtils.getTargetClass(bean).getDeclaredMethods()) {
				LifecycleGroup lifecycleGroup = method.getAnnotation(LifecycleGroup.class);
				if (method.isAnnotationPresent(Activate.class) && lifecycleGroup != null
						&& lifecycleGroup.value().equals(group)) {
					try {
						method.setAccessible(true);
						method.invoke(bean);
					} catch (IllegalAccessException | InvocationTargetException e) {
						throw new IllegalStateException("Activation of " + name + " failed", e);
					}
				}
			}
		}
	}

	public int port() {
		return server.port();
	}

	public <T> T getBean(Class<T> type) {
		return context.getBean(type);
	}

	@Override
	public void close() {
		server.disposeNow();
		context.close();
	}
}
