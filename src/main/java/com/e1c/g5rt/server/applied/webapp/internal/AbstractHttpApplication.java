/*
 * Holds, in final fields, everything the web layer needs about one served application: its runtime
 * and session contexts, the resolver of request principals, its settings, its availability and its
 * root path. The application id and the publication URI are not stored; they are read from the
 * settings on each call. Status and settings change through withStatus and withSettings, which
 * return another instance, and the registry then replaces its entry under the same id.
 */
package com.e1c.g5rt.server.applied.webapp.internal;

import com.e1c.g5.runtime.core.context.rapi.ApplicationContext;
import com.e1c.g5.runtime.core.context.rapi.RuntimeContext;
import com.e1c.g5rt.app.manager.domain.application.ApplicationSettings;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.server.appengine.context.AppContextFactory;
import com.e1c.g5rt.server.applied.webapp.WebAppInfo;
import com.e1c.g5rt.server.applied.webapp.internal.controllers.AuthResolver;
import com.e1c.g5rt.server.authmanager.system.AuthManagerService;
import com.e1c.g5rt.usermanager.api.IUserManagerFacade;

/**
 * An application served over HTTP: its contexts, the resolver of its requests' principals, its
 * settings and availability, and the root path it is served under.
 */
public abstract class AbstractHttpApplication implements WebAppInfo {

	protected final RuntimeContext runtimeContext;

	protected final ApplicationContext applicationContext;

	protected final AuthResolver authResolver;

	protected final ApplicationSettings settings;

	protected final Availability status;

	protected final String rootPath;

	/**
	 * Makes the application's contexts and principal resolver.
	 */
	protected AbstractHttpApplication(AppContextFactory appContextFactory,
			ApplicationSettings settings,
			AuthManagerService authManager,
			IUserManagerFacade userManager,
			Availability status,
			String rootPath) {
		// Both contexts are derived from the same settings, and one AuthResolver is built per
		// instance from the auth and user manager services.
		this(appContextFactory.createRuntimeContext(settings), appContextFactory.createApplicationContext(settings),
				new AuthResolver(authManager, userManager), settings, status, rootPath);
	}

	/**
	 * Takes the parts ready-made, so an instance can be assembled from contexts and a resolver
	 * that already exist.
	 */
	protected AbstractHttpApplication(RuntimeContext runtimeContext,
			ApplicationContext applicationContext,
			AuthResolver authResolver,
			ApplicationSettings settings,
			Availability status,
			String rootPath) {
		this.runtimeContext = runtimeContext;
		this.applicationContext = applicationContext;
		this.authResolver = authResolver;
		this.settings = settings;
		this.status = status;
		this.rootPath = rootPath;
	}

	/**
	 * The fields are final, so callers must keep the returned instance; HttpApplicationTracker
	 * puts it back into the registry.
	 */
	public abstract AbstractHttpApplication withStatus(Availability status);

	public abstract AbstractHttpApplication withSettings(ApplicationSettings settings);

	@Override
	public RuntimeContext getContext() {
		return runtimeContext;
	}

	@Override
	public ApplicationContext getSessionContext() {
		return applicationContext;
	}

	@Override
	public G5ApplicationId getApplicationId() {
		// Read from the settings on each call, so an instance made by withSettings reports the id
		// of its new settings.
		return settings.applicationId();
	}

	@Override
	public ApplicationSettings getSettings() {
		return settings;
	}

	@Override
	public Availability getAvailability() {
		return status;
	}

	public AuthResolver getAuthResolver() {
		return authResolver;
	}

	/**
	 * The key the application is found by in requests.
	 */
	public String getPublicationUri() {
		return settings.publicationUri();
	}
}
