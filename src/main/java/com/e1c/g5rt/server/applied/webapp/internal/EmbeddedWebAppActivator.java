/*
 * When the lifecycle activates the EmbeddedApplications-Serve group, publishes one Spring start
 * event per embedded application provider, named by that provider's application id.
 */
package com.e1c.g5rt.server.applied.webapp.internal;

import com.e1c.chassis.app.lifecycle.api.Activate;
import com.e1c.chassis.app.lifecycle.api.LifecycleGroup;
import com.e1c.g5rt.server.appmanager.app.embedded.spi.EmbeddedApplicationProvider;
import com.e1c.g5rt.server.http.server.webapps.WebAppStartEvent;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Component("Applied.EmbeddedWebAppActivator")
final class EmbeddedWebAppActivator {

	/**
	 * Optional injection: with no provider beans Spring leaves this empty list in place, so
	 * activation publishes nothing instead of failing.
	 */
	@Autowired(required = false)
	private List<EmbeddedApplicationProvider> embeddedProviders = new ArrayList<>();

	private final ApplicationEventPublisher eventPublisher;

	@Autowired
	EmbeddedWebAppActivator(ApplicationEventPublisher eventPublisher) {
		this.eventPublisher = eventPublisher;
	}

	@Activate
	@LifecycleGroup("EmbeddedApplications-Serve")
	void publishEmbeddedStartEvents() {
		// Example: two providers give two events, in list order.
		embeddedProviders.stream()
				.map(EmbeddedApplicationProvider::getApplicationId)
				.forEach(embeddedAppId -> eventPublisher.publishEvent(new WebAppStartEvent(this, embeddedAppId)));
	}
}
