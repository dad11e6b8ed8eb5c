// Stand-in for the host's module com.e1c.g5rt.server.instance.lifecycle.
module com.e1c.g5rt.server.instance.lifecycle {
	requires transitive org.slf4j;

	exports com.e1c.g5rt.server.instance.lifecycle;
}
