// Stand-in for the host's module com.e1c.g5rt.server.appmanager.app.embedded.spi.
module com.e1c.g5rt.server.appmanager.app.embedded.spi {
	exports com.e1c.g5rt.server.appmanager.app.embedded.spi;
}
