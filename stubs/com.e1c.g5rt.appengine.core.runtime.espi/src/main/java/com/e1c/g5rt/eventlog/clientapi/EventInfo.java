// Stand-in for the host's type com.e1c.g5rt.eventlog.clientapi.EventInfo.
package com.e1c.g5rt.eventlog.clientapi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One event for the event log, with its properties in the order they were set.
 */
public final class EventInfo {

	private final EventName name;
	private final EventImportance importance;
	private final Map<String, Object> properties = new LinkedHashMap<>();

	public EventInfo(EventName name, EventImportance importance) {
		this.name = name;
		this.importance = importance;
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	@Override
	public String toString() {
		return importance + " " + name.name() + " " + properties;
	}
}
