// Stand-in for the host's type com.e1c.g5rt.app.manager.domain.application.DefaultApplicationSettings.
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.g5rt.app.manager.domain.allowedauth.AllowedAuth;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

import java.util.List;

public record DefaultApplicationSettings(G5ApplicationId applicationId, String publicationUri, String displayName,
		String timeZone, String defaultLocale, boolean isDevelopmentMode, long maxDataUploadSizeKb,
		boolean anonymousUserDataUploadEnabled, AuthSettings auth, List<AllowedAuth> allowedAuths)
		implements ApplicationSettings {

	/**
	 * The same settings published under another URI.
	 */
	public DefaultApplicationSettings withPublicationUri(String publicationUri) {
		return new DefaultApplicationSettings(applicationId, publicationUri, displayName, timeZone, defaultLocale,
				isDevelopmentMode, maxDataUploadSizeKb, anonymousUserDataUploadEnabled, auth, allowedAuths);
	}
}
