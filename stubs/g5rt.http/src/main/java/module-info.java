// Stand-in for the host's module g5rt.http.
module g5rt.http {
	requires transitive spring.web;

	exports com.e1c.g5.rt.http.errors;
}
