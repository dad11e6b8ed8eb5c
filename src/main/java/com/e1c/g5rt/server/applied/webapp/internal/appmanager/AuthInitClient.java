package com.e1c.g5rt.server.applied.webapp.internal.appmanager;

import com.e1c.g5rt.server.applied.webapp.WebAppInfo;
import com.e1c.g5rt.server.applied.webapp.WebAppUrlResolver;
import com.e1c.g5rt.server.authmanager.system.customization.CustomizationResponse;

import java.net.URI;

import org.springframework.http.MediaType;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.util.UriComponentsBuilder;

import reactor.core.publisher.Mono;

/**
 * An HTTP client that requests an application token from the authentication service.
 */
public final class AuthInitClient implements WebAppUrlResolver {

	private final WebClient webClient;
	private final CustomizationFactory customizationFactory;

	public AuthInitClient(WebClient webClient, CustomizationFactory customizationFactory) {
		this.webClient = webClient;
		this.customizationFactory = customizationFactory;
	}

	@Override
	public Mono<String> resolveAppPath(ServerWebExchange exchange, WebAppInfo appInfo) {
		var request = exchange.getRequest();
		return webClient.post()
				.uri(buildInitUri(request))
				.contentType(MediaType.APPLICATION_JSON)
				.bodyValue(customizationFactory.buildCustomization(appInfo))
				.retrieve()
				.bodyToMono(CustomizationResponse.class)
				.map(CustomizationResponse::getAppToken);
	}

	// TODO: we assume that service is situated on the same domain; but it's not a general case
	// The request's own URI is taken; forwarding headers, which any client can send, name no host here.
	private URI buildInitUri(ServerHttpRequest request) {
		return UriComponentsBuilder.fromUri(request.getURI())
				.replacePath("/auth/init")
				.build()
				.toUri();
	}
}
