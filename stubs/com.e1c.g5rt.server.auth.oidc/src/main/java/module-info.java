// Stand-in for the host's module com.e1c.g5rt.server.auth.oidc.
module com.e1c.g5rt.server.auth.oidc {
	requires transitive com.e1c.g5rt.appengine.core.variant.shared;
	requires transitive spring.web;
	requires transitive spring.core;

	exports com.e1c.g5rt.server.auth.oidc;
	exports com.e1c.g5rt.server.auth.oidc.client;
	exports com.e1c.g5rt.server.auth.oidc.state;
}
