// Stand-in for the host's type com.e1c.chassis.config.VersionedConfig.
package com.e1c.chassis.config;

/**
 * A configuration as it stands at one version.
 */
public final class VersionedConfig<T> {

	private final T config;

	public VersionedConfig(T config) {
		this.config = config;
	}

	public T getConfig() {
		return config;
	}
}
