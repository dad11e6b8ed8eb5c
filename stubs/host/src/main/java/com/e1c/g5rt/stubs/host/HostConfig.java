// Stand-in for the host server's configuration: the one JSON file the host stand-in reads.
package com.e1c.g5rt.stubs.host;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The applications, user lists, users, logger levels and version the host stand-in serves with.
 *
 * @param blobContentUrl where the blob store serves content itself; null when it does not
 */
public record HostConfig(String hostVersion, String blobContentUrl, Map<String, String> loggers,
		List<Application> applications, List<UserList> userLists, List<User> users) {

	public record Application(String id, String publicationUri, boolean embedded, String displayName,
			String timeZone, String defaultLocale, boolean developmentMode, long maxUploadKb,
			boolean anonymousUpload, String clientId, String clientSecret, List<AllowedAuth> allowedAuths,
			boolean started, List<Entry> entries) {
	}

	public record AllowedAuth(String serviceType, String serviceId, boolean secondFactorRequired) {
	}

	/**
	 * @param baseUrl "" for the application's root entry
	 */
	public record Entry(String baseUrl, boolean authRequired, String pathPrefix, String facadeComponent,
			Project project) {
	}

	public record Project(UUID id, String version, String metadataVersion, String presentation,
			String developerPresentation, String hash, List<String> languages, String defaultLanguage) {
	}

	/**
	 * @param accountsService the accounts service of its users' identities; "service" makes them
	 *                        the server's own accounts
	 */
	public record UserList(String id, String accountsService, List<Link> applications) {
	}

	/**
	 * A user list linked to an application; a hint list is where a login hint is looked up.
	 */
	public record Link(String application, boolean connectOnLogin, boolean hint) {
	}

	/**
	 * @param connected          the applications the user is connected to
	 * @param absentFromDirectory the user directory does not have the user
	 */
	public record User(String id, String userList, String name, String displayName, String password,
			List<String> connected, boolean loginForbidden, boolean accessByToken, String serviceType,
			String serviceId, boolean secondFactorChecked, boolean absentFromDirectory) {
	}
}
