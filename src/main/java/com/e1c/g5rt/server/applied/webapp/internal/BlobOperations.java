/*
 * Declares the blob store operations behind an application's binary data, each made on behalf of a
 * principal within one application. saveBlob returns the BlobId that getBlob, writeBlobContent and
 * the delete, restore and purge operations take afterwards.
 */
package com.e1c.g5rt.server.applied.webapp.internal;

import com.e1c.g5rt.appengine.application.server.rapi.BlobApi.BlobId;
import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;
import com.e1c.g5rt.blobstorage.api.BlobProperties;
import com.e1c.g5rt.blobstorage.api.IBlob;

import java.io.InputStream;

import org.threeten.bp.Instant;

/**
 * An application's binary data, worked on for a principal.
 */
public interface BlobOperations {

	IBlob getBlob(AbstractHttpApplication application, IPrincipal principal, BlobId blob);

	BlobId saveBlob(AbstractHttpApplication application, IPrincipal principal, long objectId, String contentType,
			boolean encrypted, BlobProperties props, InputStream inputStream, boolean wholeRead, Instant time,
			boolean temporary);

	/**
	 * Writes the stream into an existing blob from beginPos onward, with fileSize passed
	 * alongside.
	 */
	void writeBlobContent(AbstractHttpApplication application, IPrincipal principal, BlobId blob, long beginPos,
			long fileSize, InputStream inputStream);

	void deleteBlob(AbstractHttpApplication application, IPrincipal principal, BlobId blob);

	void restoreBlob(AbstractHttpApplication application, IPrincipal principal, BlobId blob);

	void purgeBlob(AbstractHttpApplication application, IPrincipal principal, BlobId blob);
}
