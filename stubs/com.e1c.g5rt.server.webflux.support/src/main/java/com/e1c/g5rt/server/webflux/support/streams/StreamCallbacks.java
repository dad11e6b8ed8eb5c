// Stand-in for the host's type com.e1c.g5rt.server.webflux.support.streams.StreamCallbacks.
package com.e1c.g5rt.server.webflux.support.streams;

import java.io.IOException;

/**
 * How a {@link SubscriptionBuffer} talks to its source.
 */
public interface StreamCallbacks {

	/**
	 * Blocks until the source can be asked for data.
	 */
	void awaitData() throws IOException;

	void requestMore(int n) throws IOException;

	/**
	 * The reader wants no more data.
	 */
	void cancelPipe();
}
