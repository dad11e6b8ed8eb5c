// Stand-in for the host's module application.runtime.server.rapi.
module application.runtime.server.rapi {
	requires transitive com.e1c.g5rt.appengine.core.context.rapi;
	requires transitive com.e1c.g5rt.blobstorage.api;
	requires transitive org.threeten.bp;
	requires transitive jcip.annotations;

	exports com.e1c.g5rt.appengine.application.server.rapi;
	exports com.e1c.g5rt.appengine.application.server.rapi.entry;
}
