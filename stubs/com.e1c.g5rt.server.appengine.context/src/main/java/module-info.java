// Stand-in for the host's module com.e1c.g5rt.server.appengine.context.
module com.e1c.g5rt.server.appengine.context {
	requires transitive com.e1c.g5rt.appengine.core.context.rapi;
	requires transitive com.e1c.g5rt.app.manager.lifecycle.spi;

	exports com.e1c.g5rt.server.appengine.context;
}
