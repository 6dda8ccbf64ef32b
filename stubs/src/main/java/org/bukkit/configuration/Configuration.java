/* Stand-in for Bukkit's Configuration: the values of a configuration, read by dotted path. */
package org.bukkit.configuration;

public interface Configuration {

	Object get(String path);

	boolean getBoolean(String path);

	String getString(String path);
}
