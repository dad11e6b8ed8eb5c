/*
 * Base for controllers that serve and accept blobs of an application. Every operation first picks
 * a principal: the auth id, then the session's "principal" attribute, then anonymous. Blob ids are
 * decoded through withBlob. Downloads either redirect to the storage's own URL or stream the
 * content in CHUNK_SIZE pieces, as a whole or as one byte range. Uploads connect the reactive
 * request body to a blocking InputStream through BlobPipe. DataBufferForwarder subscribes to the
 * body and relays signals to the pipe's subscriber, which fills a SubscriptionBuffer. Storage code
 * reads that buffer on the scheduler thread, and StreamListener waits for the subscription and
 * requests further demand.
 */
package com.e1c.g5rt.server.applied.webapp.internal.controllers;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.gears.bytesize.ByteSize;
import com.e1c.g5.rt.http.errors.ResourceNotFoundException;
import com.e1c.g5rt.appengine.application.server.rapi.BlobApi.BlobId;
import com.e1c.g5rt.appengine.application.server.rapi.BlobIdDecodeException;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.identity.BuiltinPrincipals;
import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;
import com.e1c.g5rt.blobstorage.api.BlobContentLoadException;
import com.e1c.g5rt.blobstorage.api.BlobProperties;
import com.e1c.g5rt.blobstorage.api.IBlob;
import com.e1c.g5rt.server.applied.webapp.internal.AbstractHttpApplication;
import com.e1c.g5rt.server.applied.webapp.internal.BlobOperations;
import com.e1c.g5rt.server.applied.webapp.internal.IMessageList;
import com.e1c.g5rt.server.webflux.support.failures.exceptions.BlobErrorException;
import com.e1c.g5rt.server.webflux.support.failures.exceptions.ErrorMessageException;
import com.e1c.g5rt.server.webflux.support.failures.exceptions.LocalizedErrorException;
import com.e1c.g5rt.server.webflux.support.streams.EndMarker;
import com.e1c.g5rt.server.webflux.support.streams.InputStreamChunker;
import com.e1c.g5rt.server.webflux.support.streams.StreamCallbacks;
import com.e1c.g5rt.server.webflux.support.streams.SubscriptionBuffer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import net.jcip.annotations.GuardedBy;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.http.CacheControl;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRange;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.web.server.WebSession;
import org.threeten.bp.Instant;
import org.threeten.bp.format.DateTimeFormatter;

import reactor.core.publisher.BaseSubscriber;
import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Scheduler;

/**
 * Базовый класс для http-контроллеров, отвечающих за работу с blob'ами
 */
public abstract class BlobResponseController extends AbstractApplicationController {

    private static final String IMAGE_PREFIX = "image/";

    /**
     * 1024 * 1024 * 2 = 2,097,152 bytes. An image larger than this is handled in
     * isRejectedContentType like a non-image.
     */
    private static final long MAX_INLINE_IMAGE_SIZE = 1024 * 1024 * 2;

    /**
     * Кол-во дней в течение которых браузер будет кэшировать полученные данные.
     */
    protected static final long CACHE_DAYS = 365L;

    /**
     * Used both as the read chunk size when streaming downloads and as the capacity of each upload
     * pipe's buffer.
     */
    protected static final ByteSize CHUNK_SIZE = ByteSize.fromKBytes(BigInteger.valueOf(100L));

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    protected BlobOperations blobOperations;

    @Autowired
    protected Scheduler scheduler;

    /**
     * A null or empty header list yields null, so a request without an auth id falls back to the
     * session principal in resolvePrincipal.
     */
    protected static @Nullable String firstValue(List<String> list) {
        return (list != null && !list.isEmpty()) ? list.get(0) : null;
    }

    protected G5ApplicationId getApplicationId(AbstractHttpApplication application) {
        return application.getSessionContext().getApplicationId();
    }

    /**
     * Resolves the owner, loads the blob, and then either redirects or streams the content. A
     * missing blob and unreadable content both become a BlobErrorException naming the id.
     */
    protected @Nonnull Mono<Void> serveBlob(String blobIdStr, ServerHttpRequest request, ServerHttpResponse response,
            WebSession session, AbstractHttpApplication application, @Nullable String authId,
            String attachmentContentPath) {
        logger.debug("Start processing G5 application request: {}.", request);

        IPrincipal owner = resolvePrincipal(session, application, authId);
        IBlob blob = withBlob(blobIdStr, owner,
                blobId -> blobOperations.getBlob(application, owner, blobId));
        if (blob == null) {
            throw new BlobErrorException(() -> IMessageList.Messages.blob_not_found(blobIdStr));
        }

        // Everything but small images is redirected to the storage's own content URL, when it has one
        if (isRejectedContentType(blob.contentType(), blob.contentLength())) {
            // When the storage has no content URL, this returns null and the blob is streamed from
            // this server even though it is large or not an image.
            var url = blob.getContentUrl(attachmentContentPath);
            if (url != null) {
                response.setStatusCode(HttpStatus.FOUND);
                // The redirect is cached for only 5 seconds, unlike the 365-day caching of
                // streamed content.
                response.getHeaders().add(HttpHeaders.CACHE_CONTROL, "public, max-age=5, immutable");
                response.getHeaders().add(HttpHeaders.LOCATION, url);
                return Mono.empty();
            }
        }

        // The try covers only content loading. readContent and readContentRange can throw
        // BlobContentLoadException, which is wrapped as blob_not_accessible.
        try {
            if (!request.getHeaders().containsKey(HttpHeaders.RANGE)) {
                return writeBlob(response, blob);
            } else {
                // Only the first range is honoured. A Range header that parses to an empty list is
                // served as the full content with status 200.
                var list = request.getHeaders().getRange();
                if (list.isEmpty()) {
                    return writeBlob(response, blob);
                }
                return writeBlobRange(response, blob, list.get(0));
            }
        } catch (BlobContentLoadException e) {
            throw new BlobErrorException(
                    () -> IMessageList.Messages.blob_not_accessible(blobIdStr), e);
        }
    }

    /**
     * An auth id accepted by the application's resolver takes precedence over the session. A null
     * result falls back to the session attribute, and then to the built-in anonymous principal.
     */
    protected IPrincipal resolvePrincipal(WebSession session, AbstractHttpApplication application, String authId) {
        var authentication = application.getAuthResolver().authenticate(authId);
        if (authentication != null) {
            return authentication.getPrincipal();
        }
        IPrincipal owner = session.getAttribute("principal");
        if (owner == null) {
            return BuiltinPrincipals.anonymous();
        }
        return owner;
    }

    /**
     * Opens the content stream before setting the headers, so a load failure leaves the response
     * untouched. On success the chunker owns the stream. If header setup or publisher creation
     * throws, the headers are cleared, the stream is closed, and any close error is attached as
     * suppressed before rethrowing.
     */
    protected @Nonnull Mono<Void> writeBlob(ServerHttpResponse response, IBlob blob) {
        HttpHeaders headers = response.getHeaders();

        final InputStream stream = blob.readContent();
        try {
            headers.setContentType(MediaType.valueOf(blob.contentType()));
            headers.setContentLength(blob.contentLength());
            // Private caching for CACHE_DAYS days, so shared caches do not store the content.
            headers.setCacheControl(CacheControl.maxAge(CACHE_DAYS, TimeUnit.DAYS).cachePrivate());

            // Flux.fromIterable reads the stream lazily, one CHUNK_SIZE chunk per element, only
            // once writeWith subscribes. Each chunk is wrapped into a DataBuffer by the response's
            // factory.
            Publisher<DataBuffer> publisher = Flux.fromIterable(new InputStreamChunker(stream, CHUNK_SIZE))
                    .map((v) -> response.bufferFactory().wrap(v));

            return response.writeWith(publisher);
        } catch (Exception e) {
            headers.clear();
            try {
                stream.close();
            } catch (IOException closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
    }

    /**
     * Resolves the range against the total length. For a 1000-byte blob, "bytes=100-199" gives
     * start 100 and end 199, Content-Length 100 and Content-Range "bytes 100-199/1000". The suffix
     * "bytes=-100" gives start 900 and end 999. The cleanup on failure is the same as in
     * writeBlob.
     */
    protected @Nonnull static Mono<Void> writeBlobRange(ServerHttpResponse response, IBlob blob, HttpRange range) {
        HttpHeaders headers = response.getHeaders();

        long length = blob.contentLength();
        long rangeStart = range.getRangeStart(length);
        long rangeEnd = range.getRangeEnd(length);
        final InputStream stream = blob.readContentRange(rangeStart, rangeEnd);
        try {
            response.setStatusCode(HttpStatus.PARTIAL_CONTENT);
            headers.setContentType(MediaType.valueOf(blob.contentType()));
            // The end is inclusive, hence the +1.
            headers.setContentLength(rangeEnd - rangeStart + 1);
            headers.set(HttpHeaders.CONTENT_RANGE, "bytes " + rangeStart + "-" + rangeEnd + "/" + blob.contentLength());

            Publisher<DataBuffer> publisher = Flux.fromIterable(new InputStreamChunker(stream, CHUNK_SIZE))
                    .map((v) -> response.bufferFactory().wrap(v));
            return response.writeWith(publisher);
        } catch (Exception e) {
            headers.clear();
            try {
                stream.close();
            } catch (IOException closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
    }

    /**
     * Sets only the status and headers. The empty string is the body. Accept-Ranges advertises the
     * range support that serveBlob provides. Unlike serveBlob, a missing blob yields
     * ResourceNotFoundException.
     */
    protected String headBlob(ServerHttpRequest request, ServerHttpResponse response, WebSession session,
            AbstractHttpApplication application, String blobIdStr, List<String> authIds) {
        logger.debug("Start processing G5 application request: {}.", request);

        IPrincipal owner = resolvePrincipal(session, application, firstValue(authIds));

        IBlob blob = withBlob(blobIdStr, owner,
                blobId -> blobOperations.getBlob(application, owner, blobId));
        if (blob == null) {
            throw new ResourceNotFoundException();
        }

        response.setStatusCode(HttpStatus.OK);
        response.getHeaders().setContentType(MediaType.valueOf(blob.contentType()));
        response.getHeaders().setContentLength(blob.contentLength());
        response.getHeaders().set(HttpHeaders.ACCEPT_RANGES, "bytes");

        return "";
    }

    protected Mono<CreateBlobResponse> createBlob(ServerHttpRequest request, WebSession session,
            AbstractHttpApplication application, long contentLength, MediaType mediaType,
            List<String> authIds, boolean multipartUploadStart, boolean createPublicId, @Nullable String validTill,
            @Nullable String code) {
        var settings = application.getSettings();

        // The size is compared in KB as a double. For example, 3,145,728 bytes gives 3072.0 KB,
        // which exceeds a limit of 2048 and is rejected. A limit of 0 disables the check.
        double size = contentLength / 1024.0;
        long maxSize = settings.maxDataUploadSizeKb();
        if (maxSize != 0 && Double.compare(maxSize, size) < 0) {
            throw new ErrorMessageException(
                    () -> IMessageList.Messages.uploading_data_size__0__exceeds_max__1(size, maxSize));
        }

        IPrincipal owner = resolvePrincipal(session, application, firstValue(authIds));
        if (!settings.anonymousUserDataUploadEnabled() && owner.equals(BuiltinPrincipals.anonymous())) {
            throw new LocalizedErrorException(IMessageList.Messages::authentication_required_for_data_upload,
                    authIds);
        }

        // The body is subscribed right away on the calling thread, before the returned Mono is
        // subscribed. So buffers may already fill the pipe while the save waits for the scheduler.
        var blobPipe = new BlobPipe();
        request.getBody().subscribe(new DataBufferForwarder(blobPipe));

        // saveBlob reads the pipe's blocking stream, so it is deferred with fromSupplier and moved
        // onto the scheduler with subscribeOn.
        return Mono.fromSupplier(() -> createBlobInternal(
                contentLength,
                mediaType,
                application,
                owner,
                blobPipe,
                multipartUploadStart,
                validTill,
                code,
                createPublicId)
        )
                .map(CreateBlobResponse::new)
                .subscribeOn(scheduler);
    }

    /**
     * Parses the optional expiry and code, saves the piped content, and closes the pipe's stream
     * in every case, including a parse failure. A null blob id from saveBlob surfaces as a
     * NullPointerException.
     */
    @Nonnull
    private BlobId createBlobInternal(long contentLength, MediaType mediaType, AbstractHttpApplication application,
            IPrincipal owner, BlobPipe blobPipe, boolean multipartUploadStart, @Nullable String validTill,
            @Nullable String code, boolean createPublicId) {
        try {
            Instant validInstant = null;
            if (validTill != null) {
                // validTill must be in RFC 1123 form. Otherwise the parser's
                // DateTimeParseException propagates out of the Mono.
                validInstant = DateTimeFormatter.RFC_1123_DATE_TIME.parse(validTill, Instant::from);
            }

            BlobProperties properties = null;
            // Properties are built only for a non-empty code. With a null or empty code, null
            // properties are passed.
            if (!Strings.isNullOrEmpty(code)) {
                properties = BlobProperties
                        .builder()
                        .code(code)
                        .build();
            }

            return Objects.requireNonNull(blobOperations
                    .saveBlob(
                            application,
                            owner,
                            contentLength,
                            mediaType.toString(),
                            true,
                            properties,
                            blobPipe.stream,
                            multipartUploadStart,
                            validInstant,
                            createPublicId)
            );
        } finally {
            blobPipe.stream.close();
        }
    }

    protected Mono<Void> uploadBlobPart(ServerHttpRequest request, WebSession session,
            AbstractHttpApplication application, String blobIdStr, long lengthBefore, long lengthAfter,
            List<String> authIds) {
        var settings = application.getSettings();

        // The limit is checked against lengthAfter, the end offset, not the part's own size. A
        // part from 1 MiB to 2.5 MiB counts as 2560 KB.
        double size = lengthAfter / 1024.0;
        long maxSize = settings.maxDataUploadSizeKb();
        if (maxSize != 0 && Double.compare(maxSize, size) < 0) {
            throw new ErrorMessageException(
                    () -> IMessageList.Messages.uploading_data_size__0__exceeds_max__1(size, maxSize));
        }

        IPrincipal owner = resolvePrincipal(session, application, firstValue(authIds));
        if (!settings.anonymousUserDataUploadEnabled() && owner.equals(BuiltinPrincipals.anonymous())) {
            throw new LocalizedErrorException(IMessageList.Messages::authentication_required_for_data_upload,
                    authIds);
        }

        // As in createBlob, the body is subscribed at once, and the write reads the pipe on the
        // scheduler.
        var blobPipe = new BlobPipe();
        request.getBody().subscribe(new DataBufferForwarder(blobPipe));

        return Mono.fromCallable(() -> uploadBlobPartInternal(
                blobIdStr,
                lengthBefore,
                lengthAfter,
                application,
                owner,
                blobPipe)
        )
                .subscribeOn(scheduler);
    }

    /**
     * The stream is closed even when the id fails to decode, so the body subscription is not left
     * waiting. The null result makes the fromCallable Mono complete empty.
     */
    private Void uploadBlobPartInternal(String blobIdStr, long lengthBefore, long lengthAfter,
            AbstractHttpApplication application, IPrincipal owner, BlobPipe blobPipe) {
        try {
            return withBlob(blobIdStr, owner, blobId -> {
                blobOperations.writeBlobContent(
                        application,
                        owner,
                        blobId,
                        lengthBefore,
                        lengthAfter,
                        blobPipe.stream);
                return null;
            });
        } finally {
            blobPipe.stream.close();
        }
    }

    /**
     * completeBlobUpload, cancelBlobUpload and resetBlobExpiration share the anonymous-upload check
     * and differ only in the BlobOperations call: deleteBlob, restoreBlob or purgeBlob.
     */
    protected Mono<Void> completeBlobUpload(ServerHttpRequest request, WebSession session,
            AbstractHttpApplication application, String blobIdStr, List<String> authIds) {
        var settings = application.getSettings();

        IPrincipal owner = resolvePrincipal(session, application, firstValue(authIds));
        if (!settings.anonymousUserDataUploadEnabled() && owner.equals(BuiltinPrincipals.anonymous())) {
            throw new LocalizedErrorException(IMessageList.Messages::authentication_required_for_data_upload,
                    authIds);
        }

        // No body is read here, so the only deferred work is the decode and the storage call on
        // the scheduler.
        return Mono.fromCallable(() -> completeBlobUploadInternal(
                blobIdStr,
                application,
                owner)
        )
                .subscribeOn(scheduler);
    }

    /**
     * A decode failure surfaces as an error of the returned Mono, because this runs inside
     * fromCallable.
     */
    private Void completeBlobUploadInternal(String blobIdStr, AbstractHttpApplication application, IPrincipal owner) {
        return withBlob(blobIdStr, owner, blobId -> {
            blobOperations.deleteBlob(application, owner, blobId);
            return null;
        });
    }

    protected Mono<Void> cancelBlobUpload(ServerHttpRequest request, WebSession session,
            AbstractHttpApplication application, String blobIdStr, List<String> authIds) {
        var settings = application.getSettings();

        IPrincipal owner = resolvePrincipal(session, application, firstValue(authIds));
        if (!settings.anonymousUserDataUploadEnabled() && owner.equals(BuiltinPrincipals.anonymous())) {
            throw new LocalizedErrorException(IMessageList.Messages::authentication_required_for_data_upload,
                    authIds);
        }

        return Mono.fromCallable(() -> cancelBlobUploadInternal(
                blobIdStr,
                application,
                owner)
        )
                .subscribeOn(scheduler);
    }

    private Void cancelBlobUploadInternal(String blobIdStr, AbstractHttpApplication application, IPrincipal owner) {
        return withBlob(blobIdStr, owner, blobId -> {
            blobOperations.restoreBlob(application, owner, blobId);
            return null;
        });
    }

    protected Mono<Void> resetBlobExpiration(ServerHttpRequest request, WebSession session, AbstractHttpApplication application,
            String blobIdStr, List<String> authIds) {
        var settings = application.getSettings();

        IPrincipal owner = resolvePrincipal(session, application, firstValue(authIds));
        if (!settings.anonymousUserDataUploadEnabled() && owner.equals(BuiltinPrincipals.anonymous())) {
            throw new LocalizedErrorException(IMessageList.Messages::authentication_required_for_data_upload,
                    authIds);
        }

        return Mono.fromCallable(() -> resetBlobExpirationInternal(
                blobIdStr,
                application,
                owner)
        )
                .subscribeOn(scheduler);
    }

    private Void resetBlobExpirationInternal(String blobIdStr, AbstractHttpApplication application, IPrincipal owner) {
        return withBlob(blobIdStr, owner, blobId -> {
            blobOperations.purgeBlob(application, owner, blobId);
            return null;
        });
    }

    /**
     * Decodes the id and applies operation. Only decode failures are logged and rewrapped as
     * LocalizedErrorException; exceptions from operation propagate unchanged.
     */
    private <T> T withBlob(String blobIdStr, IPrincipal owner, Function<BlobId, T> operation) {
        try {
            return operation.apply(BlobId.decode(blobIdStr));
        } catch (BlobIdDecodeException e) {
            if (logger.isInfoEnabled()) {
                logger.info("Decode blob Id " + blobIdStr + " for principal " + owner + " error", e);
            }
            throw new LocalizedErrorException(e::getLocalizedMessage, e, null);
        }
    }

    /**
     * Compares case-insensitively. "IMAGE/PNG" at 1 MB is kept inline, "image/png" at 3 MB is
     * rejected, and "application/pdf" of any size is rejected.
     */
    private boolean isRejectedContentType(String contentType, long contentLength) {
        String mediaType = contentType.toLowerCase();
        return !mediaType.startsWith(IMAGE_PREFIX) || contentLength > MAX_INLINE_IMAGE_SIZE;
    }

    /**
     * Serialized as a JSON object with a single "id" field holding the blob id's string form.
     */
    protected static final class CreateBlobResponse {

        private final BlobId blobId;

        public CreateBlobResponse(BlobId blobId) {
            this.blobId = blobId;
        }

        @JsonProperty("id")
        public String getId() {
            return blobId.toString();
        }

    }

    /**
     * Shared state between the body subscriber and the blocking reader. The lock guards the
     * canceled flag and the subscription. The latch opens once, when a subscription arrives or the
     * pipe is canceled. Until then the reader may not request data.
     */
    private static final class BlobPipe {

        private final Object lock = new Object();

        @GuardedBy("lock")
        private boolean canceled;
        /**
         * Count 1. getPendingCount returns 0 exactly when the latch has opened.
         */
        private final CountDownLatch subscribedLatch = new CountDownLatch(1);
        @GuardedBy("lock")
        private volatile Subscription subscription;
        private final Subscriber<DataBuffer> subscriber;
        private final SubscriptionBuffer stream;

        Object getLock() {
            return lock;
        }

        void awaitSubscription() throws InterruptedException {
            subscribedLatch.await();
        }

        long getPendingCount() {
            return subscribedLatch.getCount();
        }

        void signalSubscribed() {
            subscribedLatch.countDown();
        }

        private BlobPipe() {
            this.subscriber = new SubscriberCallbacks();
            // The buffer calls back into StreamListener for waiting, demand and cancellation. Its
            // capacity supplier returns CHUNK_SIZE in bytes.
            this.stream = new SubscriptionBuffer(new StreamListener(), () -> CHUNK_SIZE.toBytes().intValue());
        }

        private final class StreamListener implements StreamCallbacks {

            /**
             * Blocks until onSubscribe or cancelPipe opens the latch. A null subscription after
             * that means the pipe was canceled. An interrupt cancels the pipe, restores the
             * interrupt flag and is reported as an IOException.
             */
            @Override
            public void awaitData() throws IOException {
                try {
                    awaitSubscription();
                    if (subscription == null) {
                        throw new IOException("Data is not available");
                    }
                } catch (InterruptedException e) {
                    cancelPipe();
                    Thread.currentThread().interrupt();
                    throw new IOException(e);
                }
            }

            /**
             * Precondition: the latch must already be open. Demand n goes straight to the upstream
             * subscription. A cleared subscription or a failing request is reported as
             * IOException.
             */
            @Override
            public void requestMore(int n) throws IOException {
                if (getPendingCount() != 0) {
                    throw new IllegalStateException("Method must be called only when the source is ready.");
                }

                var s = subscription;
                if (s == null) {
                    throw new IOException("Data is not available");
                } else {
                    try {
                        s.request(n);
                    } catch (Exception e) {
                        throw new IOException("Data is not available", e);
                    }
                }
            }

            /**
             * Before subscription, this only records the cancel so that a later onSubscribe
             * cancels upstream. After subscription, it clears the subscription so that later reads
             * fail. Both paths open the latch to wake a waiting reader.
             */
            @Override
            public void cancelPipe() {
                synchronized (getLock()) {
                    var s = subscription;
                    if (s == null) {
                        canceled = true;
                    } else {
                        // let the source run to its end without further demand from the reader
                        s.request(Long.MAX_VALUE);
                        subscription = null;
                    }
                    signalSubscribed();
                }
            }

        }

        private class SubscriberCallbacks implements Subscriber<DataBuffer> {

            /**
             * Buffers requested as soon as the body is subscribed, before the reader asks for any.
             */
            private static final int PREFETCH_COUNT = 8;

            /**
             * Runs under the lock so it cannot interleave with cancelPipe. If the request fails,
             * the buffer is failed and upstream canceled. The finally opens the latch on every
             * path, including the canceled one. A second countDown at zero has no effect.
             */
            @Override
            public void onSubscribe(Subscription s) {
                synchronized (getLock()) {
                    try {
                        if (canceled) {
                            s.cancel();
                            return;
                        }
                        try {
                            subscription = s;
                            signalSubscribed();
                            subscription.request(PREFETCH_COUNT);
                        } catch (Exception e) {
                            stream.fail(e);
                            subscription.cancel();
                        }
                    } finally {
                        signalSubscribed();
                    }
                }
            }

            @Override
            public void onNext(DataBuffer value) {
                stream.write(value);
            }

            @Override
            public void onError(Throwable t) {
                stream.fail(t);
            }

            @Override
            public void onComplete() {
                // The END marker lets the reader tell normal completion from an error.
                stream.write(EndMarker.END);
            }

        }

    }

    /**
     * Relays the request body's signals to the pipe's subscriber. Overriding hookOnSubscribe
     * replaces BaseSubscriber's default unbounded request, so demand comes only from the pipe's
     * prefetch and requestMore.
     */
    private static final class DataBufferForwarder extends BaseSubscriber<DataBuffer> {

        private final BlobPipe pipe;

        private DataBufferForwarder(BlobPipe pipe) {
            this.pipe = pipe;
        }

        @Override
        protected void hookOnSubscribe(Subscription subscription) {
            pipe.subscriber.onSubscribe(subscription);
        }

        @Override
        protected void hookOnNext(DataBuffer value) {
            forwardBuffer(value);
        }

        protected void forwardBuffer(DataBuffer value) {
            pipe.subscriber.onNext(value);
        }

        @Override
        protected void hookOnComplete() {
            pipe.subscriber.onComplete();
        }

        @Override
        protected void hookOnError(Throwable throwable) {
            pipe.subscriber.onError(throwable);
        }

    }

}
