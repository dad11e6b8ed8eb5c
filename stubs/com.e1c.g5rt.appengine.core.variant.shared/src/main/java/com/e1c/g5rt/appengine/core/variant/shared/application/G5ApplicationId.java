// Stand-in for the host's type com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId.
package com.e1c.g5rt.appengine.core.variant.shared.application;

/**
 * Identifier of an application; its serialized form is the id itself.
 */
public record G5ApplicationId(String id) {

	public String serializeToString() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
