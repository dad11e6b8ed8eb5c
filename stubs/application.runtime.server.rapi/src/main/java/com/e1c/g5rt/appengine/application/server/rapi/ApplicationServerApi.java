// Stand-in for the host's type com.e1c.g5rt.appengine.application.server.rapi.ApplicationServerApi.
package com.e1c.g5rt.appengine.application.server.rapi;

import com.e1c.g5.runtime.core.context.rapi.ExecutionContext;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;
import com.e1c.g5rt.blobstorage.api.BlobContentLoadException;
import com.e1c.g5rt.blobstorage.api.BlobProperties;
import com.e1c.g5rt.blobstorage.api.IBlob;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.jcip.annotations.GuardedBy;

import org.threeten.bp.Instant;

/**
 * The runtime's services to the server; here, an in-memory blob store per application.
 */
public class ApplicationServerApi {

	private final String contentBaseUrl;
	private final Map<G5ApplicationId, Map<BlobApi.BlobId, StoredBlob>> stores = new ConcurrentHashMap<>();

	/**
	 * @param contentBaseUrl where the store serves content itself, or null when it does not
	 */
	public ApplicationServerApi(String contentBaseUrl) {
		this.contentBaseUrl = contentBaseUrl;
	}

	public BlobApi getBlobApi(ExecutionContext context) {
		return new Store(stores.computeIfAbsent(context.getApplicationId(), id -> new ConcurrentHashMap<>()),
				context.getPrincipal());
	}

	private final class Store implements BlobApi {

		private final Map<BlobId, StoredBlob> blobs;
		private final IPrincipal principal;

		Store(Map<BlobId, StoredBlob> blobs, IPrincipal principal) {
			this.blobs = blobs;
			this.principal = principal;
		}

		@Override
		public IBlob getBlob(BlobId blob) {
			StoredBlob stored = blobs.get(blob);
			return stored == null || !stored.isReadable() ? null : stored;
		}

		@Override
		public BlobId saveBlob(long objectId, String contentType, boolean encrypted, BlobProperties properties,
				InputStream content, boolean multipartUploadStart, Instant expiration, boolean publicId) {
			BlobId id = new BlobId(UUID.randomUUID());
			StoredBlob stored = new StoredBlob(id, contentType, properties, principal, expiration,
					multipartUploadStart);
			stored.write(0, readAll(content));
			blobs.put(id, stored);
			return id;
		}

		@Override
		public void writeBlobContent(BlobId blob, long beginPos, long fileSize, InputStream content) {
			require(blob).write(Math.toIntExact(beginPos), readAll(content));
		}

		@Override
		public void deleteBlob(BlobId blob) {
			require(blob).completeUpload();
		}

		@Override
		public void restoreBlob(BlobId blob) {
			if (blobs.remove(blob) == null) {
				throw new BlobContentLoadException("No binary data " + blob);
			}
		}

		@Override
		public void purgeBlob(BlobId blob) {
			require(blob).resetExpiration();
		}

		private StoredBlob require(BlobId blob) {
			StoredBlob stored = blobs.get(blob);
			if (stored == null) {
				throw new BlobContentLoadException("No binary data " + blob);
			}
			return stored;
		}
	}

	private static byte[] readAll(InputStream content) {
		try (content) {
			return content.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private final class StoredBlob implements IBlob {

		private final BlobApi.BlobId id;
		private final String contentType;
		private final BlobProperties properties;
		private final IPrincipal owner;
		@GuardedBy("this")
		private Instant expiration;
		@GuardedBy("this")
		private boolean uploading;
		@GuardedBy("this")
		private byte[] content = new byte[0];

		StoredBlob(BlobApi.BlobId id, String contentType, BlobProperties properties, IPrincipal owner,
				Instant expiration, boolean uploading) {
			this.id = id;
			this.contentType = contentType;
			this.properties = properties;
			this.owner = owner;
			this.expiration = expiration;
			this.uploading = uploading;
		}

		synchronized boolean isReadable() {
			return !uploading && (expiration == null || Instant.now().isBefore(expiration));
		}

		synchronized void write(int position, byte[] part) {
			if (content.length < position + part.length) {
				content = Arrays.copyOf(content, position + part.length);
			}
			System.arraycopy(part, 0, content, position, part.length);
		}

		synchronized void completeUpload() {
			uploading = false;
		}

		synchronized void resetExpiration() {
			expiration = null;
		}

		@Override
		public String contentType() {
			return contentType;
		}

		@Override
		public synchronized long contentLength() {
			return content.length;
		}

		@Override
		public synchronized InputStream readContent() {
			return new ByteArrayInputStream(content);
		}

		@Override
		public synchronized InputStream readContentRange(long start, long end) {
			return new ByteArrayInputStream(content, Math.toIntExact(start), Math.toIntExact(end - start + 1));
		}

		@Override
		public String getContentUrl(String fileName) {
			if (contentBaseUrl == null) {
				return null;
			}
			String url = contentBaseUrl + "/" + id;
			return fileName == null ? url : url + "?name=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8);
		}

		@Override
		public String toString() {
			return id + " of " + owner + (properties == null ? "" : " code " + properties.getCode());
		}
	}
}
