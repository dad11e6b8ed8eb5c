// Stand-in for the host's type com.e1c.g5rt.server.appengine.context.ContextRegistry.
package com.e1c.g5rt.server.appengine.context;

import com.e1c.g5rt.app.manager.lifecycle.spi.ApplicationLifecycleListener;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds a WEB context for each started application.
 */
public class ContextRegistry implements ApplicationLifecycleListener {

	private final Map<G5ApplicationId, AppContext> webContexts = new ConcurrentHashMap<>();

	/**
	 * Null when the application has no context of that kind.
	 */
	public AppContext getContext(G5ApplicationId applicationId, ContextKind kind) {
		return webContexts.get(applicationId);
	}

	@Override
	public void applicationStarted(G5ApplicationId applicationId) {
		webContexts.putIfAbsent(applicationId, new AppContext());
	}

	@Override
	public void applicationStopped(G5ApplicationId applicationId) {
		webContexts.remove(applicationId);
	}

	@Override
	public void applicationDeleted(G5ApplicationId applicationId) {
		webContexts.remove(applicationId);
	}
}
