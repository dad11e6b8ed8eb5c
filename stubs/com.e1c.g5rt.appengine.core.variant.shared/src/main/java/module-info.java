// Stand-in for the host's module com.e1c.g5rt.appengine.core.variant.shared.
module com.e1c.g5rt.appengine.core.variant.shared {
	exports com.e1c.annotations;
	exports com.e1c.g5rt.utils.common;
	exports com.e1c.g5rt.appengine.core.variant.shared;
	exports com.e1c.g5rt.appengine.core.variant.shared.application;
	exports com.e1c.g5rt.appengine.core.variant.shared.identity;
}
