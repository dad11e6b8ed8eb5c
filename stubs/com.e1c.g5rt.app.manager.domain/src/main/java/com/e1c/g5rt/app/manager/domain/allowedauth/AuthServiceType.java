// Stand-in for the host's type com.e1c.g5rt.app.manager.domain.allowedauth.AuthServiceType.
package com.e1c.g5rt.app.manager.domain.allowedauth;

public enum AuthServiceType {
	PASSWORD,
	OIDC
}
