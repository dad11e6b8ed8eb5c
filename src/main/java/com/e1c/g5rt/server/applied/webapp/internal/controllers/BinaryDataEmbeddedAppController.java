/*
 * Serves the same binary data operations as BinaryDataController for embedded applications,
 * mounted at /{app}/sys/binary. Each handler calls the same inherited BlobResponseController
 * method with the same argument order, so a change to one of those signatures touches both
 * controllers. GET and HEAD run on the inherited scheduler, while creation, part upload,
 * completion, cancellation and expiration reset return the base method's Mono unchanged.
 */
package com.e1c.g5rt.server.applied.webapp.internal.controllers;

import java.util.List;
import java.util.Objects;

import org.springframework.http.MediaType;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.WebSession;

import com.e1c.g5rt.server.applied.webapp.internal.AbstractHttpApplication;

import reactor.core.publisher.Mono;

/**
 * REST-контроллер доступа к двоичным данным внутреннего приложения.
 */
@RestController("Embedded.BinaryDataEmbeddedAppController")
public class BinaryDataEmbeddedAppController extends BlobResponseController
{

    /**
     * These are the same routes without the /applications prefix. Every endpoint resolves the
     * app with getRunningApplication. File-Name is a request header here, not a query parameter.
     */
    @RequestMapping(value = "/{app}/sys/binary/{objectId}", method = RequestMethod.GET)
    public Mono<Void> downloadBinary(ServerHttpRequest request, ServerHttpResponse response, WebSession session,
            @PathVariable("app") String app,
            @PathVariable("objectId") String objectId,
            @RequestHeader(value = "Authorization", required = false) List<String> authorization,
            @RequestHeader(value = "File-Name", required = false) String fileName)
    {
        // Application resolution happens at invocation, before subscription, so its failure is
        // thrown directly. subscribeOn moves only the subscription onto scheduler, and this
        // handler alone reduces the Authorization list with firstValue before passing it on.
        return serveBlob(objectId, request, response, session, getRunningApplication(app),
                firstValue(authorization), fileName).subscribeOn(scheduler);
    }

    @RequestMapping(value = "/{app}/sys/binary/{objectId}", method = RequestMethod.HEAD)
    public Mono<Void> headBinary(ServerHttpRequest request, ServerHttpResponse response, WebSession session,
            @PathVariable("app") String app,
            @PathVariable("objectId") String objectId,
            @RequestHeader(value = "Authorization", required = false) List<String> authorization)
    {

        // Looked up eagerly, outside the callable, so a missing application fails the request at
        // once instead of on the scheduler.
        AbstractHttpApplication application = getRunningApplication(app);

        // headBlob runs lazily on scheduler once subscribed; then() discards its result, leaving
        // just a completion or error signal.
        return Mono.fromCallable(() -> headBlob(request, response, session, application, objectId, authorization))
                .subscribeOn(scheduler).then();
    }

    @RequestMapping(value = "/{app}/sys/binary", method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_VALUE)
    public Mono<CreateBlobResponse> createBinary(ServerHttpRequest request, WebSession session,
        @PathVariable("app") String app,
        @RequestHeader("Content-Length") long contentLength,
        @RequestHeader("Content-Type") MediaType contentType,
        @RequestHeader(value = "Authorization", required = false) List<String> authorization,
        @RequestHeader(value = "Multipart-Upload-Start", required = false) String multipartUploadStart,
        @RequestHeader(value = "Create-Public-Id", required = false) String createPublicId,
        @RequestHeader(value = "Expiration-Date", required = false) String expirationDate,
        @RequestHeader(value = "Binary-Data-Code", required = false) String binaryDataCode)
    {
        // Only the exact string True turns on multipart start or public id creation; "true" or a
        // missing header both mean false. A request without Content-Length or Content-Type is
        // rejected by Spring before reaching here, since both headers are required.
        return createBlob(request, session, getRunningApplication(app), contentLength,
                contentType, authorization, Objects.equals(multipartUploadStart, "True"),
                Objects.equals(createPublicId, "True"), expirationDate, binaryDataCode);
    }

    @RequestMapping(value = "/{app}/sys/binary/{objectId}/parts/{partNumber}",
        method = RequestMethod.PUT)
    public Mono<Void> uploadPart(ServerHttpRequest request,
        WebSession session,
        @PathVariable("app") String app,
        @PathVariable("objectId") String objectId,
        @PathVariable("partNumber") long partNumber,
        @RequestHeader("Content-Length") long contentLength,
        @RequestHeader(value = "Authorization", required = false) List<String> authorization)
    {
        // A part number that is not a valid long fails path conversion before this method runs;
        // the Mono from uploadBlobPart is returned without a scheduler.
        return uploadBlobPart(request, session, getRunningApplication(app),
                objectId, partNumber, contentLength, authorization);
    }

    @RequestMapping(value = "/{app}/sys/binary/{objectId}/multipart-upload-complete",
        method = RequestMethod.POST)
    public Mono<Void> completeMultipartUpload(ServerHttpRequest request,
        WebSession session,
        @PathVariable("app") String app,
        @PathVariable("objectId") String objectId,
        @RequestHeader(value = "Authorization", required = false) List<String> authorization)
    {
        // The whole Authorization header list is forwarded unchanged, as in every handler except
        // download.
        return completeBlobUpload(request, session, getRunningApplication(app), objectId, authorization);
    }

    @RequestMapping(value = "/{app}/sys/binary/{objectId}/multipart-upload-cancel",
        method = RequestMethod.POST)
    public Mono<Void> cancelMultipartUpload(ServerHttpRequest request,
        WebSession session,
        @PathVariable("app") String app,
        @PathVariable("objectId") String objectId,
        @RequestHeader(value = "Authorization", required = false) List<String> authorization)
    {
        // Cancellation takes the same inputs as completion and differs only in the base method it
        // calls.
        return cancelBlobUpload(request, session, getRunningApplication(app), objectId, authorization);
    }

    @RequestMapping(value = "/{app}/sys/binary/{objectId}/reset-expiration-date",
        method = RequestMethod.POST)
    public Mono<Void> resetExpirationDate(ServerHttpRequest request,
        WebSession session,
        @PathVariable("app") String app,
        @PathVariable("objectId") String objectId,
        @RequestHeader(value = "Authorization", required = false) List<String> authorization)
    {
        // Only the object id identifies what to reset; no new date is read from the request.
        return resetBlobExpiration(request, session, getRunningApplication(app), objectId, authorization);
    }

}
