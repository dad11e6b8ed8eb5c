// Stand-in for the host's type com.e1c.g5.i18n.LocalizableFactory.
package com.e1c.g5.i18n;

import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.Locale;

/**
 * Makes implementations of {@link Localizable} interfaces: each method formats its
 * {@link RuString} text with its arguments.
 */
public final class LocalizableFactory {

	private LocalizableFactory() {
	}

	public static <T> T create(Class<T> type) {
		Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(self, method, args) -> {
					if (method.getDeclaringClass() == Object.class) {
						switch (method.getName()) {
						case "equals":
							return self == args[0];
						case "hashCode":
							return System.identityHashCode(self);
						default:
							return type.getName();
						}
					}
					RuString text = method.getAnnotation(RuString.class);
					if (text == null) {
						throw new IllegalStateException("No text for " + method);
					}
					return new MessageFormat(text.value(), Locale.ROOT).format(args == null ? new Object[0] : args);
				});
		return type.cast(proxy);
	}
}
