// Stand-in for the host's type com.e1c.g5rt.server.g5rt.http.webflux.G5rtRequestHandler.
package com.e1c.g5rt.server.g5rt.http.webflux;

import com.e1c.g5rt.app.manager.domain.application.ApplicationSettings;
import com.e1c.g5rt.appengine.core.http.espi.HttpRequestData;

import java.util.function.Consumer;

import org.springframework.core.io.buffer.DataBufferUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebSession;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Scheduler;

/**
 * Hands an application's HTTP request to the runtime and writes the runtime's answer back.
 */
public class G5rtRequestHandler {

	private final Scheduler scheduler;

	public G5rtRequestHandler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	/**
	 * Reads the request; the runtime runs once {@link ReadRequest#process} is subscribed.
	 */
	public ReadRequest readRequest(ServerWebExchange exchange, ApplicationSettings settings, WebSession session,
			RequestContext requestContext) {
		var request = exchange.getRequest();
		Mono<HttpRequestData> data = DataBufferUtils.join(request.getBody())
				.map(buffer -> {
					byte[] bytes = new byte[buffer.readableByteCount()];
					buffer.read(bytes);
					DataBufferUtils.release(buffer);
					return bytes;
				})
				.defaultIfEmpty(new byte[0])
				.map(body -> new HttpRequestData(request.getMethodValue(), request.getPath().value(), body));
		return new ReadRequest(data, exchange.getResponse(), requestContext);
	}

	public final class ReadRequest {

		private final Mono<HttpRequestData> data;
		private final ServerHttpResponse response;
		private final RequestContext requestContext;

		private ReadRequest(Mono<HttpRequestData> data, ServerHttpResponse response, RequestContext requestContext) {
			this.data = data;
			this.response = response;
			this.requestContext = requestContext;
		}

		/**
		 * Runs the runtime's consumer on the scheduler, then writes what the request context
		 * received.
		 */
		public Mono<Void> process(Consumer<HttpRequestData> consumer) {
			return data.publishOn(scheduler)
					.doOnNext(consumer)
					.then(Mono.defer(() -> {
						response.setStatusCode(HttpStatus.valueOf(requestContext.getStatus()));
						if (requestContext.getContentType() != null) {
							response.getHeaders().setContentType(MediaType.parseMediaType(requestContext.getContentType()));
						}
						return response.writeWith(Mono.just(response.bufferFactory().wrap(requestContext.getBody())));
					}));
		}
	}
}
