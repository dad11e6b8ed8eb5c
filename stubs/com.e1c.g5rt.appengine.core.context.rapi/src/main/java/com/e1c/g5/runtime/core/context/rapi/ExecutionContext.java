// Stand-in for the host's type com.e1c.g5.runtime.core.context.rapi.ExecutionContext.
package com.e1c.g5.runtime.core.context.rapi;

import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal;

/**
 * What one call of the runtime runs with.
 */
public interface ExecutionContext {

	G5ApplicationId getApplicationId();

	IPrincipal getPrincipal();
}
