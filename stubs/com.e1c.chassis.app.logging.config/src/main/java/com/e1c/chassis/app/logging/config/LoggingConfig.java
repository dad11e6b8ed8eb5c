// Stand-in for the host's type com.e1c.chassis.app.logging.config.LoggingConfig.
package com.e1c.chassis.app.logging.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Logger levels; the default bean has none.
 */
public class LoggingConfig {

	private List<LoggerConfig> loggerConfigs = new ArrayList<>();

	public List<LoggerConfig> getLoggerConfigs() {
		return loggerConfigs;
	}

	public void setLoggerConfigs(List<LoggerConfig> loggerConfigs) {
		this.loggerConfigs = loggerConfigs;
	}
}
