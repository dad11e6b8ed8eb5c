// Stand-in for the host's type com.e1c.g5.runtime.core.context.rapi.RapiContext.
package com.e1c.g5.runtime.core.context.rapi;

import com.e1c.g5rt.server.g5rt.http.webflux.RequestListener;

import java.util.List;

/**
 * The context of one request to the runtime.
 */
public interface RapiContext extends ExecutionContext {

	List<String> getLocales();

	/**
	 * Null when nobody waits for an answer.
	 */
	RequestListener getRequestListener();
}
