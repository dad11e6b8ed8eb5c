// Stand-in for the host's type com.e1c.g5rt.eventlog.clientapi.IEventLog.
package com.e1c.g5rt.eventlog.clientapi;

/**
 * An application's event log.
 */
public interface IEventLog {

	void register(EventInfo event);
}
