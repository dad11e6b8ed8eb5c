// Stand-in for the host's module com.e1c.g5rt.server.service.objectstore.
module com.e1c.g5rt.server.service.objectstore {
}
