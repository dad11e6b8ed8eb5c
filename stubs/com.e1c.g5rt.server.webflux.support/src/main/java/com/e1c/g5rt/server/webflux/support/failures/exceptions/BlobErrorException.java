// Stand-in for the host's type com.e1c.g5rt.server.webflux.support.failures.exceptions.BlobErrorException.
package com.e1c.g5rt.server.webflux.support.failures.exceptions;

import com.e1c.g5.i18n.ILocalizedStringSupplier;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * Answers 404: what was asked for is not there.
 */
public class BlobErrorException extends ResponseStatusException {

	private static final long serialVersionUID = 1L;

	public BlobErrorException(ILocalizedStringSupplier message) {
		super(HttpStatus.NOT_FOUND, message.get());
	}

	public BlobErrorException(ILocalizedStringSupplier message, Throwable cause) {
		super(HttpStatus.NOT_FOUND, message.get(), cause);
	}
}
