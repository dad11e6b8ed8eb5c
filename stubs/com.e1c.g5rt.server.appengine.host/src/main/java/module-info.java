// Stand-in for the host's module com.e1c.g5rt.server.appengine.host.
module com.e1c.g5rt.server.appengine.host {
	exports com.e1c.g5rt.server.appengine.host;
}
