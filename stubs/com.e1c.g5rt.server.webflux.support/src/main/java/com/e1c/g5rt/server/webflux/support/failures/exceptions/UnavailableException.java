// Stand-in for the host's type com.e1c.g5rt.server.webflux.support.failures.exceptions.UnavailableException.
package com.e1c.g5rt.server.webflux.support.failures.exceptions;

import com.e1c.g5.i18n.ILocalizedStringSupplier;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * Answers 503: the application does not serve now.
 */
public class UnavailableException extends ResponseStatusException {

	private static final long serialVersionUID = 1L;

	public UnavailableException(ILocalizedStringSupplier message) {
		super(HttpStatus.SERVICE_UNAVAILABLE, message.get());
	}
}
