// Stand-in for the host's type com.e1c.g5rt.appengine.core.variant.shared.AppContextScope.
package com.e1c.g5rt.appengine.core.variant.shared;

import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.utils.common.Closeable;

/**
 * A scope in which the given application is the current one of the thread.
 */
public final class AppContextScope implements Closeable {

	private final Closeable binding;

	private AppContextScope(Closeable binding) {
		this.binding = binding;
	}

	public static AppContextScope open(G5ApplicationId applicationId) {
		return new AppContextScope(ThreadContexts.bindApplication(applicationId));
	}

	@Override
	public void close() {
		binding.close();
	}
}
