// Stand-in for the host's type com.e1c.g5rt.appengine.application.server.rapi.BlobIdDecodeException.
package com.e1c.g5rt.appengine.application.server.rapi;

/**
 * A string that is no blob id.
 */
public class BlobIdDecodeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BlobIdDecodeException(String id, Throwable cause) {
		super("Malformed binary data id: " + id, cause);
	}
}
