/*
 * Reports per-player kills, deaths, kill streak and K/D in chat, reading them from stats.yml or,
 * when MySQL is enabled, from a MySQL table, and keeps a separate kill table in leaderboard.yml
 * that TopKills shares through getData, saveData and save. On enable it sets the shared instance,
 * links Vault's economy, opens the database, caches each online player's counters in the three
 * loaded maps and prepares config and files. On disable the cached counters go back to MySQL and
 * stats.yml, and the kill table is copied from TopKills and written. The /stats, /leaderboard and
 * /sbreload commands read these stores and print formatted chat output.
 */
package me.Aldania.StatsSB;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.Aldania.StatsSB.metrics.Metrics;
import me.Aldania.StatsSB.mysql.MySQL;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class StatsScoreboard extends JavaPlugin {

	/**
	 * Static handle to the running plugin, set at the start of onEnable; getInstance returns null
	 * before that.
	 */
	private static StatsScoreboard instance;

	public static StatsScoreboard getInstance(){
		return instance;
	}
	
	Boolean vault = false;
	
	Boolean sqlEnabled = false;
	
	String sql = "jdbc:mysql://" + getConfig().getString("MySQL.Host") + ":" +
	            getConfig().getInt("MySQL.Port") + "/" +
	            getConfig().getString("MySQL.dbName");
	String user = getConfig().getString("MySQL.Username");
	String contra = getConfig().getString("MySQL.Password");
	
	Statement s;
	
	/**
	 * These caches are keyed by Player object. loadStats fills them for players online at enable
	 * time, and disable writes them out.
	 */
	public HashMap<Player, Integer> loadedKills = new HashMap<Player, Integer>();
	public HashMap<Player, Integer> loadedDeaths = new HashMap<Player, Integer>();
	public HashMap<Player, Integer> loadedStreak = new HashMap<Player, Integer>();
	
	/**
	 * Set only when MySQL.Enabled is true and the connection attempt in onEnable succeeds.
	 */
	public static Connection conn;
	/**
	 * The single in-memory copy of the leaderboard kill table. getData reloads it from dataFile,
	 * saveData fills it from TopKills, and save writes it back.
	 */
	public File dataFile = new File(getDataFolder(), "leaderboard.yml");
	YamlConfiguration data = new YamlConfiguration();
	
	private Economy econ;
	
	  public void onEnable()
	  {
		  // This must come first because Events and TopKills.init reach the plugin through
		  // getInstance, and TopKills.init does nothing while that is null.
		  instance = this;
		  
		  new Events(this);
		  
		  TopKills.init();
		  
		  new Metrics(this);
		  
			if (this.getServer().getPluginManager().getPlugin("Vault") != null) {
				Bukkit.getConsoleSender().sendMessage("§c[StatsSB] §bVault Detected! §aEnabling Economy Features.");
				vault = true;
				
				tryEconLink();
				setupEconomy();
			}
			
			Bukkit.getConsoleSender().sendMessage("§c[StatsSB] §bMySQL-Enabled is: §6" + getConfig().getBoolean("MySQL.Enabled"));
			
			// If the connection fails, the plugin is disabled and the method returns, so stats
			// loading, config defaults and file creation are all skipped.
			if (getConfig().getBoolean("MySQL.Enabled")){
				 try {
				 Class.forName("com.mysql.jdbc.Driver");
				 conn = DriverManager.getConnection(sql, user, contra);
				 s = conn.createStatement();
				 Bukkit.getConsoleSender().sendMessage("§c[StatsSB] §bSuccess connected with your database");
				 } catch (Exception e) {
				 Bukkit.getConsoleSender().sendMessage("§c[StatsSB] §4Error when connect with your database");
				 Bukkit.getConsoleSender().sendMessage("§c[StatsSB] §4Verify error: " + e.getMessage());
				 Bukkit.getConsoleSender().sendMessage("§c[StatsSB] §4Disable plugin.");
				 Bukkit.getPluginManager().disablePlugin(this);                               
				 return;
				 }
				 
				 try {
					 Statement tablecheck = conn.createStatement();
					 // This is the only place sqlEnabled becomes true. If table creation throws,
					 // the connection stays open but loadStats and disable take the non-SQL path.
					 tablecheck.executeUpdate("CREATE TABLE IF NOT EXISTS `stats` (PlayerName VARCHAR(28), kills INT, deaths INT);");
				sqlEnabled = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			loadStats();
			
			 
			if (!getConfig().getStringList("MainOptions.EnabledWorlds").isEmpty()){
				Events.disableworlds = true;
			}

			// Copies default config values after the stats and world options above have already
			// been read.
			loadConfig();
			
		try {
			CreateFiles.makestatsFiles();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    }
	  
		/**
		 * The order matters. disable flushes the cached counters, saveData copies TopKills kill
		 * counts into data, and save then writes data to leaderboard.yml.
		 */
		@Override
	    public void onDisable(){
			this.disable();
			this.saveData();
			this.save();
		}

		public void tryEconLink() {
			this.getEconomy();
		}
		
		  /**
		   * Returns false and leaves econ null when Vault is absent or no Economy provider is
		   * registered. onEnable ignores the result.
		   */
		  private boolean setupEconomy() {
		        if (getServer().getPluginManager().getPlugin("Vault") == null) {
		            return false;
		        }
		        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		        if (rsp == null) {
		            return false;
		        }
		        econ = rsp.getProvider();
		        return (econ != null);
		    }
		  
		    public Economy getEconomy() {
		        return econ;
		    }
		
	 /**
	  * Dispatches on the command name after rejecting non-player senders. A command matching no
	  * branch returns false.
	  */
	 public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	  {
		 Random r = new Random();
		 // One of these colors is picked at random per call to tint the header and footer rules of
		 // the default stats layout.
		 ChatColor colors[] = {
				 ChatColor.DARK_AQUA, 
				 ChatColor.GOLD, 
	    	     ChatColor.GRAY, 
	    	     ChatColor.BLUE, 
	    	     ChatColor.GREEN, 
	    	     ChatColor.AQUA, 
	    	     ChatColor.RED,
	    	     ChatColor.LIGHT_PURPLE,
	    	     ChatColor.YELLOW};
		if (!(sender instanceof Player)) {
			sender.sendMessage("[StatsSB] These commands cant be ran from the console!");
			return true;
		}
		    Player p = (Player)sender;
		
		  

		if (cmd.getName().equalsIgnoreCase("leaderboard")) {
			File lbfile = new File(StatsScoreboard.getInstance().getDataFolder(), "leaderboard.yml");
			YamlConfiguration.loadConfiguration(lbfile);
			// The leaderboard is rendered from TopKills' in-memory kill map, not from the loaded
			// file.
			TopKills.showTops(p);
			
			return true;
		}
		  
		  // After reloading, every online player's scoreboard is added again so new settings show
		  // without rejoining.
		  if (cmd.getName().equalsIgnoreCase("sbreload")) {
		      if(!p.hasPermission("statssb.reload")) {
		        p.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to preform this command. " +
		          "Please contact the server administrators if you believe that this is an error.");
		        return true;
		      }
		      reloadConfig();
		      saveFiles();
		      loadFiles();
		      p.sendMessage(ChatColor.GREEN+ "[" + ChatColor.AQUA + "StatsSB" + ChatColor.GREEN + "] " + 
			          ChatColor.GRAY + "Files successfully reloaded!");
		      for (Player pl : Bukkit.getOnlinePlayers()) {
		    	  Scoreboard.addScoreboard(pl);
		      }
		      return true;
		  	}

			if (cmd.getName().equalsIgnoreCase("stats")){
				if (getConfig().getBoolean("StatsCommand.enabled") == false){
					p.sendMessage(ChatColor.RED + "This Command is not Enabled!");
					return true;
				}
				if (getConfig().getBoolean("StatsCommand.enable-permission")){
					if (!p.hasPermission("statssb.stats")){
						// The configured message uses & as the color prefix, which is swapped for
						// § before sending.
						p.sendMessage(getConfig().getString("StatsCommand.no-permission-message").replaceAll("&", "§"));
						return true;
					}	
				}
				// This writes the cached counters into stats.yml (and MySQL when sqlEnabled) so
				// the file loaded next holds the current cached values.
				disable();
				 File statsfile = new File(StatsScoreboard.getInstance().getDataFolder(), "stats.yml");
				 FileConfiguration stats = YamlConfiguration.loadConfiguration(statsfile);
			
				// Missing paths read as 0, so a player with no entry shows all zeros.
				int Kills = stats.getInt("stats." + p.getName() + ".kills");
				int Streak = stats.getInt("stats." + p.getName() + ".streak");
				int deaths = stats.getInt("stats." + p.getName() + ".deaths");
				double kd = 0;
				double Deaths = deaths;
			
				// With MySQL enabled, only kills and deaths come from the database; the streak is
				// still read from stats.yml.
				if (Bukkit.getPluginManager().getPlugin("StatsSB").getConfig().getBoolean("MySQL.Enabled")) {
					Kills = MySQL.getKills(p);
				deaths = MySQL.getDeaths(p);
				Deaths = deaths;
				}
				
				// With zero deaths, K/D equals kills, so 5 kills and 0 deaths gives 5.0. Otherwise
				// it uses double division, so 7 kills and 2 deaths gives 3.5.
				if (Deaths == 0) {
					kd = Kills;
				} else if (Deaths >= 1) {
					kd = (Kills / Deaths);
				}
		
		

				// Three or more arguments are rejected here. Exactly two arguments match neither
				// branch below and fall through to return false.
				if(args.length >= 3) {
					p.sendMessage(ChatColor.RED + "Invalid Usage: " + ChatColor.GRAY + "/stats " + ChatColor.RED + "[playername]");
					return true;
				}
		
				if(args.length == 0) {
					Object randomColor = colors[r.nextInt(colors.length)];
					if (getConfig().getBoolean("StatsCommand.CustomMessage")){
						List<String> list = this.getConfig().getStringList("StatsCommand.Message");
						List<String> translatedColors = new ArrayList<String>(); 
						
						for (String stringToTranslate : list) { 
				            // Each configured line is color-translated, then every %user%,
				            // %kills%, %deaths%, %kd% and %streak% is replaced with this player's
				            // values.
				            translatedColors.add(ChatColor.translateAlternateColorCodes('&', stringToTranslate) .replaceAll("%user%", 
				            		p.getName()).replaceAll("%kills%", Kills + "").replaceAll("%deaths%", deaths + "").replaceAll("%kd%", 
				            				String.valueOf(roundTwoDecimals(kd)) + "").replaceAll("%streak%", Streak + ""));
				        }
						
						sender.sendMessage(translatedColors.toArray(new String[list.size()]));
						
					} else {
						// Normal sending
					p.sendMessage(randomColor + "       " + ChatColor.BOLD + "" + ChatColor.STRIKETHROUGH + "---------" 
							+ ChatColor.RESET + " " + p.getName() + "'s Stats " + 
								randomColor  + "" + ChatColor.BOLD + ChatColor.STRIKETHROUGH + "---------");
					p.sendMessage(ChatColor.DARK_AQUA + " User: " + ChatColor.AQUA + p.getName());
					p.sendMessage(ChatColor.DARK_AQUA + " Kills: " + ChatColor.AQUA + Kills);
					p.sendMessage(ChatColor.DARK_AQUA + " Deaths: " + ChatColor.AQUA + deaths);
					p.sendMessage(ChatColor.DARK_AQUA + " KD: " + ChatColor.AQUA + roundTwoDecimals(kd));
					p.sendMessage(ChatColor.DARK_AQUA + " Current Streak: " + ChatColor.AQUA + Streak);
					p.sendMessage(randomColor + "                " + ChatColor.BOLD + ChatColor.STRIKETHROUGH + "----------------------");
					}
				return true;
			}

			// This looks up another player by name through Bukkit's offline player lookup and
			// reads their stats the same way as for the sender.
			if(args.length == 1) {
				
				OfflinePlayer tgp = Bukkit.getOfflinePlayer(args[0]);
				
				int tgpKills = stats.getInt("stats." + tgp.getName() + ".kills");
				int tgpStreak = stats.getInt("stats." + tgp.getName() + ".streak");
				int tgpDeaths = stats.getInt("stats." + tgp.getName() + ".deaths");
				double tgpkd = 0;
				double tgpdeaths = tgpDeaths;
				
				if (Bukkit.getPluginManager().getPlugin("StatsSB").getConfig().getBoolean("MySQL.Enabled")){
					tgpKills = MySQL.getKills(tgp);
				tgpDeaths = MySQL.getDeaths(tgp);
				tgpdeaths = tgpDeaths;
			
				}
				
				if (tgpDeaths == 0) {
					tgpkd = tgpKills;
				} else if (tgpDeaths >= 1) {
					// tgpdeaths is a double, so 3 kills over 2 deaths gives 1.5 rather than
					// integer 1.
					tgpkd = (tgpKills / tgpdeaths);
				}
				
				Object randomColor = colors[r.nextInt(colors.length)];				
				if (getConfig().getBoolean("StatsCommand.CustomMessage")){
					
					List<String> list = this.getConfig().getStringList("StatsCommand.Message");
					List<String> translatedColors = new ArrayList<String>(); 
					
					for (String stringToTranslate : list) { 
			            translatedColors.add(ChatColor.translateAlternateColorCodes('&', stringToTranslate) .replaceAll("%user%", 
			            		tgp.getName()).replaceAll("%kills%", tgpKills + "").replaceAll("%deaths%", tgpDeaths + "").replaceAll("%kd%", 
			            				String.valueOf(roundTwoDecimals(tgpkd)) + "").replaceAll("%streak%", tgpStreak + ""));
			        }
					
					sender.sendMessage(translatedColors.toArray(new String[list.size()]));
				}else {
			
					p.sendMessage(randomColor + "       " + ChatColor.BOLD + "" + ChatColor.STRIKETHROUGH + "---------" 
								+ ChatColor.RESET + " " + tgp.getName() + "'s Stats " +randomColor  + "" + ChatColor.BOLD + ChatColor.STRIKETHROUGH + "---------");
					p.sendMessage(ChatColor.DARK_AQUA + " User: " + ChatColor.AQUA + tgp.getName());
					p.sendMessage(ChatColor.DARK_AQUA + " Kills: " + ChatColor.AQUA + tgpKills);
					p.sendMessage(ChatColor.DARK_AQUA + " Deaths: " + ChatColor.AQUA + tgpDeaths);
					p.sendMessage(ChatColor.DARK_AQUA + " KD: " + ChatColor.AQUA + roundTwoDecimals(tgpkd));
					p.sendMessage(ChatColor.DARK_AQUA + " Current Streak: " + ChatColor.AQUA + tgpStreak);
					p.sendMessage(randomColor + "                " + ChatColor.BOLD + ChatColor.STRIKETHROUGH + "----------------------");
			}
				return true;
			}
		}

		return false;
	}
	 
	  /**
	   * Scales by 100, rounds to the nearest whole number and scales back, so 3.456 becomes 345.6,
	   * then 346, then 3.46.
	   */
	  public static double roundTwoDecimals(double d) {
		  d = Math.round(d * 100);
		  d /= 100;
		  return d;
		  }
	 
	 /**
	  * Creates the data folder if needed, then writes config.yml with any missing default keys
	  * filled in.
	  */
	 public void loadConfig() {
	        if (!this.getDataFolder().exists()) {
	            this.getDataFolder().mkdir();
	        }
	        getConfig().options().copyDefaults(true);

	        saveConfig();
	    }
	 
		/**
		 * Reads stats.yml and leaderboard.yml and writes each straight back. An IOException is
		 * printed, not thrown.
		 */
		public static void saveFiles() {
	    	File statsfile = new File(StatsScoreboard.getInstance().getDataFolder(), "stats.yml");
		    FileConfiguration statsList = YamlConfiguration.loadConfiguration(statsfile);
		    File lbfile = new File(StatsScoreboard.getInstance().getDataFolder(), "leaderboard.yml");
		    FileConfiguration lb = YamlConfiguration.loadConfiguration(lbfile);
		    
		    try {
			    statsList.save(statsfile);
			    lb.save(lbfile);
		    } catch (IOException e) {
		    	e.printStackTrace();
		    }
	    }
	    
	    /**
	     * Parses both files into local configurations; read or parse errors are printed rather
	     * than thrown.
	     */
	    public static void loadFiles() {
	    	File statsfile = new File(StatsScoreboard.getInstance().getDataFolder(), "stats.yml");
		    FileConfiguration statsList = YamlConfiguration.loadConfiguration(statsfile);
		    File lbfile = new File(StatsScoreboard.getInstance().getDataFolder(), "leaderboard.yml");
		    FileConfiguration lb = YamlConfiguration.loadConfiguration(lbfile);
		    
		    try {
		    	statsList.load(statsfile);
			    lb.load(lbfile);
		    } catch (IOException | InvalidConfigurationException e) {
		    	e.printStackTrace();
		    }
	    }
	    
		/**
		 * Reloads data from leaderboard.yml on every call, creating an empty file first if it is
		 * missing. On any failure the exception is printed and data is returned with whatever it
		 * held before.
		 */
		public YamlConfiguration getData() {
			if (dataFile.exists()) {
				try {
					data.load(dataFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return data;
			} else {
				try {
					dataFile.createNewFile();
					try {
						data.load(dataFile);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return data;
		}

		/**
		 * Only updates data in memory; save must run afterwards to persist it. Offline players are
		 * copied only if their name is already a key in TopKills.players, while every online
		 * player is copied.
		 */
		public void saveData() {
			for (OfflinePlayer p : Bukkit.getOfflinePlayers()) {
				if (TopKills.players != null && TopKills.players.contains(p.getName())) {
					data.set(p.getName() + ".kills", TopKills.kills.get(p.getName()));
					
				}
			}
			for (Player p : Bukkit.getOnlinePlayers()) {
				data.set(p.getName() + ".kills", TopKills.kills.get(p.getName()));
				
			}
		}

		/**
		 * Writes data to leaderboard.yml, creating the file first when absent. Failures are
		 * printed.
		 */
		public void save() {
			if (!dataFile.exists()) {
				try {
					dataFile.createNewFile();
					try {
						data.save(dataFile);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				try {
					data.save(dataFile);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
		
		/**
		 * When sqlEnabled is true, it uses the SQL getters, which can throw SQLException.
		 * Otherwise it uses the other MySQL getters, and any exception is printed. An exception
		 * stops the loop, so later players stay uncached.
		 */
		public void loadStats() {
			if (sqlEnabled) {
				try {
					for (Player p : Bukkit.getOnlinePlayers()) {
						int kills = MySQL.getKillSQL(p);
						int deaths = MySQL.getDeathsSQL(p);
						int streak = MySQL.getStreak(p);
						
						loadedKills.put(p, kills);
						loadedDeaths.put(p, deaths);	
						loadedStreak.put(p, streak);
						}
					} catch (SQLException e) {
					e.printStackTrace();
					}	
			} else {
				try {
					for (Player p : Bukkit.getOnlinePlayers()) {
						int kills = MySQL.getKills(p);
						int deaths = MySQL.getDeaths(p);
						int streak = MySQL.getStreak(p);
						
						loadedKills.put(p, kills);
						loadedDeaths.put(p, deaths);	
						loadedStreak.put(p, streak);
					}
				} catch (Exception e) {
						e.printStackTrace();
				}		
			}
			}
		
		   /**
		    * When sqlEnabled is true, cached kills and deaths are pushed to MySQL. All three
		    * caches are then always written to stats.yml under stats.<name>.kills, .deaths and
		    * .streak.
		    */
		   public void disable()
		    {
		    	if(sqlEnabled) {
		    		for(Map.Entry<Player, Integer> map : loadedKills.entrySet())
		    		{
		    			
		    			MySQL.setKills(map.getKey(), map.getValue());
		    		}
		    		
		    		for(Map.Entry<Player, Integer> map : loadedDeaths.entrySet())
		    		{
		    			MySQL.setDeaths(map.getKey(), map.getValue());
		    		}
		    	}
		    	File statsfile = new File(StatsScoreboard.getInstance().getDataFolder(), "stats.yml");
				FileConfiguration stats = YamlConfiguration.loadConfiguration(statsfile);
				
		    	for(Map.Entry<Player, Integer> map : loadedKills.entrySet())
		    	{
		    		String name = map.getKey().getName();
		    		stats.set("stats." + name + ".kills", map.getValue());
		    		
		    	}
		    	for(Map.Entry<Player, Integer> map : loadedDeaths.entrySet())
		    	{
		    		String name = map.getKey().getName();
		    		stats.set("stats." + name + ".deaths", map.getValue());
		    	}
		    		
		    	for(Map.Entry<Player, Integer> map : loadedStreak.entrySet())
		    	{
		    		String name = map.getKey().getName();
		    		stats.set("stats." + name + ".streak", map.getValue());
		    	}
		    	
		    		try {
						stats.save(statsfile);
					} catch (IOException e) {
						e.printStackTrace();
					}
		    }

}
