// Stand-in for the host's type com.e1c.g5rt.server.auth.oidc.OidcGrantType.
package com.e1c.g5rt.server.auth.oidc;

public enum OidcGrantType {
	AUTHORIZATION_CODE,
	PASSWORD
}
