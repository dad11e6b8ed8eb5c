/*
 * Works out, asynchronously, the path under which a given web application is reached for one
 * incoming request.
 */
package com.e1c.g5rt.server.applied.webapp;

import com.e1c.annotations.Nonnull;

import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

public interface WebAppUrlResolver {

	@Nonnull
	Mono<String> resolveAppPath(ServerWebExchange exchange,
			WebAppInfo app);
}
