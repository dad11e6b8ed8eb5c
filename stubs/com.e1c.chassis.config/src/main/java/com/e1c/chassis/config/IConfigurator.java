// Stand-in for the host's type com.e1c.chassis.config.IConfigurator.
package com.e1c.chassis.config;

/**
 * Gives a configuration of type T.
 */
public interface IConfigurator<T> {

	VersionedConfig<T> getVersionedConfig() throws ConfigException;

	/**
	 * A bean of the given type with its default values.
	 */
	<B> B createJavaBean(Class<B> type);
}
