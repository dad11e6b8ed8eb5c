// Stand-in for the host's type com.e1c.g5rt.appengine.core.runtime.espi.IAppServiceProvider.
package com.e1c.g5rt.appengine.core.runtime.espi;

import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

/**
 * Gives an application's instance of a service.
 */
@FunctionalInterface
public interface IAppServiceProvider<T> {

	T get(G5ApplicationId applicationId);
}
