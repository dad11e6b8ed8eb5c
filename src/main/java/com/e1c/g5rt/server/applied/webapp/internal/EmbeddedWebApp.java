/*
 * Web application for an embedded application, served directly at the publication URI from its
 * settings with no applications prefix, unlike ApplicationWebApp. Copies come from withStatus and
 * withSettings, which build a new instance sharing the current runtime context, application
 * context and auth resolver.
 */
package com.e1c.g5rt.server.applied.webapp.internal;

import com.e1c.g5rt.app.manager.domain.application.ApplicationSettings;
import com.e1c.g5rt.server.appengine.context.AppContextFactory;
import com.e1c.g5rt.server.applied.webapp.WebAppInfo.Availability;
import com.e1c.g5rt.server.applied.webapp.internal.controllers.AuthResolver;
import com.e1c.g5rt.server.authmanager.system.AuthManagerService;
import com.e1c.g5rt.usermanager.api.IUserManagerFacade;
import com.e1c.g5.runtime.core.context.rapi.ApplicationContext;
import com.e1c.g5.runtime.core.context.rapi.RuntimeContext;

public final class EmbeddedWebApp extends AbstractHttpApplication {

	public EmbeddedWebApp(AppContextFactory appContextFactory,
			ApplicationSettings settings,
			AuthManagerService authManagerService,
			IUserManagerFacade userManagerFacade,
			Availability status) {
		// Example: publicationUri "demo" gives the root path "demo" as is.
		super(appContextFactory, settings, authManagerService, userManagerFacade, status, settings.publicationUri());
	}

	public EmbeddedWebApp(RuntimeContext runtimeContext,
			ApplicationContext applicationContext,
			AuthResolver authResolver,
			ApplicationSettings settings,
			Availability status,
			String rootPath) {
		super(runtimeContext, applicationContext, authResolver, settings, status, rootPath);
	}

	@Override
	public EmbeddedWebApp withStatus(Availability status) {
		// The root path stays; only the availability changes.
		return new EmbeddedWebApp(runtimeContext, applicationContext, authResolver, settings, status, rootPath);
	}

	@Override
	public EmbeddedWebApp withSettings(ApplicationSettings settings) {
		// The root path follows the publication URI of the new settings.
		return new EmbeddedWebApp(runtimeContext, applicationContext, authResolver, settings, status,
				settings.publicationUri());
	}
}
