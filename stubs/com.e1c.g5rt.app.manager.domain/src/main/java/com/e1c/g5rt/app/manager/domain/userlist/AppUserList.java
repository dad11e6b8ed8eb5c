// Stand-in for the host's type com.e1c.g5rt.app.manager.domain.userlist.AppUserList.
package com.e1c.g5rt.app.manager.domain.userlist;

import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

/**
 * A user list linked to an application.
 */
public record AppUserList(String userListId, G5ApplicationId applicationId, boolean connectOnLogin) {
}
