// Stand-in for the host's type com.e1c.g5rt.server.appengine.host.HostInfo.
package com.e1c.g5rt.server.appengine.host;

/**
 * What the server tells of itself.
 */
public class HostInfo {

	private final String version;

	public HostInfo(String version) {
		this.version = version;
	}

	public String getVersion() {
		return version;
	}
}
