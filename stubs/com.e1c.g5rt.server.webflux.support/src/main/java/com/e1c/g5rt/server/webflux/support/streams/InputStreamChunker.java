// Stand-in for the host's type com.e1c.g5rt.server.webflux.support.streams.InputStreamChunker.
package com.e1c.g5rt.server.webflux.support.streams;

import com.e1c.chassis.gears.bytesize.ByteSize;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The content of a stream as chunks of at most the given size; the stream is closed after its
 * last chunk. Nothing is read before the first chunk is asked for.
 */
public final class InputStreamChunker implements Iterable<byte[]> {

	private final InputStream stream;
	private final int chunkSize;

	public InputStreamChunker(InputStream stream, ByteSize chunkSize) {
		this.stream = stream;
		this.chunkSize = chunkSize.toBytes().intValueExact();
	}

	@Override
	public Iterator<byte[]> iterator() {
		return new Iterator<>() {

			private byte[] next;
			private boolean done;

			@Override
			public boolean hasNext() {
				if (next == null && !done) {
					try {
						byte[] chunk = stream.readNBytes(chunkSize);
						if (chunk.length == 0) {
							done = true;
							stream.close();
						} else {
							next = chunk;
						}
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
				}
				return next != null;
			}

			@Override
			public byte[] next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				byte[] chunk = next;
				next = null;
				return chunk;
			}
		};
	}
}
