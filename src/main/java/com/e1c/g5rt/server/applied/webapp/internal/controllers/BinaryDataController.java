/*
 * Exposes binary data endpoints under /applications/{app}/sys/binary: download, header-only fetch,
 * creation, upload of numbered parts, completion or cancellation of a multipart upload, and
 * expiration reset. Every handler resolves the application with getAvailableApplication and hands
 * the request, the session and the Authorization header to an inherited BlobResponseController
 * method. Only the GET and HEAD handlers move work onto the inherited scheduler; the others return
 * the base method's Mono as it is.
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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.WebSession;

import com.e1c.g5rt.server.applied.webapp.internal.AbstractHttpApplication;

import reactor.core.publisher.Mono;

/**
 * REST-контроллер доступа к двоичным данным приложения.
 */
@RestController("Applied.BinaryDataController")
public class BinaryDataController extends BlobResponseController
{

    @RequestMapping(value = "/applications/{app}/sys/binary/{objectId}", method = RequestMethod.GET)
    public Mono<Void> downloadBinary(ServerHttpRequest request, ServerHttpResponse response, WebSession session,
            @PathVariable("app") String app,
            @PathVariable("objectId") String objectId,
            @RequestHeader(value = "Authorization", required = false) List<String> authorization,
            @RequestParam(value = "File-Name", required = false) String fileName)
    {
        // getAvailableApplication runs while the handler is invoked, before any subscription, so a
        // failure there is thrown from this method rather than emitted by the Mono. subscribeOn
        // only shifts the subscription to scheduler; whatever serveBlob does before returning
        // stays on the calling thread. This is the one endpoint that passes
        // firstValue(authorization) instead of the whole header list, and File-Name comes from the
        // query string.
        return serveBlob(objectId, request, response, session, getAvailableApplication(app),
                firstValue(authorization), fileName).subscribeOn(scheduler);
    }

    @RequestMapping(value = "/applications/{app}/sys/binary/{objectId}", method = RequestMethod.HEAD)
    public Mono<Void> headBinary(ServerHttpRequest request, ServerHttpResponse response, WebSession session,
            @PathVariable("app") String app,
            @PathVariable("objectId") String objectId,
            @RequestHeader(value = "Authorization", required = false) List<String> authorization)
    {

        // Resolved outside the callable so the application lookup runs on the calling thread and
        // its failure is not deferred to subscription.
        AbstractHttpApplication application = getAvailableApplication(app);

        // fromCallable defers headBlob until subscription, subscribeOn runs it on scheduler, and
        // then() drops its return value so only completion or an error reaches the caller.
        return Mono.fromCallable(() -> headBlob(request, response, session, application, objectId, authorization))
                .subscribeOn(scheduler).then();
    }

    @RequestMapping(
        value = "/applications/{app}/sys/binary",
        method = RequestMethod.POST,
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
        // The two flags are true only for the exact text True; a header of "true" or "TRUE", or no
        // header at all, gives false. Content-Length and Content-Type are required headers, so
        // Spring rejects a request lacking either before this method runs.
        return createBlob(request, session, getAvailableApplication(app), contentLength,
                contentType, authorization, Objects.equals(multipartUploadStart, "True"),
                Objects.equals(createPublicId, "True"), expirationDate, binaryDataCode);
    }

    @RequestMapping(value = "/applications/{app}/sys/binary/{objectId}/parts/{partNumber}",
        method = RequestMethod.PUT)
    public Mono<Void> uploadPart(ServerHttpRequest request,
        WebSession session,
        @PathVariable("app") String app,
        @PathVariable("objectId") String objectId,
        @PathVariable("partNumber") long partNumber,
        @RequestHeader("Content-Length") long contentLength,
        @RequestHeader(value = "Authorization", required = false) List<String> authorization)
    {
        // partNumber is converted from the path to a long, so a non-numeric segment fails before
        // this method is called; no scheduler is applied here, unlike download and head.
        return uploadBlobPart(request, session, getAvailableApplication(app),
                objectId, partNumber, contentLength, authorization);
    }

    @RequestMapping(value = "/applications/{app}/sys/binary/{objectId}/multipart-upload-complete",
        method = RequestMethod.POST)
    public Mono<Void> completeMultipartUpload(ServerHttpRequest request,
        WebSession session,
        @PathVariable("app") String app,
        @PathVariable("objectId") String objectId,
        @RequestHeader(value = "Authorization", required = false) List<String> authorization)
    {
        // Completion, cancellation and expiration reset share one shape: application, object id
        // and the raw Authorization list go straight to the matching base method.
        return completeBlobUpload(request, session, getAvailableApplication(app), objectId, authorization);
    }

    @RequestMapping(value = "/applications/{app}/sys/binary/{objectId}/multipart-upload-cancel",
        method = RequestMethod.POST)
    public Mono<Void> cancelMultipartUpload(ServerHttpRequest request,
        WebSession session,
        @PathVariable("app") String app,
        @PathVariable("objectId") String objectId,
        @RequestHeader(value = "Authorization", required = false) List<String> authorization)
    {
        return cancelBlobUpload(request, session, getAvailableApplication(app), objectId, authorization);
    }

    @RequestMapping(value = "/applications/{app}/sys/binary/{objectId}/reset-expiration-date",
        method = RequestMethod.POST)
    public Mono<Void> resetExpirationDate(ServerHttpRequest request,
        WebSession session,
        @PathVariable("app") String app,
        @PathVariable("objectId") String objectId,
        @RequestHeader(value = "Authorization", required = false) List<String> authorization)
    {
        // Like the other POST actions here, this one reads no body or extra headers; the object id
        // in the path is the only target.
        return resetBlobExpiration(request, session, getAvailableApplication(app), objectId, authorization);
    }

}
