/*
 * Announces that the web client may start serving: when the lifecycle activates the
 * Applications-Serve group, it publishes one Spring start event and then logs that at debug level.
 */
package com.e1c.g5rt.server.applied.webapp.internal;

import com.e1c.chassis.app.lifecycle.api.Activate;
import com.e1c.chassis.app.lifecycle.api.LifecycleGroup;
import com.e1c.g5rt.server.http.server.webapps.WebAppStartEvent;
import com.e1c.g5rt.server.instance.lifecycle.InstanceLifecycleLogs;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Component("Applied.AppliedWebAppActivator")
final class AppliedWebAppActivator {

	private final ApplicationEventPublisher eventPublisher;

	@Autowired
	AppliedWebAppActivator(ApplicationEventPublisher eventPublisher) {
		this.eventPublisher = eventPublisher;
	}

	@Activate
	@LifecycleGroup("Applications-Serve")
	void publishStartEvent() {
		// Uses the same name that AppliedWebApp gives its descriptor, which ties this event to
		// that web application.
		eventPublisher.publishEvent(new WebAppStartEvent(this, AppliedWebApp.WEBCLIENT_NAME));
		InstanceLifecycleLogs.LOG.debug("\"{}\" application start event has been published.",
				AppliedWebApp.WEBCLIENT_NAME);
	}
}
