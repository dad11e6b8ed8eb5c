// Stand-in for the host's type com.e1c.g5rt.eventlog.clientapi.EventName.
package com.e1c.g5rt.eventlog.clientapi;

/**
 * The name of an event kind.
 */
public record EventName(String name) {

	public static EventName single(String name) {
		return new EventName(name);
	}
}
