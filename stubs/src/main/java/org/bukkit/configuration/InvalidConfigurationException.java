/* Stand-in for Bukkit's InvalidConfigurationException: a configuration file that is not valid YAML. */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidConfigurationException(String message) {
		super(message);
	}
}
