/*
 * Registers application ids for tracking and reports whether a given id is already tracked.
 */
package com.e1c.g5rt.server.applied.webapp;

import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

public interface WebAppTracker {

	void startTracking(G5ApplicationId applicationId);

	boolean isTracked(G5ApplicationId applicationId);
}
