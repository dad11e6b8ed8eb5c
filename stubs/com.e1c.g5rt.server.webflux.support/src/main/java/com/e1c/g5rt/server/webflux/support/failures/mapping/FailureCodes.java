// Stand-in for the host's type com.e1c.g5rt.server.webflux.support.failures.mapping.FailureCodes.
package com.e1c.g5rt.server.webflux.support.failures.mapping;

import org.springframework.http.HttpStatus;

public enum FailureCodes {

	NOT_FOUND(HttpStatus.NOT_FOUND);

	private final HttpStatus status;

	FailureCodes(HttpStatus status) {
		this.status = status;
	}

	public HttpStatus getStatus() {
		return status;
	}
}
