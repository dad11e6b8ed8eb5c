/*
 * Spring component that describes the web client to the HTTP server: a descriptor named by
 * WEBCLIENT_NAME, mounted under the applications segment, with its own session name and the
 * request attribute that holds the principal.
 */
package com.e1c.g5rt.server.applied.webapp.internal;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.server.http.server.webapps.WebAppDescriptor;
import com.e1c.g5rt.server.http.server.webapps.WebApplication;

import org.springframework.stereotype.Component;

@Component("Applied.AppliedWebApp")
public class AppliedWebApp implements WebApplication {

	/**
	 * Also the name carried by the start event that AppliedWebAppActivator publishes.
	 */
	public static final String WEBCLIENT_NAME = "webclient";

	/**
	 * Also the prefix ApplicationWebApp puts in front of each root path.
	 */
	public static final String APPLICATIONS_SEGMENT = "applications";

	public static final String SESSION_NAME = "app_session";

	@Nonnull
	@Override
	public WebAppDescriptor getDescriptor() {
		return WebAppDescriptor.builder(WEBCLIENT_NAME)
				.pathSegment(APPLICATIONS_SEGMENT)
				.sessionName(SESSION_NAME)
				.principalAttribute("principal")
				.build();
	}
}
