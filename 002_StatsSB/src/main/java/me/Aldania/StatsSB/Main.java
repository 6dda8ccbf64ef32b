/*
 * Runs the plugin's lifecycle and its three player commands. onEnable stores this instance for
 * static access and may open a MySQL connection and create the stats table. It then writes the
 * config defaults and the stats files. onDisable copies kill counts from TopKills into the
 * in-memory leaderboard YAML and writes that to leaderboard.yml. /stats and Scoreboard read each
 * player's kills, deaths and streak from stats.yml under stats.<name>. /sbreload reloads the
 * config, rewrites both YAML files and rebuilds every online player's sidebar, while the helpers
 * here add commas to counts and round the kill/death ratio.
 */
package me.Aldania.StatsSB;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * Set in onEnable; static callers such as Scoreboard and saveFiles/loadFiles reach the plugin
	 * through it, so they return null data if used before onEnable runs.
	 */
	private static Main instance;

	public static Main getInstance() {
		return instance;
	}

	String sql = "jdbc:mysql://" + getConfig().getString("MySQL.Host") + ":" + getConfig().getInt("MySQL.Port") + "/"
			+ getConfig().getString("MySQL.dbName");
	String user = getConfig().getString("MySQL.Username");
	String contra = getConfig().getString("MySQL.Password");
	Statement s;
	/**
	 * Shared static connection, opened only when MySQL.Enabled is true and left null otherwise.
	 */
	public static Connection conn;
	/**
	 * Backing file for the leaderboard data, which lives in the plugin's data folder.
	 */
	public File dataFile = new File(getDataFolder(), "leaderboard.yml");
	/**
	 * In-memory leaderboard YAML shared by getData, saveData and save; saveData changes it and
	 * save writes it out.
	 */
	YamlConfiguration data = new YamlConfiguration();

	@Override
	public void onEnable() {
		// Assigned before the other objects are created so anything they call through getInstance
		// sees this plugin.
		instance = this;

		new Events(this);

		TopKills.init();

		onLoad();

		Bukkit.getConsoleSender().sendMessage("§c[StatsSB] §bMySQL-Enabled is: §6" + getConfig().getBoolean("MySQL.Enabled"));
        // A failed connection disables the plugin and returns at once, which skips the world
        // option, config defaults and stats-file setup below.
        if(getConfig().getBoolean("MySQL.Enabled")) {
        	try {
				Class.forName("com.mysql.jdbc.Driver");
				conn = DriverManager.getConnection(sql,user,contra);
				s = conn.createStatement();
				Bukkit.getConsoleSender().sendMessage("§c[StatsSB] §bSuccess connected with your database");
			}
			catch(Exception e) {
				Bukkit.getConsoleSender().sendMessage("§c[StatsSB] §4Error when connect with your database");
				Bukkit.getConsoleSender().sendMessage("§c[StatsSB] §4Verify error: " + e.getMessage());
				Bukkit.getConsoleSender().sendMessage("§c[StatsSB] §4Disable plugin.");
				Bukkit.getPluginManager().disablePlugin(this);
				return;
			}
        	// A failure to create the table is only logged; the plugin stays enabled.
        	try {
        		Statement tablecheck = conn.createStatement();
        		tablecheck.executeUpdate("CREATE TABLE IF NOT EXISTS `stats` (PlayerName VARCHAR(28), kills INT, deaths INT);");
        	}
        	catch(Exception e) {
        		e.printStackTrace();
        	}
        }
        // Any entry under MainOptions.EnabledWorlds sets the Events flag; an empty or missing list
        // leaves it unchanged.
        if(!getConfig().getStringList("MainOptions.EnabledWorlds").isEmpty()) {
        	Events.disableworlds = true;
        }

        // Creates the data folder if needed and writes any missing default keys to config.yml.
        loadConfig();
        try {
			CreateFiles.makestatsFiles();
		} catch (IOException e1) {
			e1.printStackTrace();
		}


	}

	/**
	 * saveData must run before save, because it fills the in-memory YAML that save then writes to
	 * leaderboard.yml.
	 */
	@Override
	public void onDisable() {
		saveData();
		save();
	}

	@Override

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args ) {


		// Returning false for a non-player lets Bukkit print the command's usage text.
		if (!(sender instanceof Player)) {
			return false;
		}
		Random r = new Random();

		// The random pick from this palette colors the header and footer bars of the /stats
		// output.
		ChatColor[] colors = { ChatColor.DARK_AQUA, ChatColor.GOLD, ChatColor.GRAY,ChatColor.BLUE,
				ChatColor.GREEN, ChatColor.AQUA,ChatColor.RED, ChatColor.LIGHT_PURPLE, ChatColor.YELLOW };

		Player p = (Player) sender;

		if (cmd.getName().equalsIgnoreCase("leaderboard")) {
			TopKills.showTops(p);
			return true;
		}


		// Needs statssb.reload. The config is reloaded first, then both YAML files are rewritten
		// and reparsed, and then every online sidebar is rebuilt from the new settings.
		if(cmd.getName().equalsIgnoreCase("sbreload")) {
			if(!p.hasPermission("statssb.reload")) {
				p.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to preform this command. Please contact the server administrators if you believe that this is an error.");
				return true;
			}

			try {
				reloadConfig();
				saveFiles();
				loadFiles();

			}
			catch(Exception ex) {
				getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR: Something went wrong with StatsScoreBoard. Please send the following to the Developer");
				getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR REASON: " + ChatColor.GOLD + "Something went wrong while reloading the files.");
				getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- Start Stack Trace --------------");
				ex.printStackTrace();
				getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- End Stack Trace --------------");

			}
			p.sendMessage(ChatColor.GREEN + "[" + ChatColor.AQUA + "StatsScoreboardPlus" + ChatColor.GREEN + "] " + ChatColor.GRAY + "Files successfully reloaded!");

			//refresh all scoreboards
			for(Player pl : Bukkit.getOnlinePlayers()) {
				// Each player is handled on their own, so one failure is logged and the loop moves
				// on to the next player.
				try {
					Scoreboard.addScoreboard(pl);
				}
				catch(Exception ex) {
					getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR: Something went wrong with StatsScoreBoard. Please send the following to the Developer");
					getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "POSSIBLE ERROR REASON: " + ChatColor.GOLD + "Scoreboard Title length too long, Title must be shorter then 32 characters");
					getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- Start Stack Trace --------------");
					ex.printStackTrace();
					getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- End Stack Trace --------------");
					continue;

				}
			}
			return true;
		}

		if(cmd.getName().equalsIgnoreCase("stats")) {

			// The StatsCommand.enabled check comes first; the permission check applies only when
			// StatsCommand.enable-permission is true.
			if(!getConfig().getBoolean("StatsCommand.enabled")) {
				p.sendMessage(ChatColor.RED + "This Command is not Enabled!");
				return true;
			}

			if(getConfig().getBoolean("StatsCommand.enable-permission")) {
				if(!p.hasPermission("statssb.stats")) {

					// Turns & color codes in the configured message into section signs.
					p.sendMessage(getConfig().getString("StatsCommand.no-permission-message").replaceAll("&", "§"));
					return true;
				}
			}
			// stats.yml is read fresh from disk on each call; missing keys read as 0, so an
			// unknown player shows all zeros.
			File statsfile = new File(getInstance().getDataFolder(), "stats.yml");
			FileConfiguration stats = YamlConfiguration.loadConfiguration(statsfile);
			int Kills = stats.getInt("stats." + p.getName() + ".kills");
			int Streak = stats.getInt("stats." + p.getName() + ".streak");
			int deaths = stats.getInt("stats." + p.getName() + ".deaths");
			// With no deaths the ratio is just the kill count; otherwise it is kills divided by
			// deaths, e.g. 7 kills and 2 deaths give 3.5.
			double kd = 0;
			double Deaths = deaths;
			if(Deaths == 0) {
				kd = Kills;
			}
			else if(Deaths >= 1) {
				kd = Kills / Deaths;
			}

			// Three or more arguments are rejected. Zero shows the sender, one shows a named
			// player, and exactly two matches neither branch and falls through to the final
			// message.
			if(args.length >= 3) {
				p.sendMessage(ChatColor.RED + "Invalid Usage: " + ChatColor.GRAY + "/stats " + ChatColor.RED + "[playername]");
				return true;
			}
			if(args.length == 0) {
				Object color = colors[r.nextInt(colors.length)];
				p.sendMessage(color + "       " + ChatColor.BOLD + "" + ChatColor.STRIKETHROUGH + "---------" + ChatColor.RESET + " " + p.getName() + "'s Stats " + color + "" +ChatColor.BOLD + ChatColor.STRIKETHROUGH + "---------");
				p.sendMessage(ChatColor.DARK_AQUA + " User: " + ChatColor.AQUA + p.getName());
				p.sendMessage(ChatColor.DARK_AQUA + " Kills: " + ChatColor.AQUA + getInstance().addCommas(Kills));
				p.sendMessage(ChatColor.DARK_AQUA + " Deaths: " + ChatColor.AQUA + getInstance().addCommas(deaths));
				p.sendMessage(ChatColor.DARK_AQUA + " KD: " + ChatColor.AQUA + roundTwoDecimals(kd));
				p.sendMessage(ChatColor.DARK_AQUA + " Current Streak: " + ChatColor.AQUA + Streak);
				p.sendMessage(color + "                " + ChatColor.BOLD +  ChatColor.STRIKETHROUGH + "----------------------");
				return true;
			}
			else if (args.length == 1) {
				if(Bukkit.getOfflinePlayer(args[0]) == null) {
					p.sendMessage(ChatColor.RED + "This player has never logged in!");
					return true;
				}
				// Only kills and deaths are shown for another player; the streak line appears only
				// in the sender's own view.
				OfflinePlayer tgp = Bukkit.getOfflinePlayer(args[0]);
				int tgpKills = stats.getInt("stats." + tgp.getName() + ".kills");
				int tgpdeaths = stats.getInt("stats." +tgp.getName() + ".deaths");
				double tgpkd = 0;
				double tgpDeaths = tgpdeaths;
				if(tgpDeaths == 0) {
					tgpkd = tgpKills;
				}
				else if(tgpDeaths >= 1) {
					tgpkd = tgpKills / tgpDeaths;
				}


				Object color = colors[r.nextInt(colors.length)];
				p.sendMessage(color + "       " + ChatColor.BOLD + "" + ChatColor.STRIKETHROUGH + "---------" + ChatColor.RESET + " " + tgp.getName() + "'s Stats " + color + "" +ChatColor.BOLD + ChatColor.STRIKETHROUGH + "---------");
				p.sendMessage(ChatColor.DARK_AQUA + " User: " + ChatColor.AQUA + tgp.getName());
				p.sendMessage(ChatColor.DARK_AQUA + " Kills: " + ChatColor.AQUA + getInstance().addCommas(tgpKills));
				p.sendMessage(ChatColor.DARK_AQUA + " Deaths: " + ChatColor.AQUA + getInstance().addCommas(tgpdeaths));
				p.sendMessage(ChatColor.DARK_AQUA + " KD: " + ChatColor.AQUA + roundTwoDecimals(tgpkd));
				p.sendMessage(color + "                " + ChatColor.BOLD +  ChatColor.STRIKETHROUGH + "----------------------");
				return true;


			}

		}
		// Reached for any unmatched command name and for /stats with exactly two arguments.
		sender.sendMessage("[StatsScoreboardPLUS] These commands cant be ran from the console!");
		return true;

	}

	/**
	 * Rounds half up to two places, e.g. 2.34567 becomes 234.567, rounds to 235 and gives 2.35.
	 */
	public double roundTwoDecimals(double d) {
		d = Math.round(d * 100);
		d = d / 100;
	return d;
	}

	/**
	 * precision sets the number of decimal places; precision 1 gives scale 10, so 3.14159 becomes
	 * 31.4159, rounds to 31 and gives 3.1.
	 */
	public double roundOneDecimal(double value, int precision) {
	    int scale = (int) Math.pow(10, precision);
	    return (double) Math.round(value * scale) / scale;
	}


	public void loadConfig() {
		if (!getDataFolder().exists()) {
			getDataFolder().mkdir();
		}

		getConfig().options().copyDefaults(true);
		saveConfig();
	}

	/**
	 * Loads each file and saves it straight back, so both are rewritten in YAML form; a file that
	 * does not exist loads as empty.
	 */
	public static void saveFiles() {
		File statsfile = new File(getInstance().getDataFolder(), "stats.yml");
		FileConfiguration statsList = YamlConfiguration.loadConfiguration(statsfile);

		File lbfile = new File(getInstance().getDataFolder(), "leaderboard.yml");
		FileConfiguration lb = YamlConfiguration.loadConfiguration(lbfile);

		try{
			statsList.save(statsfile);
			lb.save(lbfile);
		}
		catch(IOException ex) {
			getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR: Something went wrong with StatsScoreBoard. Please send the following to the Developer");
			getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR REASON: " + ChatColor.GOLD + "Something went wrong saving the stats and leaderboard files.");
			getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- Start Stack Trace --------------");
			ex.printStackTrace();
			getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- End Stack Trace --------------");

		}
	}




	/**
	 * Parses both files so that bad YAML syntax is reported on the console.
	 */
	public static void loadFiles() {
		File statsfile = new File(getInstance().getDataFolder(), "stats.yml");
		FileConfiguration statsList = YamlConfiguration.loadConfiguration(statsfile);


		File lbfile = new File(getInstance().getDataFolder(), "leaderboard.yml");
		FileConfiguration lb = YamlConfiguration.loadConfiguration(lbfile);


		try{
			statsList.load(statsfile);
			lb.load(lbfile);



		}
		catch(IOException | InvalidConfigurationException e) {

			getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR: Something went wrong with StatsScoreBoard. Please send the following to the Developer");
			getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR REASON: " + ChatColor.GOLD + "Something went wrong loading the stats and leaderboard files.");
			getInstance().getServer().getConsoleSender().sendMessage(ChatColor.GREEN + "POSSIBLE FIX: " + ChatColor.GOLD + "Go through your leaderboard/stats files and make sure your syntax is correct.");
			getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- Start Stack Trace --------------");
			e.printStackTrace();
			getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- End Stack Trace --------------");
		}
	}

	/**
	 * Loads leaderboard.yml into the shared data object, creating an empty file first if it is
	 * absent. Every failure is only printed, so the shared object is always returned even when
	 * loading fails.
	 */
	public YamlConfiguration getData() {
		if (this.dataFile.exists()) {
			try {
				this.data.load(this.dataFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return this.data;
		}
		try {
			this.dataFile.createNewFile();

			try {
				this.data.load(this.dataFile);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return this.data;
		} catch (Exception e) {
			e.printStackTrace();
			return this.data;
		}
	}

	/**
	 * Stores each player's count under <name>.kills. Offline players are included only when
	 * TopKills.players is non-null and holds their name, while all online players are written.
	 */
	public void saveData() {
		for (OfflinePlayer p : Bukkit.getOfflinePlayers()) {
			if ((TopKills.players != null) && (TopKills.players.contains(p.getName()))) {
				this.data.set(p.getName() + ".kills", TopKills.kills.get(p.getName()));
			}
		}
		for (Player p : Bukkit.getOnlinePlayers()) {
			this.data.set(p.getName() + ".kills", TopKills.kills.get(p.getName()));
		}
	}

	/**
	 * Writes the shared data to leaderboard.yml, creating the file first if it does not exist.
	 */
	public void save() {
		if (this.dataFile.exists()) {
			try {
				this.data.save(this.dataFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				this.dataFile.createNewFile();
				try {
					this.data.save(this.dataFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Values below 1000, negatives included, are returned as plain digits; larger ones use US
	 * grouping, e.g. 1234567 becomes 1,234,567.
	 */
	public String addCommas(int i) {
		if(i<1000) {
			return Integer.toString(i);
		}
		NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
		String numberAsString = numberFormat.format(i);
		return numberAsString;
	}
	public String addCommas(Object o) {
		// Expects an Integer; the cast unboxes it, and any other type throws ClassCastException.
		int i = (int) o;
		if(i<1000) {
			return Integer.toString(i);
		}
		NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
		String numberAsString = numberFormat.format(i);
		return numberAsString;
	}


}
