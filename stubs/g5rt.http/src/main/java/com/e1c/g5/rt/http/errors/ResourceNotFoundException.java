// Stand-in for the host's type com.e1c.g5.rt.http.errors.ResourceNotFoundException.
package com.e1c.g5.rt.http.errors;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

public class ResourceNotFoundException extends ResponseStatusException {

	private static final long serialVersionUID = 1L;

	public ResourceNotFoundException() {
		super(HttpStatus.NOT_FOUND);
	}
}
