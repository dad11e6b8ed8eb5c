// Stand-in for the host's type com.e1c.g5rt.server.g5rt.http.webflux.RequestListener.
package com.e1c.g5rt.server.g5rt.http.webflux;

/**
 * Receives the runtime's answer to an HTTP request.
 */
public interface RequestListener {

	void respond(int status, String contentType, byte[] body);
}
