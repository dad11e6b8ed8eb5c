// Stand-in for the host's type com.e1c.g5rt.server.webflux.support.proxy.RequestProxyResolver.
package com.e1c.g5rt.server.webflux.support.proxy;

import java.net.URI;

import org.springframework.http.server.reactive.ServerHttpRequest;

/**
 * Resolves the external address and base path of requests to embedded applications, /{app}.
 */
public class RequestProxyResolver {

	public URI getExternalUri(ServerHttpRequest request) {
		return ProxyPaths.origin(request);
	}

	public String getBasePath(ServerHttpRequest request) {
		return ProxyPaths.appRoot(request, 1);
	}
}
