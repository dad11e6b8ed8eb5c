// Stand-in for the host's type com.e1c.g5rt.appengine.application.server.rapi.entry.EntryPoint.
package com.e1c.g5rt.appengine.application.server.rapi.entry;

/**
 * What an application opens at one base URL.
 */
public final class EntryPoint {

	private final EntryComponent component;
	private final ProjectInfo projectInfo;

	public EntryPoint(EntryComponent component, ProjectInfo projectInfo) {
		this.component = component;
		this.projectInfo = projectInfo;
	}

	public EntryComponent getComponent() {
		return component;
	}

	public ProjectInfo getProjectInfo() {
		return projectInfo;
	}
}
