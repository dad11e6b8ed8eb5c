// Stand-in for the host's type com.e1c.chassis.gears.base.GearsStrings.
package com.e1c.chassis.gears.base;

public final class GearsStrings {

	private GearsStrings() {
	}

	public static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}
}
