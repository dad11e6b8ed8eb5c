// Stand-in for the host's type com.e1c.g5rt.appengine.application.server.rapi.entry.ProjectInfo.
package com.e1c.g5rt.appengine.application.server.rapi.entry;

import java.util.List;
import java.util.UUID;

/**
 * The project an application runs.
 */
public final class ProjectInfo {

	private final UUID id;
	private final String version;
	private final String metadataVersion;
	private final String presentation;
	private final String developerPresentation;
	private final String hash;
	private final List<String> languages;
	private final String defaultLanguage;

	public ProjectInfo(UUID id, String version, String metadataVersion, String presentation,
			String developerPresentation, String hash, List<String> languages, String defaultLanguage) {
		this.id = id;
		this.version = version;
		this.metadataVersion = metadataVersion;
		this.presentation = presentation;
		this.developerPresentation = developerPresentation;
		this.hash = hash;
		this.languages = languages;
		this.defaultLanguage = defaultLanguage;
	}

	public UUID getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	public String getMetadataVersion() {
		return metadataVersion;
	}

	public String getPresentation() {
		return presentation;
	}

	public String getDeveloperPresentation() {
		return developerPresentation;
	}

	public String getHash() {
		return hash;
	}

	public List<String> getLanguages() {
		return languages;
	}

	public String getDefaultLanguage() {
		return defaultLanguage;
	}
}
