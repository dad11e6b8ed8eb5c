// Stand-in for the host's type com.e1c.g5rt.server.webflux.support.proxy.EmbeddedProxyService.
package com.e1c.g5rt.server.webflux.support.proxy;

import java.net.URI;

import org.springframework.http.server.reactive.ServerHttpRequest;

/**
 * Resolves requests to applications embedded at the server's root, /{app}.
 */
public class EmbeddedProxyService {

	public String getAppRoot(ServerHttpRequest request) {
		return ProxyPaths.appRoot(request, 1);
	}

	public URI getProxyServerUri(ServerHttpRequest request) {
		return ProxyPaths.origin(request);
	}

	public String resolvePath(ServerHttpRequest request, String... parts) {
		return ProxyPaths.join(getAppRoot(request), parts);
	}
}
