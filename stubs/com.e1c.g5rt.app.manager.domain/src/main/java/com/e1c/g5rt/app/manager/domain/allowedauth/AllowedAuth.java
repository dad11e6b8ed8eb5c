// Stand-in for the host's type com.e1c.g5rt.app.manager.domain.allowedauth.AllowedAuth.
package com.e1c.g5rt.app.manager.domain.allowedauth;

/**
 * A sign-in method an application accepts.
 */
public record AllowedAuth(AuthServiceType serviceType, String serviceId, boolean isSecondFactorRequired) {
}
