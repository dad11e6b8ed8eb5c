// Stand-in for the host's type com.e1c.g5rt.app.manager.domain.application.ApplicationSettings.
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

/**
 * Settings of one application as the application manager keeps them.
 */
public interface ApplicationSettings {

	G5ApplicationId applicationId();

	String publicationUri();

	String displayName();

	String timeZone();

	String defaultLocale();

	boolean isDevelopmentMode();

	/**
	 * 0 means no limit.
	 */
	long maxDataUploadSizeKb();

	boolean anonymousUserDataUploadEnabled();

	AuthSettings auth();
}
