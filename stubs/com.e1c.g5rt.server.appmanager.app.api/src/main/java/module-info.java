// Stand-in for the host's module com.e1c.g5rt.server.appmanager.app.api.
module com.e1c.g5rt.server.appmanager.app.api {
	requires transitive com.e1c.g5rt.app.manager.domain;

	exports com.e1c.g5rt.server.appmanager.app.api.userlist;
}
