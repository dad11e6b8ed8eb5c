// Stand-in for the host's type com.e1c.g5rt.server.appengine.context.ContextFactory.
package com.e1c.g5rt.server.appengine.context;

import com.e1c.g5.runtime.core.context.rapi.ApplicationContext;
import com.e1c.g5.runtime.core.context.rapi.RapiContext;
import com.e1c.g5.runtime.core.context.rapi.RuntimeContext;
import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;
import com.e1c.g5rt.server.g5rt.http.webflux.RequestListener;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

/**
 * Makes the contexts of requests to the runtime.
 */
public class ContextFactory {

	public String newContextId() {
		return UUID.randomUUID().toString();
	}

	public RapiContext createContext(ApplicationContext dataArea, String contextId, Instant beginTime,
			RuntimeContext dataSource, IPrincipal principal, String sessionId, String timeZone, String defaultLocale,
			List<String> locales, boolean developmentMode) {
		return createContext(dataArea, contextId, beginTime, dataSource, principal, sessionId, timeZone,
				defaultLocale, locales, developmentMode, null);
	}

	public RapiContext createContext(ApplicationContext dataArea, String contextId, Instant beginTime,
			RuntimeContext dataSource, IPrincipal principal, String sessionId, String timeZone, String defaultLocale,
			List<String> locales, boolean developmentMode, RequestListener listener) {
		return new CallContext(dataArea.getApplicationId(), contextId, principal, locales, listener);
	}
}
