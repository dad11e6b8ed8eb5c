// Stand-in for the host's type com.e1c.g5rt.server.appengine.context.ContextKind.
package com.e1c.g5rt.server.appengine.context;

public enum ContextKind {
	WEB
}
