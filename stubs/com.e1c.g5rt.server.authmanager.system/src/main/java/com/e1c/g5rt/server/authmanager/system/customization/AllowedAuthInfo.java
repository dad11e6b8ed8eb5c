// Stand-in for the host's type com.e1c.g5rt.server.authmanager.system.customization.AllowedAuthInfo.
package com.e1c.g5rt.server.authmanager.system.customization;

/**
 * A sign-in method an application accepts, as the sign-in service is told it.
 */
public record AllowedAuthInfo(String serviceType, String serviceId, boolean secondFactorRequired) {
}
