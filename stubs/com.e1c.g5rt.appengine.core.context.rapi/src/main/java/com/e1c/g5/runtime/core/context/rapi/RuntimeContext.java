// Stand-in for the host's type com.e1c.g5.runtime.core.context.rapi.RuntimeContext.
package com.e1c.g5.runtime.core.context.rapi;

import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

/**
 * The runtime side of an application: where its requests are executed.
 */
public interface RuntimeContext {

	G5ApplicationId getApplicationId();
}
