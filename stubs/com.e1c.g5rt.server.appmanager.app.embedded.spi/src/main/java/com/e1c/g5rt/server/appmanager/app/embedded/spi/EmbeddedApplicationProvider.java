// Stand-in for the host's type com.e1c.g5rt.server.appmanager.app.embedded.spi.EmbeddedApplicationProvider.
package com.e1c.g5rt.server.appmanager.app.embedded.spi;

/**
 * Names an application that is served at the server's root rather than under /applications.
 */
public interface EmbeddedApplicationProvider {

	String getApplicationId();
}
