// Stand-in for the host's type com.e1c.g5rt.server.webflux.support.failures.exceptions.LocalizedErrorException.
package com.e1c.g5rt.server.webflux.support.failures.exceptions;

import com.e1c.g5.i18n.ILocalizedStringSupplier;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * Answers 400 with the message; the details of the failure are not shown.
 */
public class LocalizedErrorException extends ResponseStatusException {

	private static final long serialVersionUID = 1L;

	public LocalizedErrorException(ILocalizedStringSupplier message, Object details) {
		this(message, null, details);
	}

	public LocalizedErrorException(ILocalizedStringSupplier message, Throwable cause, Object details) {
		super(HttpStatus.BAD_REQUEST, message.get(), cause);
	}
}
