// Stand-in for the host's type com.e1c.g5rt.server.g5rt.http.webflux.RequestContext.
package com.e1c.g5rt.server.g5rt.http.webflux;

/**
 * Keeps the answer a request received until it is written to the response.
 */
public final class RequestContext implements RequestListener {

	private volatile int status = 204;
	private volatile String contentType;
	private volatile byte[] body = new byte[0];

	@Override
	public void respond(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	int getStatus() {
		return status;
	}

	String getContentType() {
		return contentType;
	}

	byte[] getBody() {
		return body;
	}
}
