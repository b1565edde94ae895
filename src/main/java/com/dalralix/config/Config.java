package com.dalralix.config;

import java.util.Properties;

/**
 * A named configuration over properties whose values are kept as stored, so Numbers and
 * Booleans stay what they are.
 */
public class Config {

	private final String name;
	private final Properties properties;

	private Config(String name, Properties properties) {
		this.name = name;
		this.properties = properties;
	}

	public static Config getConfig(String configName, Properties props) {
		return new Config(configName, props);
	}

	public Object get(String key) {
		return properties.get(key);
	}
}
