/*
 * Web application published under the shared applications segment, so its root path is that
 * segment, a slash, then the publication URI from its settings. Instances are never changed in
 * place: withStatus and withSettings each return a new object that reuses the current runtime
 * context, application context and auth resolver.
 */
package com.e1c.g5rt.server.applied.webapp.internal;

import com.e1c.g5.runtime.core.context.rapi.ApplicationContext;
import com.e1c.g5.runtime.core.context.rapi.RuntimeContext;
import com.e1c.g5rt.app.manager.domain.application.ApplicationSettings;
import com.e1c.g5rt.server.appengine.context.AppContextFactory;
import com.e1c.g5rt.server.applied.webapp.WebAppInfo.Availability;
import com.e1c.g5rt.server.applied.webapp.internal.controllers.AuthResolver;
import com.e1c.g5rt.server.authmanager.system.AuthManagerService;
import com.e1c.g5rt.usermanager.api.IUserManagerFacade;

import net.jcip.annotations.Immutable;

@Immutable
public final class ApplicationWebApp extends AbstractHttpApplication {

	/**
	 * The root path has to be built before the superclass constructor runs, which is why
	 * buildApplicationPath is static.
	 */
	public ApplicationWebApp(AppContextFactory appContextFactory,
			ApplicationSettings settings,
			AuthManagerService authManagerService,
			IUserManagerFacade userManagerFacade,
			Availability status) {
		super(appContextFactory, settings, authManagerService, userManagerFacade, status, buildApplicationPath(settings));
	}

	public ApplicationWebApp(RuntimeContext runtimeContext,
			ApplicationContext applicationContext,
			AuthResolver authResolver,
			ApplicationSettings settings,
			Availability status,
			String rootPath) {
		super(runtimeContext, applicationContext, authResolver, settings, status, rootPath);
	}

	@Override
	public ApplicationWebApp withStatus(Availability status) {
		// Keeps the existing root path, since only the availability changes.
		return new ApplicationWebApp(runtimeContext, applicationContext, authResolver, settings, status, rootPath);
	}

	@Override
	public ApplicationWebApp withSettings(ApplicationSettings settings) {
		// Recomputes the root path because the new settings may carry a different publication URI.
		return new ApplicationWebApp(runtimeContext, applicationContext, authResolver, settings, status,
				buildApplicationPath(settings));
	}

	/**
	 * Example: publicationUri "demo" gives "applications/demo".
	 */
	private static String buildApplicationPath(ApplicationSettings settings) {
		return AppliedWebApp.APPLICATIONS_SEGMENT + "/" + settings.publicationUri();
	}
}
