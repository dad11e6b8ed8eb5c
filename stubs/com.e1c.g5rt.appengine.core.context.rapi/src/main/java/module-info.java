// Stand-in for the host's module com.e1c.g5rt.appengine.core.context.rapi.
module com.e1c.g5rt.appengine.core.context.rapi {
	requires transitive com.e1c.g5rt.appengine.core.variant.shared;
	requires transitive com.e1c.g5rt.server.g5rt.http.webflux;

	exports com.e1c.g5.runtime.core.context.rapi;
}
