// Stand-in for the host's type com.e1c.g5rt.server.http.server.webapps.WebAppStartEvent.
package com.e1c.g5rt.server.http.server.webapps;

import org.springframework.context.ApplicationEvent;

/**
 * Asks the HTTP server to start serving the named web application.
 */
public class WebAppStartEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private final String name;

	public WebAppStartEvent(Object source, String name) {
		super(source);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
