// Stand-in for the host's type com.e1c.g5rt.blobstorage.api.BlobContentLoadException.
package com.e1c.g5rt.blobstorage.api;

/**
 * The content of a blob could not be read.
 */
public class BlobContentLoadException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BlobContentLoadException(String message) {
		super(message);
	}
}
