/*
 * Makes sure stats.yml and leaderboard.yml exist in the plugin's data folder. Each missing file is
 * created by loading it as an empty YAML configuration and saving it back; a file that already
 * exists is left as it is.
 */
package me.Aldania.StatsSB;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class CreateFiles {
	
	/**
	 * IOException from saving either file is passed to the caller.
	 */
	public static void makestatsFiles() throws IOException {
		
		File statsFile = new File(StatsScoreboard.getInstance().getDataFolder(), "stats.yml");
		
	    if (!statsFile.exists()) 
	    {
	      FileConfiguration statsList = YamlConfiguration.loadConfiguration(statsFile);
	      statsList.options().copyDefaults(true);
	      statsList.save(statsFile);
	    }
	    File lbFile = new File(StatsScoreboard.getInstance().getDataFolder(), "leaderboard.yml");
	    if (!lbFile.exists()) 
	    {
	      FileConfiguration statsList = YamlConfiguration.loadConfiguration(lbFile);
	      statsList.options().copyDefaults(true);
	      statsList.save(lbFile);
	    }
	}

}
