// Stand-in for the host's type com.e1c.g5rt.server.instance.lifecycle.InstanceLifecycleLogs.
package com.e1c.g5rt.server.instance.lifecycle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InstanceLifecycleLogs {

	/**
	 * The log of the server instance's start and stop.
	 */
	public static final Logger LOG = LoggerFactory.getLogger("InstanceLifecycle");

	private InstanceLifecycleLogs() {
	}
}
