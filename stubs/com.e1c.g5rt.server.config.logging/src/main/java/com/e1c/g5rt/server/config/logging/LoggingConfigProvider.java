// Stand-in for the host's type com.e1c.g5rt.server.config.logging.LoggingConfigProvider.
package com.e1c.g5rt.server.config.logging;

import com.e1c.chassis.app.logging.config.LoggingConfig;
import com.e1c.chassis.config.ConfigException;
import com.e1c.chassis.config.IConfigurator;
import com.e1c.chassis.config.VersionedConfig;

import java.lang.reflect.InvocationTargetException;

/**
 * Gives the server's logging configuration.
 */
public class LoggingConfigProvider {

	private final IConfigurator<LoggingConfig> configurator;

	public LoggingConfigProvider(LoggingConfig config) {
		this.configurator = new IConfigurator<>() {

			@Override
			public VersionedConfig<LoggingConfig> getVersionedConfig() throws ConfigException {
				if (config == null) {
					throw new ConfigException("No logging configuration", null);
				}
				return new VersionedConfig<>(config);
			}

			@Override
			public <B> B createJavaBean(Class<B> type) {
				try {
					return type.getDeclaredConstructor().newInstance();
				} catch (InstantiationException | IllegalAccessException | InvocationTargetException
						| NoSuchMethodException e) {
					throw new IllegalArgumentException(type.getName(), e);
				}
			}
		};
	}

	public IConfigurator<LoggingConfig> getConfigurator() {
		return configurator;
	}
}
