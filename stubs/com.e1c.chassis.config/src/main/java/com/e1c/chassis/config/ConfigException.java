// Stand-in for the host's type com.e1c.chassis.config.ConfigException.
package com.e1c.chassis.config;

public class ConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
