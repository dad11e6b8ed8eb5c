// Stand-in for the host's type com.e1c.chassis.app.logging.config.LoggerConfig.
package com.e1c.chassis.app.logging.config;

public class LoggerConfig {

	private final String name;
	private final Level level;

	public LoggerConfig(String name, Level level) {
		this.name = name;
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public Level getLevel() {
		return level;
	}

	public enum Level {
		TRACE,
		DEBUG,
		INFO,
		WARN,
		ERROR,
		OFF
	}
}
