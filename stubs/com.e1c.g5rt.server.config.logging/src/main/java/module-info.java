// Stand-in for the host's module com.e1c.g5rt.server.config.logging.
module com.e1c.g5rt.server.config.logging {
	requires transitive com.e1c.chassis.config;
	requires transitive com.e1c.chassis.app.logging.config;

	exports com.e1c.g5rt.server.config.logging;
}
