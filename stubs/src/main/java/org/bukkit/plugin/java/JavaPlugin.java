/* Stand-in for Bukkit's JavaPlugin: a plugin loaded by a PluginClassLoader, with its data folder plugins/<name>/
 * in the server's folder and its config.yml there over the jar's config.yml as defaults. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

	private final PluginClassLoader loader = (PluginClassLoader) getClass().getClassLoader();
	private final File dataFolder = new File(Bukkit.getServer().getWorldContainer(), "plugins/" + getName());
	private FileConfiguration config;

	public String getName() {
		return loader.description.getString("name");
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
			YamlConfiguration defaults = new YamlConfiguration();
			// If the jar has no config.yml, this stub prints a stack trace and uses empty
			// defaults, whereas Bukkit just sets no defaults.
			try (InputStream in = loader.findResource("config.yml").openStream()) {
				defaults.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} catch (Exception e) {
				e.printStackTrace();
			}
			config.setDefaults(defaults);
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void reloadConfig() {
		// Bukkit reloads the file at once, while this stub only drops the config so that the next
		// getConfig reads it.
		config = null;
	}

	public void onLoad() {
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	public Command getCommand(String name) {
		String path = "commands." + name.toLowerCase();
		return loader.description.contains(path) ? new Command(name.toLowerCase(), loader.description.getString(path + ".usage")) : null;
	}
}
