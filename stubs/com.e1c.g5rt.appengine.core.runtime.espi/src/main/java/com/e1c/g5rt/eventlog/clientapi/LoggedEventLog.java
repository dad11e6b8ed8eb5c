// Stand-in for the host's type com.e1c.g5rt.eventlog.clientapi.LoggedEventLog.
package com.e1c.g5rt.eventlog.clientapi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An event log that writes each event to the server's log.
 */
public final class LoggedEventLog implements IEventLog {

	private static final Logger LOG = LoggerFactory.getLogger("EventLog");

	private final String applicationId;

	public LoggedEventLog(String applicationId) {
		this.applicationId = applicationId;
	}

	@Override
	public void register(EventInfo event) {
		LOG.info("{}: {}", applicationId, event);
	}
}
