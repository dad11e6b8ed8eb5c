// Stand-in for the host's type com.e1c.g5rt.utils.common.Closeable.
package com.e1c.g5rt.utils.common;

/**
 * A resource whose close throws no checked exception.
 */
public interface Closeable extends AutoCloseable {

	@Override
	void close();
}
