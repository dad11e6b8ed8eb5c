// Stand-in for the host's type com.e1c.g5rt.appengine.core.variant.shared.identity.UserId.
package com.e1c.g5rt.appengine.core.variant.shared.identity;

public record UserId(String userId, String userListId) {
}
