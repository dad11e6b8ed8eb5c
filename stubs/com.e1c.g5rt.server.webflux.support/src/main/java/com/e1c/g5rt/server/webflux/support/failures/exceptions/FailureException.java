// Stand-in for the host's type com.e1c.g5rt.server.webflux.support.failures.exceptions.FailureException.
package com.e1c.g5rt.server.webflux.support.failures.exceptions;

import com.e1c.g5.i18n.ILocalizedStringSupplier;
import com.e1c.g5rt.server.webflux.support.failures.mapping.FailureCodes;

import org.springframework.web.server.ResponseStatusException;

/**
 * Answers with the status of its failure code.
 */
public class FailureException extends ResponseStatusException {

	private static final long serialVersionUID = 1L;

	public FailureException(FailureCodes code, ILocalizedStringSupplier message) {
		super(code.getStatus(), message.get());
	}
}
