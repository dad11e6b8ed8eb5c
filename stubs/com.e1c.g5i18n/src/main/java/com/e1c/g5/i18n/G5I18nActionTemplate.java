// Stand-in for the host's type com.e1c.g5.i18n.G5I18nActionTemplate.
package com.e1c.g5.i18n;

import java.util.List;
import java.util.Locale;

/**
 * Runs an action in the locales of a request.
 */
public final class G5I18nActionTemplate {

	private G5I18nActionTemplate() {
	}

	/**
	 * The request's locales come first, then the data area's.
	 */
	public static void executeWithLocale(List<Locale> locales, List<Locale> fallbackLocales, Runnable action) {
		action.run();
	}
}
