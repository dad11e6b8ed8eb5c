// Stand-in for the host's type com.e1c.g5rt.server.appengine.context.AppContextFactory.
package com.e1c.g5rt.server.appengine.context;

import com.e1c.g5.runtime.core.context.rapi.ApplicationContext;
import com.e1c.g5.runtime.core.context.rapi.ExecutionContext;
import com.e1c.g5.runtime.core.context.rapi.RuntimeContext;
import com.e1c.g5rt.app.manager.domain.application.ApplicationSettings;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;

import java.time.Instant;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Makes the contexts an application is served in, and the contexts of single calls.
 */
public class AppContextFactory {

	private final RuntimeContext serverContext = () -> null;

	public RuntimeContext createRuntimeContext(ApplicationSettings settings) {
		G5ApplicationId applicationId = settings.applicationId();
		return () -> applicationId;
	}

	/**
	 * The data area speaks the application's default locale.
	 */
	public ApplicationContext createApplicationContext(ApplicationSettings settings) {
		G5ApplicationId applicationId = settings.applicationId();
		List<Locale> locales = settings.defaultLocale() == null ? List.of()
				: List.of(Locale.forLanguageTag(settings.defaultLocale()));
		return new ApplicationContext() {

			@Override
			public G5ApplicationId getApplicationId() {
				return applicationId;
			}

			@Override
			public List<Locale> getLocales() {
				return locales;
			}
		};
	}

	public RuntimeContext getServerContext() {
		return serverContext;
	}

	public ExecutionContext createExecutionContext(ApplicationContext dataArea, RuntimeContext serverContext,
			Instant beginTime, RuntimeContext dataSource, IPrincipal principal, String sessionId, String timeZone,
			String defaultLocale, List<String> locales, boolean developmentMode) {
		return new CallContext(dataArea.getApplicationId(), UUID.randomUUID().toString(), principal, locales, null);
	}
}
