// Stand-in for the host's type com.e1c.g5rt.appengine.core.variant.shared.identity.Identity.
package com.e1c.g5rt.appengine.core.variant.shared.identity;

public record Identity(String name, String accountsService) implements IIdentity {

	@Override
	public String toString() {
		return name + "@" + accountsService;
	}
}
