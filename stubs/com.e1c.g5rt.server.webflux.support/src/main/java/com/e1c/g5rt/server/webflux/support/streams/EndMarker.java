// Stand-in for the host's type com.e1c.g5rt.server.webflux.support.streams.EndMarker.
package com.e1c.g5rt.server.webflux.support.streams;

/**
 * Written into a {@link SubscriptionBuffer} when its source has ended.
 */
public enum EndMarker {
	END
}
