// Stand-in for the host's type com.e1c.chassis.gears.bytesize.ByteSize.
package com.e1c.chassis.gears.bytesize;

import java.math.BigInteger;

/**
 * A number of bytes.
 */
public final class ByteSize {

	private static final BigInteger KILO = BigInteger.valueOf(1024);

	private final BigInteger bytes;

	private ByteSize(BigInteger bytes) {
		this.bytes = bytes;
	}

	public static ByteSize fromKBytes(BigInteger kiloBytes) {
		return new ByteSize(kiloBytes.multiply(KILO));
	}

	public BigInteger toBytes() {
		return bytes;
	}
}
