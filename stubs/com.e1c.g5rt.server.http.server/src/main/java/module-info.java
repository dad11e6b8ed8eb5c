// Stand-in for the host's module com.e1c.g5rt.server.http.server.
module com.e1c.g5rt.server.http.server {
	requires transitive spring.context;

	exports com.e1c.g5rt.server.http.server.webapps;
}
