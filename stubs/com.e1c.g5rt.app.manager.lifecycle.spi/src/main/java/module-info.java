// Stand-in for the host's module com.e1c.g5rt.app.manager.lifecycle.spi.
module com.e1c.g5rt.app.manager.lifecycle.spi {
	requires transitive com.e1c.g5rt.app.manager.domain;

	exports com.e1c.g5rt.app.manager.lifecycle.spi;
}
