// Stand-in for the host's module com.e1c.g5rt.blobstorage.api.
module com.e1c.g5rt.blobstorage.api {
	exports com.e1c.g5rt.blobstorage.api;
}
