// Stand-in for the host's type com.e1c.g5rt.appengine.core.variant.shared.identity.BuiltinPrincipals.
package com.e1c.g5rt.appengine.core.variant.shared.identity;

public final class BuiltinPrincipals {

	private static final IPrincipal ANONYMOUS = new Builtin("anonymous");
	private static final IPrincipal SYSTEM = new Builtin("system");

	private BuiltinPrincipals() {
	}

	public static IPrincipal anonymous() {
		return ANONYMOUS;
	}

	public static IPrincipal system() {
		return SYSTEM;
	}

	private record Builtin(String name) implements IPrincipal {

		@Override
		public String toString() {
			return name;
		}
	}
}
