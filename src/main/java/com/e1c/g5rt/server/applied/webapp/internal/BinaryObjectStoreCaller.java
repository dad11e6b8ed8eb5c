/*
 * Carries out blob operations for a web application on behalf of a principal by delegating to the
 * application server's blob API. Each public method first builds a new execution context from the
 * application's contexts and settings and gets a BlobApi for it, then forwards its own arguments
 * unchanged. No API object or context is kept between calls.
 */
package com.e1c.g5rt.server.applied.webapp.internal;

import com.e1c.g5.runtime.core.context.rapi.ExecutionContext;
import com.e1c.g5rt.appengine.application.server.rapi.ApplicationServerApi;
import com.e1c.g5rt.appengine.application.server.rapi.BlobApi;
import com.e1c.g5rt.appengine.application.server.rapi.BlobApi.BlobId;
import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;
import com.e1c.g5rt.blobstorage.api.BlobProperties;
import com.e1c.g5rt.blobstorage.api.IBlob;
import com.e1c.g5rt.server.appengine.context.AppContextFactory;

import java.io.InputStream;
import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.threeten.bp.Instant;

@Component("Applied.BinaryObjectStoreCaller")
class BinaryObjectStoreCaller implements BlobOperations {

	/**
	 * Injected by field, so Spring must reach this package reflectively, which module-info opens
	 * to it.
	 */
	@Autowired
	private ApplicationServerApi applicationServerApi;

	@Autowired
	private AppContextFactory appContextFactory;

	@Override
	public IBlob getBlob(AbstractHttpApplication application, IPrincipal principal, BlobId blob) {
		return createBlobApi(application, principal).getBlob(blob);
	}

	@Override
	public BlobId saveBlob(AbstractHttpApplication application, IPrincipal principal, long objectId, String contentType,
			boolean encrypted, BlobProperties props, InputStream inputStream, boolean wholeRead, Instant time,
			boolean temporary) {
		// The time argument is the caller's org.threeten.bp Instant and is separate from the
		// wall-clock time stamped on the execution context.
		return createBlobApi(application, principal).saveBlob(objectId, contentType, encrypted, props,
				inputStream, wholeRead, time, temporary);
	}

	@Override
	public void writeBlobContent(AbstractHttpApplication application, IPrincipal principal, BlobId blob, long beginPos,
			long fileSize, InputStream inputStream) {
		createBlobApi(application, principal).writeBlobContent(blob, beginPos, fileSize, inputStream);
	}

	@Override
	public void deleteBlob(AbstractHttpApplication application, IPrincipal principal, BlobId blob) {
		createBlobApi(application, principal).deleteBlob(blob);
	}

	@Override
	public void restoreBlob(AbstractHttpApplication application, IPrincipal principal, BlobId blob) {
		createBlobApi(application, principal).restoreBlob(blob);
	}

	@Override
	public void purgeBlob(AbstractHttpApplication application, IPrincipal principal, BlobId blob) {
		createBlobApi(application, principal).purgeBlob(blob);
	}

	/**
	 * The context is stamped with the current time and takes its time zone, default locale and
	 * development mode from the application settings, with an empty list for its collection
	 * argument.
	 */
	private BlobApi createBlobApi(AbstractHttpApplication application, IPrincipal principal) {
		ExecutionContext executionContext = appContextFactory.createExecutionContext(application.getSessionContext(),
				appContextFactory.getServerContext(),
				java.time.Instant.now(),
				application.getContext(),
				principal,
				null,
				application.getSettings().timeZone(),
				application.getSettings().defaultLocale(),
				Collections.emptyList(),
				application.getSettings().isDevelopmentMode());
		return applicationServerApi.getBlobApi(executionContext);
	}
}
