// Stand-in for the host server's own routes: the application manager's and the sign-in service's.
package com.e1c.g5rt.stubs.host;

import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.server.appmanager.system.AppManagerService;
import com.e1c.g5rt.server.auth.oidc.AuthError;
import com.e1c.g5rt.server.authmanager.system.AuthManagerService;
import com.e1c.g5rt.server.authmanager.system.customization.CustomizationData;

import java.net.URI;
import java.util.NoSuchElementException;
import java.util.function.BiConsumer;

import org.springframework.http.HttpStatus;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.RouterFunctions;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.publisher.Mono;

/**
 * /manager: start, stop, republish and delete applications. /auth: the sign-in service's init,
 * OIDC authorization (the user named by login_hint is signed in, no password asked) and logout.
 */
final class HostRoutes {

	private HostRoutes() {
	}

	static RouterFunction<ServerResponse> create(AppManagerService manager, AuthManagerService auth) {
		return RouterFunctions.route()
				.POST("/manager/applications/{id}/start", r -> manage(r, (m, id) -> m.start(id), manager))
				.POST("/manager/applications/{id}/stop", r -> manage(r, (m, id) -> m.stop(id), manager))
				.POST("/manager/applications/{id}/publication-uri", r -> manage(r,
						(m, id) -> m.changePublicationUri(id, r.queryParam("uri").orElseThrow()), manager))
				.DELETE("/manager/applications/{id}", r -> manage(r, AppManagerService::delete, manager))
				.POST("/auth/init", r -> r.bodyToMono(CustomizationData.class)
						.flatMap(data -> ServerResponse.ok().bodyValue(auth.customize(data))))
				.GET("/auth/oidc", r -> authorize(r, auth))
				.GET("/auth/logout", r -> ServerResponse.status(HttpStatus.FOUND)
						.location(URI.create(r.queryParam("post_logout_redirect_uri").orElse("/")))
						.build())
				.build();
	}

	private static Mono<ServerResponse> manage(ServerRequest request,
			BiConsumer<AppManagerService, G5ApplicationId> change, AppManagerService manager) {
		try {
			change.accept(manager, new G5ApplicationId(request.pathVariable("id")));
			return ServerResponse.noContent().build();
		} catch (NoSuchElementException e) {
			return ServerResponse.notFound().build();
		}
	}

	private static Mono<ServerResponse> authorize(ServerRequest request, AuthManagerService auth) {
		try {
			URI redirectUri = URI.create(request.queryParam("redirect_uri").orElseThrow());
			String code = auth.authorize(request.queryParam("app_token").orElse(null),
					request.queryParam("client_id").orElse(null), redirectUri,
					request.queryParam("nonce").orElse(null), request.queryParam("login_hint").orElse(null));
			URI callback = UriComponentsBuilder.fromUri(redirectUri)
					.queryParam("code", "{code}")
					.queryParam("state", "{state}")
					.build(code, request.queryParam("state").orElse(""));
			return ServerResponse.status(HttpStatus.FOUND).location(callback).build();
		} catch (AuthError | NoSuchElementException | IllegalArgumentException e) {
			return ServerResponse.badRequest().bodyValue(String.valueOf(e.getMessage()));
		}
	}
}
