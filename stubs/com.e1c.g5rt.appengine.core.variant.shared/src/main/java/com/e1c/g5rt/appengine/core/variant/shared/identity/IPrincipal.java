// Stand-in for the host's type com.e1c.g5rt.appengine.core.variant.shared.identity.IPrincipal.
package com.e1c.g5rt.appengine.core.variant.shared.identity;

/**
 * Whoever a request runs for.
 */
public interface IPrincipal {
}
