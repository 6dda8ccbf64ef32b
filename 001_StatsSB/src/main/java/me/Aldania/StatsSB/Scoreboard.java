/*
 * Builds and sends a player's sidebar showing the date, kills, deaths and kill/death ratio, plus
 * the kill streak and Vault balance depending on the config. addScoreboard reads counts from the
 * shared maps that Events fills, and uses MySQL totals instead when MySQL is enabled. It turns "&"
 * color codes from the config into "§" codes. Four layouts exist, chosen by
 * MainOptions.KillStreaks.enabled and by whether Vault is present with Scoreboard.Economy.Enabled;
 * each is built and sent through SimpleScoreboard.
 */
package me.Aldania.StatsSB;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import me.Aldania.StatsSB.mysql.MySQL;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Scoreboard {
	
		/**
		 * Captured when the class is first loaded; only the kill-streak switch is read from it,
		 * while other options come from a getConfig call made on each build.
		 */
		public static FileConfiguration config = StatsScoreboard.getInstance().getConfig();
		
		public static void addScoreboard(Player p) {
			File statsfile = new File(StatsScoreboard.getInstance().getDataFolder() ,"stats.yml");//pull current stats file
			FileConfiguration stats = YamlConfiguration.loadConfiguration(statsfile);
			Configuration cf = StatsScoreboard.getInstance().getConfig();//getting configoptions
			
			Date now = new Date();
			// The streak always comes from the map, even when MySQL supplies kills and deaths.
			int Kills = StatsScoreboard.getInstance().loadedKills.get(p);//load Killcount from hashmap
			int deaths = StatsScoreboard.getInstance().loadedDeaths.get(p);//load death count from hashmap
			double kd = 0.0D;
			double Deaths = deaths;
			int Streak = StatsScoreboard.getInstance().loadedStreak.get(p);
				
			// If a MySQL read throws SQLException, values already read are kept, so kills can come
			// from the database while deaths stay from the map.
			if(cf.getBoolean("MySQL.Enabled")) {
				try {
					Kills = MySQL.getKillSQL(p);
					deaths = MySQL.getDeathsSQL(p);
					Deaths = deaths;
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// With no deaths the ratio equals the kill count instead of dividing by zero: 5 kills
			// and 0 deaths give 5.0, and 7 kills and 2 deaths give 3.5.
			if (Deaths == 0.0D) {
				kd = Kills;
			} else if (Deaths != 0.0D) {
				kd = Kills / Deaths;
			}
			
			String timezone = cf.getString("Scoreboard.dateTimeZone");
		   
			// With kill streaks enabled the layout includes a streak line; the code after this
			// block builds the layouts without it.
			if(config.getBoolean("MainOptions.KillStreaks.enabled"))
			{
		    // Dates print as MM/dd/yyyy in the zone named by Scoreboard.dateTimeZone;
		    // TimeZone.getTimeZone falls back to GMT for an unknown id.
		    SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy");
		    date.setTimeZone(TimeZone.getTimeZone(timezone));
			// Replacing "&" with "§" turns config codes such as "&b" into Minecraft formatting
			// codes; every other "&" in the text is changed too.
			String title = cf.getString("Scoreboard.title").replace("&", "§");
			
			String KillsPrefix = cf.getString("Scoreboard.Kills-Prefix").replace("&", "§");
			String KillsColor = cf.getString("Scoreboard.Kills").replace("&", "§");
			
			String DeathsPrefix = cf.getString("Scoreboard.Deaths-Prefix").replace("&", "§");
			String DeathsColor = cf.getString("Scoreboard.Deaths").replace("&", "§");
			
			String KDPrefix = cf.getString("Scoreboard.KD-Prefix").replace("&", "§");
			String KDColor = cf.getString("Scoreboard.KD").replace("&", "§");
			
			String StreakPrefix = cf.getString("Scoreboard.Streak-Prefix").replace("&", "§");
			String StreakColor = cf.getString("Scoreboard.Streak").replace("&", "§");
			    
			
			String linecolors = cf.getString("Scoreboard.scoreboardlinescolor").replace("&", "§");
			       
			
			String ecoColor = cf.getString("Scoreboard.Economy.Eco-Prefix").replace("&", "§");
			String eco = cf.getString("Scoreboard.Economy.Eco").replace("&", "§");
			    
			    
			    
			// The balance line appears only when Vault is loaded and the economy option is on.
			if(StatsScoreboard.getInstance().vault && cf.getBoolean("Scoreboard.Economy.Enabled")) {

				if (cf.getBoolean("Scoreboard.Economy.Enabled")) {
			    	Economy econ = StatsScoreboard.getInstance().getEconomy();
			    	// The title is framed by a bold, struck-through "-" in the line color on each
			    	// side.
			    	SimpleScoreboard scoreboard = new SimpleScoreboard( linecolors + ChatColor.BOLD + ChatColor.STRIKETHROUGH + "-" + ChatColor.RESET + " " + title + " " + linecolors + ChatColor.BOLD + ChatColor.STRIKETHROUGH + "-");
				    
			      	// Higher scores sit higher in the sidebar; with streak and balance the lines
			      	// run from 8 down to 0.
			      	scoreboard.add(ChatColor.GRAY + "" + date.format(now), 8);
				    // The spacer lines use different numbers of RESET codes, so each has distinct
				    // text and stays a separate scoreboard entry.
				    scoreboard.add(ChatColor.RESET.toString() + " ", 7);

				    scoreboard.add(KillsPrefix + " " + KillsColor + Kills, 6);
			      	scoreboard.add(DeathsPrefix + " " + DeathsColor + deaths, 5);
			    	scoreboard.add(KDPrefix + " " + KDColor + StatsScoreboard.roundTwoDecimals(kd), 4);
			    	scoreboard.add(StreakPrefix + " " + StreakColor + Streak, 3);
				    scoreboard.add(ChatColor.RESET.toString() + ChatColor.RESET.toString() + "", 2);
				       
				    // The balance is appended as the raw double returned by Economy.getBalance,
				    // with no rounding.
				    scoreboard.add(ecoColor + eco + econ.getBalance(p), 1);
				    scoreboard.add(linecolors + ChatColor.BOLD + ChatColor.STRIKETHROUGH + "-------------", 0);
			    
			    scoreboard.build();
			    scoreboard.send(p);
			    // return stops here so the layout without streaks below is not built as well.
			    return;
				}
			} else {

			    	// Without the balance line, the streak layout runs from 7 down to 0.
			    	SimpleScoreboard scoreboard = new SimpleScoreboard( linecolors + ChatColor.BOLD + ChatColor.STRIKETHROUGH + "-" + ChatColor.RESET + " " + title + " " + linecolors + ChatColor.BOLD + ChatColor.STRIKETHROUGH + "-");
				    
			    scoreboard.add(ChatColor.GRAY + "" + date.format(now), 7);
				scoreboard.add(ChatColor.RESET.toString() + " ", 6);

			    scoreboard.add(KillsPrefix + " " + KillsColor + Kills, 5);
			    scoreboard.add(DeathsPrefix + " " + DeathsColor + deaths, 4);
			    scoreboard.add(KDPrefix + " " + KDColor + StatsScoreboard.roundTwoDecimals(kd), 3);
			    scoreboard.add(StreakPrefix + " " + StreakColor + Streak, 2);
			    scoreboard.add(ChatColor.RESET.toString() + ChatColor.RESET.toString() + "", 1);
			    scoreboard.add(linecolors + ChatColor.BOLD + ChatColor.STRIKETHROUGH + "-------------", 0);
			    
			    scoreboard.build();
			    scoreboard.send(p);
			    return;
			    
			}
		}
		
	    // Reached only when kill streaks are disabled: the same options are read again, minus the
	    // streak settings, and no streak line is shown.
	    SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy");
	    date.setTimeZone(TimeZone.getTimeZone(timezone));
		String title = cf.getString("Scoreboard.title").replace("&", "§");
		
		String KillsPrefix = cf.getString("Scoreboard.Kills-Prefix").replace("&", "§");
		String KillsColor = cf.getString("Scoreboard.Kills").replace("&", "§");
		
		String DeathsPrefix = cf.getString("Scoreboard.Deaths-Prefix").replace("&", "§");
		String DeathsColor = cf.getString("Scoreboard.Deaths").replace("&", "§");
		
		String KDPrefix = cf.getString("Scoreboard.KD-Prefix").replace("&", "§");
		String KDColor = cf.getString("Scoreboard.KD").replace("&", "§");
		   
		
		String linecolors = cf.getString("Scoreboard.scoreboardlinescolor").replace("&", "§");
		          
		
		String ecoColor = cf.getString("Scoreboard.Economy.Eco-Prefix").replace("&", "§");
		String eco = cf.getString("Scoreboard.Economy.Eco").replace("&", "§");
			
			
			if (StatsScoreboard.getInstance().vault && cf.getBoolean("Scoreboard.Economy.Enabled")) {

				if (cf.getBoolean("Scoreboard.Economy.Enabled")) {
				    Economy econ = StatsScoreboard.getInstance().getEconomy();
						SimpleScoreboard scoreboard = new SimpleScoreboard(linecolors + ChatColor.BOLD + ChatColor.STRIKETHROUGH + "-" + ChatColor.RESET + " " + title + " " + linecolors + ChatColor.BOLD + ChatColor.STRIKETHROUGH + "-");
							
					scoreboard.add(ChatColor.GRAY + "" + date.format(now), 7);
					scoreboard.add(ChatColor.RESET.toString() + " ", 6);

					scoreboard.add(KillsPrefix + " " + KillsColor + Kills, 5);
					scoreboard.add(DeathsPrefix + " " + DeathsColor + deaths, 4);
					scoreboard.add(KDPrefix + " " + KDColor + StatsScoreboard.roundTwoDecimals(kd), 3);
					scoreboard.add(ChatColor.RESET.toString() + ChatColor.RESET.toString() + "", 1);

					// The balance line goes through the one-argument add, so no score is given for
					// it here.
					scoreboard.add(ecoColor + eco + econ.getBalance(p));
					scoreboard.add(linecolors + ChatColor.BOLD + ChatColor.STRIKETHROUGH + "-------------", 0);
					    
					scoreboard.build();
					scoreboard.send(p);
					return;
				}
			} else {

		    	SimpleScoreboard scoreboard = new SimpleScoreboard( linecolors + ChatColor.BOLD + ChatColor.STRIKETHROUGH + "-" + ChatColor.RESET + " " + title + " " + linecolors + ChatColor.BOLD + ChatColor.STRIKETHROUGH + "-");
				    
			    // Without streaks or balance, the lines run from 6 down to 0.
			    scoreboard.add(ChatColor.GRAY + "" + date.format(now), 6);
				scoreboard.add(ChatColor.RESET.toString() + " ", 5);

			    scoreboard.add(KillsPrefix + " " + KillsColor + Kills, 4);
			    scoreboard.add(DeathsPrefix + " " + DeathsColor + deaths, 3);
			    scoreboard.add(KDPrefix + " " + KDColor + StatsScoreboard.roundTwoDecimals(kd), 2);
			    scoreboard.add(ChatColor.RESET.toString() + ChatColor.RESET.toString() + "", 1);
			    scoreboard.add(linecolors + ChatColor.BOLD + ChatColor.STRIKETHROUGH + "-------------", 0);
			    
			    scoreboard.build();
			    scoreboard.send(p);
			    
			}
		}

	}
