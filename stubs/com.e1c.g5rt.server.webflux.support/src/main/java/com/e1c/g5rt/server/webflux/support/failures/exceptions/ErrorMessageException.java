// Stand-in for the host's type com.e1c.g5rt.server.webflux.support.failures.exceptions.ErrorMessageException.
package com.e1c.g5rt.server.webflux.support.failures.exceptions;

import com.e1c.g5.i18n.ILocalizedStringSupplier;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * Answers 400 with the message.
 */
public class ErrorMessageException extends ResponseStatusException {

	private static final long serialVersionUID = 1L;

	public ErrorMessageException(ILocalizedStringSupplier message) {
		super(HttpStatus.BAD_REQUEST, message.get());
	}
}
