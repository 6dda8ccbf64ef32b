/* Stand-in for Bukkit's Plugin: a plugin that the server enables and disables by name. */
package org.bukkit.plugin;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {

	String getName();

	FileConfiguration getConfig();

	void onEnable();

	void onDisable();
}
