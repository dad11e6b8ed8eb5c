// Stand-in for the host's module com.e1c.g5rt.server.appmanager.system.
module com.e1c.g5rt.server.appmanager.system {
	requires transitive com.e1c.g5rt.server.auth.oidc;
	requires transitive com.e1c.g5rt.app.manager.lifecycle.spi;
	requires transitive com.e1c.g5rt.server.appmanager.app.api;

	exports com.e1c.g5rt.server.appmanager.system;
}
