// Stand-in for the host's type com.e1c.g5rt.app.manager.lifecycle.spi.ApplicationLifecycleListener.
package com.e1c.g5rt.app.manager.lifecycle.spi;

import com.e1c.g5rt.app.manager.domain.application.ApplicationSettings;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

/**
 * Told by the application manager of each change of an application's life.
 */
public interface ApplicationLifecycleListener {

	default void applicationStarted(G5ApplicationId applicationId) {
	}

	default void applicationStopped(G5ApplicationId applicationId) {
	}

	default void applicationSettingsChanged(ApplicationSettings settings) {
	}

	default void applicationDeleted(G5ApplicationId applicationId) {
	}
}
