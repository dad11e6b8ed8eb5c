// Stand-in for the host's type com.e1c.g5rt.server.webflux.support.proxy.ProxyPathResolver.
package com.e1c.g5rt.server.webflux.support.proxy;

import org.springframework.http.server.reactive.ServerHttpRequest;

/**
 * Builds paths under the server's root as its clients see it.
 */
public class ProxyPathResolver {

	public String buildPath(ServerHttpRequest request, String path) {
		return resolvePath(request, path);
	}

	public String resolvePath(ServerHttpRequest request, String... parts) {
		return ProxyPaths.join(ProxyPaths.serverPath(request), parts);
	}
}
