// Stand-in for the host's type com.e1c.g5.i18n.G5I18nSupplierTemplate.
package com.e1c.g5.i18n;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

/**
 * Computes a value in the locales of a request.
 */
public final class G5I18nSupplierTemplate {

	private G5I18nSupplierTemplate() {
	}

	public static <T> T executeWithLocale(List<Locale> locales, Supplier<T> supplier) {
		return supplier.get();
	}
}
