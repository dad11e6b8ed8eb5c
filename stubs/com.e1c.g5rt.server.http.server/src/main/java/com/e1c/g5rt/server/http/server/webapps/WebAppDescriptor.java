// Stand-in for the host's type com.e1c.g5rt.server.http.server.webapps.WebAppDescriptor.
package com.e1c.g5rt.server.http.server.webapps;

/**
 * How the HTTP server serves a web application: its name, path segment, session cookie and the
 * session attribute holding the principal.
 */
public final class WebAppDescriptor {

	private final String name;
	private final String pathSegment;
	private final String sessionName;
	private final String principalAttribute;

	private WebAppDescriptor(Builder builder) {
		this.name = builder.name;
		this.pathSegment = builder.pathSegment;
		this.sessionName = builder.sessionName;
		this.principalAttribute = builder.principalAttribute;
	}

	public static Builder builder(String name) {
		return new Builder(name);
	}

	public String getName() {
		return name;
	}

	public String getPathSegment() {
		return pathSegment;
	}

	public String getSessionName() {
		return sessionName;
	}

	public String getPrincipalAttribute() {
		return principalAttribute;
	}

	public static final class Builder {

		private final String name;
		private String pathSegment;
		private String sessionName;
		private String principalAttribute;

		private Builder(String name) {
			this.name = name;
		}

		public Builder pathSegment(String pathSegment) {
			this.pathSegment = pathSegment;
			return this;
		}

		public Builder sessionName(String sessionName) {
			this.sessionName = sessionName;
			return this;
		}

		public Builder principalAttribute(String principalAttribute) {
			this.principalAttribute = principalAttribute;
			return this;
		}

		public WebAppDescriptor build() {
			return new WebAppDescriptor(this);
		}
	}
}
