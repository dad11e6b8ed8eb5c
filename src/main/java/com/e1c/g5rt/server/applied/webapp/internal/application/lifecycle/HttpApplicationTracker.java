/*
 * Listens to application lifecycle notices and mirrors them in LocalHttpApplicationRegistry.
 * startTracking reads the settings and the started state from the application manager, then
 * registers either an embedded or a regular web application. Later starts, stops and settings
 * changes replace the tracked entry with a changed copy, and a deletion removes it. Notices about
 * applications that were never tracked are ignored, except that a deletion is logged as a warning.
 */
package com.e1c.g5rt.server.applied.webapp.internal.application.lifecycle;

import com.e1c.g5rt.app.manager.domain.application.ApplicationSettings;
import com.e1c.g5rt.app.manager.lifecycle.spi.ApplicationLifecycleListener;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.server.appengine.context.AppContextFactory;
import com.e1c.g5rt.server.applied.webapp.WebAppInfo.Availability;
import com.e1c.g5rt.server.applied.webapp.WebAppTracker;
import com.e1c.g5rt.server.applied.webapp.internal.AbstractHttpApplication;
import com.e1c.g5rt.server.applied.webapp.internal.ApplicationWebApp;
import com.e1c.g5rt.server.applied.webapp.internal.EmbeddedWebApp;
import com.e1c.g5rt.server.applied.webapp.internal.IMessageList;
import com.e1c.g5rt.server.applied.webapp.internal.LocalHttpApplicationRegistry;
import com.e1c.g5rt.server.appmanager.app.embedded.spi.EmbeddedApplicationProvider;
import com.e1c.g5rt.server.appmanager.system.AppManagerService;
import com.e1c.g5rt.server.authmanager.system.AuthManagerService;
import com.e1c.g5rt.usermanager.api.IUserManagerFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Keeps the registry of HTTP applications in step with the application manager: an application
 * is added when its tracking starts, and its entry follows its starts, stops, settings and
 * deletion.
 */
@Component("Applied.HttpApplicationTracker")
public class HttpApplicationTracker implements WebAppTracker, ApplicationLifecycleListener {

	private static final Logger LOG = LoggerFactory.getLogger(HttpApplicationTracker.class);

	@Autowired
	private LocalHttpApplicationRegistry registry;

	@Autowired
	private AppManagerService appManager;

	@Autowired
	private AppContextFactory appContextFactory;

	@Autowired
	private AuthManagerService authManager;

	@Autowired
	private IUserManagerFacade userManager;

	/**
	 * Optional: with no providers present the list stays empty and every application is served as
	 * an ApplicationWebApp.
	 */
	@Autowired(required = false)
	private List<EmbeddedApplicationProvider> embeddedProviders = new ArrayList<>();

	/**
	 * An application that an embedded provider names is served at the root, any other under
	 * /applications. Throws IllegalStateException when the application cannot be served.
	 */
	@Override
	public void startTracking(G5ApplicationId applicationId) {
		// Any runtime failure below, including a publication URI clash reported by the registry,
		// is logged and rethrown as IllegalStateException with the same message.
		try {
			var applications = appManager.getApplicationService();
			// orElseThrow raises NoSuchElementException when the manager knows no such
			// application; the catch turns it into IllegalStateException.
			ApplicationSettings settings = applications.findSettings(applicationId).orElseThrow();
			// Availability is read once here; after that it changes only through
			// applicationStarted and applicationStopped.
			Availability status = applications.isStarted(applicationId) ? Availability.AVAILABLE
					: Availability.UNAVAILABLE;
			// Providers name applications by string, so the id is compared in its serialized form.
			boolean embedded = embeddedProviders.stream()
					.anyMatch(provider -> provider.getApplicationId().equals(applicationId.serializeToString()));
			registry.put(embedded
					? new EmbeddedWebApp(appContextFactory, settings, authManager, userManager, status)
					: new ApplicationWebApp(appContextFactory, settings, authManager, userManager, status));
		} catch (RuntimeException e) {
			String message = IMessageList.Messages.failedToTrackNewHttpApp(applicationId);
			LOG.error(message, e);
			throw new IllegalStateException(message, e);
		}
	}

	@Override
	public boolean isTracked(G5ApplicationId applicationId) {
		return registry.findById(applicationId) != null;
	}

	@Override
	public void applicationStarted(G5ApplicationId applicationId) {
		update(applicationId, application -> application.withStatus(Availability.AVAILABLE));
	}

	@Override
	public void applicationStopped(G5ApplicationId applicationId) {
		update(applicationId, application -> application.withStatus(Availability.UNAVAILABLE));
	}

	@Override
	public void applicationSettingsChanged(ApplicationSettings settings) {
		update(settings.applicationId(), application -> application.withSettings(settings));
	}

	@Override
	public void applicationDeleted(G5ApplicationId applicationId) {
		// Deleting an untracked application is not an error: remove returns null and only a
		// warning is logged.
		if (registry.remove(applicationId) == null) {
			LOG.warn(IMessageList.Messages.failedToDeleteHttpApp(applicationId));
		}
	}

	/**
	 * Notices of applications that are not tracked change nothing.
	 */
	private void update(G5ApplicationId applicationId, UnaryOperator<AbstractHttpApplication> change) {
		// A replacement keeps the same application id, so put overwrites the entry; with new
		// settings, put may still throw when another application already holds the new publication
		// URI.
		AbstractHttpApplication application = registry.findById(applicationId);
		if (application != null) {
			registry.put(change.apply(application));
		}
	}
}
