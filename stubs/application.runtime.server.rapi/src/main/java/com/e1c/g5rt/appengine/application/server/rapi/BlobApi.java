// Stand-in for the host's type com.e1c.g5rt.appengine.application.server.rapi.BlobApi.
package com.e1c.g5rt.appengine.application.server.rapi;

import com.e1c.g5rt.blobstorage.api.BlobProperties;
import com.e1c.g5rt.blobstorage.api.IBlob;

import java.io.InputStream;
import java.util.UUID;

import org.threeten.bp.Instant;

/**
 * An application's binary data, as one principal sees it.
 */
public interface BlobApi {

	/**
	 * Null for an unknown id, an expired blob or one whose multipart upload is not complete.
	 */
	IBlob getBlob(BlobId blob);

	/**
	 * Stores the content read from the stream; a multipart upload is completed later by
	 * {@link #deleteBlob}. A null expiration never expires.
	 */
	BlobId saveBlob(long objectId, String contentType, boolean encrypted, BlobProperties properties,
			InputStream content, boolean multipartUploadStart, Instant expiration, boolean publicId);

	/**
	 * Writes the stream's bytes from the given position on; the blob ends where they end.
	 */
	void writeBlobContent(BlobId blob, long beginPos, long fileSize, InputStream content);

	/**
	 * Completes a multipart upload.
	 */
	void deleteBlob(BlobId blob);

	/**
	 * Cancels a multipart upload: the blob is gone.
	 */
	void restoreBlob(BlobId blob);

	/**
	 * Resets the expiration date: the blob no longer expires.
	 */
	void purgeBlob(BlobId blob);

	final class BlobId {

		private final UUID id;

		public BlobId(UUID id) {
			this.id = id;
		}

		public static BlobId decode(String value) {
			try {
				return new BlobId(UUID.fromString(value));
			} catch (IllegalArgumentException e) {
				throw new BlobIdDecodeException(value, e);
			}
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof BlobId && ((BlobId) other).id.equals(id);
		}

		@Override
		public int hashCode() {
			return id.hashCode();
		}

		@Override
		public String toString() {
			return id.toString();
		}
	}
}
