// Stand-in for the host's module com.e1c.g5rt.server.authmanager.system.
module com.e1c.g5rt.server.authmanager.system {
	requires transitive com.e1c.g5rt.server.auth.oidc;

	exports com.e1c.g5rt.server.authmanager.system;
	exports com.e1c.g5rt.server.authmanager.system.customization;
}
