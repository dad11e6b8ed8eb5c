// Stand-in for the host's module com.e1c.g5rt.server.webflux.support.
module com.e1c.g5rt.server.webflux.support {
	requires transitive com.e1c.g5i18n;
	requires transitive com.e1c.chassis.gears;
	requires transitive spring.web;
	requires transitive spring.core;

	exports com.e1c.g5rt.server.webflux.support.failures.exceptions;
	exports com.e1c.g5rt.server.webflux.support.failures.mapping;
	exports com.e1c.g5rt.server.webflux.support.proxy;
	exports com.e1c.g5rt.server.webflux.support.streams;
}
