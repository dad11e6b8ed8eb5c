// Stand-in for the host's type com.e1c.g5rt.server.webflux.support.failures.exceptions.InternalErrorException.
package com.e1c.g5rt.server.webflux.support.failures.exceptions;

import com.e1c.g5.i18n.ILocalizedStringSupplier;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * Answers 500.
 */
public class InternalErrorException extends ResponseStatusException {

	private static final long serialVersionUID = 1L;

	public InternalErrorException(ILocalizedStringSupplier message, Throwable cause) {
		super(HttpStatus.INTERNAL_SERVER_ERROR, message.get(), cause);
	}
}
