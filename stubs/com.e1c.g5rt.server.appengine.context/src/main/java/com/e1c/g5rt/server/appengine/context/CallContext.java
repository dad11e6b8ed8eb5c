// Stand-in for the host's type com.e1c.g5rt.server.appengine.context.CallContext.
package com.e1c.g5rt.server.appengine.context;

import com.e1c.g5.runtime.core.context.rapi.RapiContext;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;
import com.e1c.g5rt.server.g5rt.http.webflux.RequestListener;

import java.util.List;

/**
 * The context of one call of the runtime.
 */
record CallContext(G5ApplicationId applicationId, String contextId, IPrincipal principal, List<String> locales,
		RequestListener listener) implements RapiContext {

	@Override
	public G5ApplicationId getApplicationId() {
		return applicationId;
	}

	@Override
	public IPrincipal getPrincipal() {
		return principal;
	}

	@Override
	public List<String> getLocales() {
		return locales;
	}

	@Override
	public RequestListener getRequestListener() {
		return listener;
	}
}
