// Stand-in for the host's type com.e1c.g5rt.appengine.core.variant.shared.ThreadContexts.
package com.e1c.g5rt.appengine.core.variant.shared;

import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.utils.common.Closeable;

/**
 * Binds the current application and context id to the calling thread; closing a binding restores
 * the previous value.
 */
public final class ThreadContexts {

	private static final ThreadLocal<G5ApplicationId> APPLICATION = new ThreadLocal<>();
	private static final ThreadLocal<String> CONTEXT = new ThreadLocal<>();

	private ThreadContexts() {
	}

	public static Closeable bindApplication(G5ApplicationId applicationId) {
		return bind(APPLICATION, applicationId);
	}

	public static Closeable bindContext(String contextId) {
		return bind(CONTEXT, contextId);
	}

	private static <T> Closeable bind(ThreadLocal<T> holder, T value) {
		T previous = holder.get();
		holder.set(value);
		return () -> holder.set(previous);
	}
}
