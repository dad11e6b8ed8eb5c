// Stand-in for the host's module com.e1c.g5rt.appengine.core.runtime.espi.
module com.e1c.g5rt.appengine.core.runtime.espi {
	requires transitive com.e1c.g5rt.appengine.core.variant.shared;
	requires org.slf4j;

	exports com.e1c.g5rt.appengine.core.runtime.espi;
	exports com.e1c.g5rt.eventlog.clientapi;
}
