// Stand-in for the host's type com.e1c.g5rt.server.webflux.support.streams.SubscriptionBuffer.
package com.e1c.g5rt.server.webflux.support.streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.IntSupplier;

import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.core.io.buffer.DataBufferUtils;

/**
 * An input stream fed by a subscription: the source writes buffers, then {@link EndMarker#END} or
 * a failure. The reader asks the source for one more buffer for each it takes, unless more than
 * the buffer size is already waiting; then it asks once it has read them down.
 */
public final class SubscriptionBuffer extends InputStream {

	private final StreamCallbacks callbacks;
	private final IntSupplier bufferSize;
	private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<>();

	private volatile boolean closed;
	private long queuedBytes;
	private int deferred;
	private boolean ready;
	private boolean ended;
	private byte[] current;
	private int position;

	public SubscriptionBuffer(StreamCallbacks callbacks, IntSupplier bufferSize) {
		this.callbacks = callbacks;
		this.bufferSize = bufferSize;
	}

	public void write(DataBuffer buffer) {
		byte[] bytes = new byte[buffer.readableByteCount()];
		buffer.read(bytes);
		DataBufferUtils.release(buffer);
		if (!closed) {
			synchronized (this) {
				queuedBytes += bytes.length;
			}
			queue.add(bytes);
		}
	}

	public void write(EndMarker end) {
		queue.add(end);
	}

	public void fail(Throwable error) {
		queue.add(error);
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
	}

	@Override
	public int read(byte[] target, int offset, int length) throws IOException {
		if (length == 0) {
			return 0;
		}
		if (!ready) {
			callbacks.awaitData();
			ready = true;
		}
		while (current == null || position == current.length) {
			if (ended || closed) {
				return -1;
			}
			take();
		}
		int count = Math.min(length, current.length - position);
		System.arraycopy(current, position, target, offset, count);
		position += count;
		return count;
	}

	private void take() throws IOException {
		Object item;
		try {
			item = queue.take();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException();
		}
		if (item == EndMarker.END) {
			ended = true;
		} else if (item instanceof Throwable) {
			ended = true;
			throw new IOException((Throwable) item);
		} else {
			current = (byte[]) item;
			position = 0;
			askForMore(current.length);
		}
	}

	private void askForMore(int taken) throws IOException {
		int count;
		synchronized (this) {
			queuedBytes -= taken;
			deferred++;
			if (queuedBytes >= bufferSize.getAsInt()) {
				return;
			}
			count = deferred;
			deferred = 0;
		}
		callbacks.requestMore(count);
	}

	/**
	 * Stops reading; a source that has not ended is let run to its end unread.
	 */
	@Override
	public void close() {
		if (!closed) {
			closed = true;
			if (!ended) {
				callbacks.cancelPipe();
			}
			queue.clear();
		}
	}
}
