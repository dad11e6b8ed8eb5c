// Stand-in for the host's module com.e1c.g5rt.server.g5rt.http.webflux.
module com.e1c.g5rt.server.g5rt.http.webflux {
	requires transitive com.e1c.g5rt.app.manager.domain;
	requires transitive com.e1c.g5rt.appengine.core.http.espi;
	requires transitive spring.web;
	requires transitive spring.core;
	requires transitive reactor.core;

	exports com.e1c.g5rt.server.g5rt.http.webflux;
}
