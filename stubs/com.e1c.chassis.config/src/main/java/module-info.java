// Stand-in for the host's module com.e1c.chassis.config.
module com.e1c.chassis.config {
	exports com.e1c.chassis.config;
}
