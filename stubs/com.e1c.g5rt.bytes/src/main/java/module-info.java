// Stand-in for the host's module com.e1c.g5rt.bytes.
module com.e1c.g5rt.bytes {
}
