// Stand-in for the host's type com.e1c.g5.i18n.ILocalizedStringSupplier.
package com.e1c.g5.i18n;

import java.util.function.Supplier;

/**
 * Gives a localized text when it is needed.
 */
@FunctionalInterface
public interface ILocalizedStringSupplier extends Supplier<String> {
}
