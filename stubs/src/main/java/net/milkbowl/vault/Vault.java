/* Stand-in for the Vault plugin with an economy plugin behind it: registers an Economy that keeps a balance per
 * player, 0 until the console's money line sets it. The server has it only when started with --vault. */
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class Vault implements Plugin {

	public final Map<String, Double> balances = new HashMap<String, Double>();

	public String getName() {
		return "Vault";
	}

	/**
	 * A new empty config each call; JavaPlugin keeps one.
	 */
	public FileConfiguration getConfig() {
		return new YamlConfiguration();
	}

	public void onEnable() {
		Bukkit.getServer().getServicesManager().register(Economy.class, player -> balances.getOrDefault(player.getName(), 0.0));
	}

	public void onDisable() {
	}
}
