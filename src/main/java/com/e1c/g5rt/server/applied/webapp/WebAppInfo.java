/*
 * Read-only view of one published web application: its runtime context, an application-level
 * context, its application id, its settings, and whether it is available or unavailable right now.
 */
package com.e1c.g5rt.server.applied.webapp;

import com.e1c.g5.runtime.core.context.rapi.ApplicationContext;
import com.e1c.g5.runtime.core.context.rapi.RuntimeContext;
import com.e1c.g5rt.app.manager.domain.application.ApplicationSettings;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

public interface WebAppInfo {

	enum Availability {

		AVAILABLE,

		UNAVAILABLE
	}

	RuntimeContext getContext();

	ApplicationContext getSessionContext();

	G5ApplicationId getApplicationId();

	ApplicationSettings getSettings();

	Availability getAvailability();
}
