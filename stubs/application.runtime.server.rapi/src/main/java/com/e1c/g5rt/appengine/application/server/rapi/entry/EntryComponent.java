// Stand-in for the host's type com.e1c.g5rt.appengine.application.server.rapi.entry.EntryComponent.
package com.e1c.g5rt.appengine.application.server.rapi.entry;

/**
 * The client component an entry opens.
 */
public final class EntryComponent {

	private final boolean authRequired;
	private final String pathPrefix;
	private final String facadeComponent;

	public EntryComponent(boolean authRequired, String pathPrefix, String facadeComponent) {
		this.authRequired = authRequired;
		this.pathPrefix = pathPrefix;
		this.facadeComponent = facadeComponent;
	}

	public boolean isAuthRequired() {
		return authRequired;
	}

	public String getPathPrefix() {
		return pathPrefix;
	}

	public String getFacadeComponent() {
		return facadeComponent;
	}
}
