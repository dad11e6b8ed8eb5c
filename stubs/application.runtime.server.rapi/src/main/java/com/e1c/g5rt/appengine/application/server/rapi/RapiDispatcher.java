// Stand-in for the host's type com.e1c.g5rt.appengine.application.server.rapi.RapiDispatcher.
package com.e1c.g5rt.appengine.application.server.rapi;

import com.e1c.g5.runtime.core.context.rapi.RapiContext;
import com.e1c.g5rt.appengine.application.server.rapi.entry.EntryPoint;
import com.e1c.g5rt.appengine.core.http.espi.HttpRequestData;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Hands requests to the applications' runtime. This one knows the applications' entries and
 * answers every other request with a plain text that tells what it received.
 */
public class RapiDispatcher {

	private final Map<G5ApplicationId, Map<String, EntryPoint>> entries;

	/**
	 * @param entries each application's entries by base URL; the root entry's is ""
	 */
	public RapiDispatcher(Map<G5ApplicationId, Map<String, EntryPoint>> entries) {
		this.entries = entries;
	}

	/**
	 * Null when the application has no entry at that base URL.
	 */
	public EntryPoint openEntry(String baseUrl, RapiContext context) {
		return entries.getOrDefault(context.getApplicationId(), Map.of()).get(baseUrl);
	}

	public void dispatch(RapiContext context, HttpRequestData data) {
		String answer = data.method() + " " + data.path() + "\n"
				+ "principal: " + context.getPrincipal() + "\n"
				+ "locales: " + String.join(",", context.getLocales()) + "\n";
		context.getRequestListener().respond(200, "text/plain;charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
	}
}
