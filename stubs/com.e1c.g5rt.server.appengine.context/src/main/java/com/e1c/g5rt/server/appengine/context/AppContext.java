// Stand-in for the host's type com.e1c.g5rt.server.appengine.context.AppContext.
package com.e1c.g5rt.server.appengine.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An application's context of one kind, and the request contexts registered in it.
 */
public class AppContext {

	private final Map<String, Boolean> contexts = new ConcurrentHashMap<>();

	public void register(String contextId) {
		if (contexts.putIfAbsent(contextId, Boolean.FALSE) != null) {
			throw new IllegalStateException("Context " + contextId + " is registered already");
		}
	}

	public void activate(String contextId) {
		if (contexts.replace(contextId, Boolean.TRUE) == null) {
			throw new IllegalStateException("Context " + contextId + " is not registered");
		}
	}

	public void release(String contextId) {
		contexts.remove(contextId);
	}
}
