// Stand-in for the host's type com.e1c.g5rt.server.webflux.support.proxy.ProxyRequestResolver.
package com.e1c.g5rt.server.webflux.support.proxy;

import java.net.URI;

import org.springframework.http.server.reactive.ServerHttpRequest;

/**
 * Resolves requests to applications under /applications/{app}.
 */
public class ProxyRequestResolver {

	private static final int ROOT_SEGMENTS = 2;

	public String getAppRoot(ServerHttpRequest request) {
		return ProxyPaths.appRoot(request, ROOT_SEGMENTS);
	}

	public URI getProxyServerUri(ServerHttpRequest request) {
		return ProxyPaths.origin(request);
	}

	public URI resolveUri(ServerHttpRequest request) {
		return ProxyPaths.origin(request);
	}

	public String resolvePath(ServerHttpRequest request, String... parts) {
		return ProxyPaths.join(getAppRoot(request), parts);
	}
}
