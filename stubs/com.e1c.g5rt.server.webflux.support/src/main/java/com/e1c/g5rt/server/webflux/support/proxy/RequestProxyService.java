// Stand-in for the host's type com.e1c.g5rt.server.webflux.support.proxy.RequestProxyService.
package com.e1c.g5rt.server.webflux.support.proxy;

import org.springframework.http.server.reactive.ServerHttpRequest;

/**
 * Tells where the server stands as its clients see it.
 */
public class RequestProxyService {

	/**
	 * The path the server is published under; empty at the root.
	 */
	public String getServerPath(ServerHttpRequest request) {
		return ProxyPaths.serverPath(request);
	}
}
