package com.e1c.g5rt.server.applied.webapp.internal.controllers;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.server.applied.webapp.internal.AbstractHttpApplication;
import com.e1c.g5rt.server.applied.webapp.internal.ApplicationWebApp;
import com.e1c.g5rt.server.applied.webapp.internal.EmbeddedWebApp;
import com.e1c.g5rt.server.applied.webapp.internal.IMessageList;
import com.e1c.g5rt.server.applied.webapp.internal.LocalHttpApplicationRegistry;
import com.e1c.g5rt.server.webflux.support.failures.exceptions.BlobErrorException;
import com.e1c.g5rt.server.webflux.support.failures.exceptions.InternalErrorException;
import com.e1c.g5rt.server.webflux.support.failures.exceptions.UnavailableException;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base for controllers that look up applications in the local registry by publication URI. A
 * missing or unavailable entry becomes BlobErrorException, UnavailableException or
 * InternalErrorException.
 */
public abstract class AbstractApplicationController {

    @Autowired
    protected LocalHttpApplicationRegistry applicationRegistry;

    /**
     * Проверяет присутствие записи о приложении для указанной публикации
     * <p>
     * {@link AbstractHttpApplication#getPublicationUri()} которого совпадает с указанным значением
     *
     * @param publicationUri - идентификатор публикации приложения в соответствии {@link AbstractHttpApplication#getPublicationUri()}
     * @throws BlobErrorException если подходящее приложение не зарегистрировано
     */
    protected void requireApplication(final String publicationUri) {
        // The result is discarded and only the exceptions matter.
        getAvailableApplication(publicationUri);
    }

    /**
     * Возвращает зарегистрированную запись о приложении для указанной публикации в состоянии {@link Availability#AVAILABLE}
     *
     * @param publicationUri - идентификатор публикации приложения в соответствии {@link AbstractHttpApplication#getPublicationUri()}
     * @throws BlobErrorException если подходящее приложение не зарегистрировано
     * @throws UnavailableException если подходящее приложение находится в состоянии {@link Availability#UNAVAILABLE}
     * @throws InternalErrorException если подходящее приложение имеет неизвестное состояние
     */
    @Nonnull
    protected AbstractHttpApplication getRunningApplication(final String publicationUri) {
        AbstractHttpApplication httpApplication = applicationRegistry.findByPublicationUri(publicationUri);
        // An ApplicationWebApp is reported as not found here, the same as a missing entry.
        if (httpApplication == null || httpApplication instanceof ApplicationWebApp) {
            throw new BlobErrorException(() -> IMessageList.Messages.application_not_found(publicationUri));
        } else {
            return checkStatus(publicationUri, httpApplication);
        }
    }

    /**
     * Возвращает зарегистрированную запись о приложении для указанной публикации в состоянии {@link Availability#AVAILABLE}
     *
     * @param publicationUri - идентификатор публикации приложения в соответствии {@link AbstractHttpApplication#getPublicationUri()}
     * @throws BlobErrorException если подходящее приложение не зарегистрировано
     * @throws UnavailableException если подходящее приложение находится в состоянии {@link Availability#UNAVAILABLE}
     * @throws InternalErrorException если подходящее приложение имеет неизвестное состояние
     */
    @Nonnull
    protected AbstractHttpApplication getAvailableApplication(final String publicationUri) {
        AbstractHttpApplication httpApplication = applicationRegistry.findByPublicationUri(publicationUri);
        // This mirrors getRunningApplication: an EmbeddedWebApp is reported as not found here, so
        // neither kind can be reached through both lookups.
        if (httpApplication == null || httpApplication instanceof EmbeddedWebApp) {
            throw new BlobErrorException(() -> IMessageList.Messages.application_not_found(publicationUri));
        } else {
            return checkStatus(publicationUri, httpApplication);
        }
    }

    /**
     * Any availability other than AVAILABLE or UNAVAILABLE ends in InternalErrorException, so a
     * new value fails until it is handled here.
     */
    private AbstractHttpApplication checkStatus(
        final String publicationUri,
        AbstractHttpApplication httpApplication) {

        switch (httpApplication.getAvailability()) {
            case AVAILABLE:
                return httpApplication;
            case UNAVAILABLE:
                throw new UnavailableException(() -> IMessageList.Messages.application_unavailable(publicationUri));
            default:
                throw new InternalErrorException(() -> IMessageList.Messages.application_status_unknown(publicationUri), new IllegalStateException());
        }
    }

}
