// Stand-in for the host's type com.e1c.g5rt.server.webflux.support.proxy.ProxyPaths.
package com.e1c.g5rt.server.webflux.support.proxy;

import java.net.URI;

import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * What the proxy services compute from a request: its external origin and the root of the
 * application it addresses.
 */
final class ProxyPaths {

	private ProxyPaths() {
	}

	/**
	 * Scheme, host and port of the request's URI.
	 */
	static URI origin(ServerHttpRequest request) {
		URI uri = request.getURI();
		return UriComponentsBuilder.newInstance().scheme(uri.getScheme()).host(uri.getHost()).port(uri.getPort())
				.build().toUri();
	}

	static String serverPath(ServerHttpRequest request) {
		return request.getPath().contextPath().value();
	}

	/**
	 * The first {@code segments} segments of the path within the server, e.g. 2 for
	 * "/applications/{app}" and 1 for "/{app}".
	 */
	static String appRoot(ServerHttpRequest request, int segments) {
		String[] parts = request.getPath().pathWithinApplication().value().split("/");
		StringBuilder root = new StringBuilder(serverPath(request));
		for (int i = 1; i <= segments && i < parts.length; i++) {
			root.append('/').append(parts[i]);
		}
		return root.toString();
	}

	/**
	 * The root followed by the parts, each one path segment or more.
	 */
	static String join(String root, String... parts) {
		StringBuilder path = new StringBuilder(root);
		for (String part : parts) {
			if (part != null && !part.isEmpty()) {
				path.append(part.startsWith("/") ? "" : "/").append(part);
			}
		}
		return path.toString();
	}
}
