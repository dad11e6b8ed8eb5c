// Stand-in for the host's module com.e1c.g5rt.appengine.core.http.espi.
module com.e1c.g5rt.appengine.core.http.espi {
	exports com.e1c.g5rt.appengine.core.http.espi;
}
