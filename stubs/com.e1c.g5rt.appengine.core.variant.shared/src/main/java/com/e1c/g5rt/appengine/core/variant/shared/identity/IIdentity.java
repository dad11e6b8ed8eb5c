// Stand-in for the host's type com.e1c.g5rt.appengine.core.variant.shared.identity.IIdentity.
package com.e1c.g5rt.appengine.core.variant.shared.identity;

/**
 * A name in an accounts service.
 */
public interface IIdentity {

	String name();

	String accountsService();
}
