// Stand-in for the host's type com.e1c.g5rt.server.http.server.webapps.WebApplication.
package com.e1c.g5rt.server.http.server.webapps;

/**
 * A web application the HTTP server serves.
 */
public interface WebApplication {

	WebAppDescriptor getDescriptor();
}
