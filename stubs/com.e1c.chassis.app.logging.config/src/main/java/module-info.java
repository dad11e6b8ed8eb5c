// Stand-in for the host's module com.e1c.chassis.app.logging.config.
module com.e1c.chassis.app.logging.config {
	exports com.e1c.chassis.app.logging.config;
}
