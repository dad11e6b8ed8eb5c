// Stand-in for the host's type com.e1c.g5.runtime.core.context.rapi.ApplicationContext.
package com.e1c.g5.runtime.core.context.rapi;

import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

import java.util.List;
import java.util.Locale;

/**
 * The data area of an application.
 */
public interface ApplicationContext {

	G5ApplicationId getApplicationId();

	List<Locale> getLocales();
}
