// Stand-in for the host's type com.e1c.g5rt.appengine.core.http.espi.HttpRequestData.
package com.e1c.g5rt.appengine.core.http.espi;

/**
 * An HTTP request as the runtime receives it.
 */
public record HttpRequestData(String method, String path, byte[] body) {
}
