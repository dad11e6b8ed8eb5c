// Stand-in for the host's type com.e1c.g5rt.blobstorage.api.IBlob.
package com.e1c.g5rt.blobstorage.api;

import java.io.InputStream;

/**
 * A stored binary object.
 */
public interface IBlob {

	String contentType();

	long contentLength();

	InputStream readContent();

	/**
	 * The bytes from start to end, both included.
	 */
	InputStream readContentRange(long start, long end);

	/**
	 * Where the storage serves the content itself, with the given file name; null when it does
	 * not.
	 */
	String getContentUrl(String fileName);
}
