// Stand-in for the host's type com.e1c.g5rt.eventlog.clientapi.EventImportance.
package com.e1c.g5rt.eventlog.clientapi;

public enum EventImportance {
	GENERAL
}
