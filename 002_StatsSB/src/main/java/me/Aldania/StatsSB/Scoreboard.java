/*
 * Builds a sidebar for one player from that player's stats.yml entries and the plugin's Scoreboard
 * settings, then sends it through SimpleScoreboard. MainOptions.KillStreaks.enabled picks one of
 * two layouts. The streak layout has eight lines scored 7 down to 0 and prints kills and deaths
 * without commas; the other has seven lines scored 6 down to 0, has no streak line and formats the
 * counts with addCommas. Both show the date in the configured time zone and the kill/death ratio
 * rounded to two places.
 */
package me.Aldania.StatsSB;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Main's /sbreload calls addScoreboard for each online player.
 */
public class Scoreboard {

	/**
	 * Captured once, when the class is first used, so Main.getInstance must already be set by
	 * then.
	 */
	public static FileConfiguration config = Main.getInstance().getConfig();

	public static void addScoreboard(Player p) {

		// Re-read from disk on each call, so the sidebar shows whatever stats.yml holds at that
		// moment.
		File statsfile = new File(Main.getInstance().getDataFolder(), "stats.yml");
		FileConfiguration stats = YamlConfiguration.loadConfiguration(statsfile);
		Date now = new Date();
		int Kills = stats.getInt("stats." + p.getName() + ".kills");
		int deaths = stats.getInt("stats." + p.getName() + ".deaths");
		double kd = 0;
		double Deaths = deaths;
		int Streak = stats.getInt("stats." + p.getName() + ".streak");
		// A player with no deaths gets a ratio equal to their kills, e.g. 5 kills and 0 deaths
		// show 5.0, while 5 kills and 2 deaths show 2.5.
		if (Deaths == 0) {
			kd = Kills;
		} else {
			if (Deaths != 0) {
				kd = Kills / Deaths;
			}
		}
		// An unknown zone ID makes TimeZone.getTimeZone fall back to GMT.
		String timezone = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
				.getString("Scoreboard.dateTimeZone");
		// Decides whether the current-streak line is shown and which score numbers the other lines
		// get.
		if (config.getBoolean("MainOptions.KillStreaks.enabled")) {
			SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy");

			date.setTimeZone(TimeZone.getTimeZone(timezone));
			// Each color and prefix setting has & replaced by the section sign, so config values
			// can use & color codes.
			String title = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
					.getString("Scoreboard.title").replace("&", "§");
			String KillsPrefix = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
					.getString("Scoreboard.Kills-Prefix").replace("&", "§");
			String KillsColor = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
					.getString("Scoreboard.Kills").replace("&", "§");
			String DeathsPrefix = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
					.getString("Scoreboard.Deaths-Prefix").replace("&", "§");
			String DeathsColor = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
					.getString("Scoreboard.Deaths").replace("&", "§");
			String KDPrefix = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
					.getString("Scoreboard.KD-Prefix").replace("&", "§");
			String KDColor = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
					.getString("Scoreboard.KD").replace("&", "§");
			// CURRENT STREAK VAR
			String StreakPrefix = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
					.getString("Scoreboard.Streak-Prefix").replace("&", "§");
			String StreakColor = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
					.getString("Scoreboard.Streak").replace("&", "§");

			// Color of the bottom strikethrough bar; the divider and blank lines use different
			// reset strings so they stay separate lines.
			String linecolors = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
					.getString("Scoreboard.scoreboardlinescolor").replace("&", "§");

			// Create a scoreboard instance
			SimpleScoreboard scoreboard = new SimpleScoreboard(title);

			// Add lines to the scoreboard (<message>, <score>)
			// The line with the highest score is at the top
			// the line with the lowest score is at the bottom

			// DATE
			scoreboard.add(ChatColor.GRAY + "" + date.format(now), 7);

			// DIVIDER
			scoreboard.add(ChatColor.RESET.toString() + " ", 6);

			// KILLS
			scoreboard.add(KillsPrefix + " " + KillsColor + Kills + "", 5);

			// DEATHS
			scoreboard.add(DeathsPrefix + " " + DeathsColor + deaths + "", 4);

			// KD
			scoreboard.add(KDPrefix + " " + KDColor + Main.getInstance().roundTwoDecimals(kd), 3);
			// STREAK
			scoreboard.add(StreakPrefix + " " + StreakColor + Streak, 2);

			// BLANK LINE
			scoreboard.add(ChatColor.RESET.toString() + ChatColor.RESET.toString() + "", 1);

			// BOTTOM LINE
			scoreboard.add(linecolors + "" + ChatColor.BOLD + ChatColor.STRIKETHROUGH + "-------------", 0);

			// Create scoreboard with given lines
			scoreboard.build();

			// Send the scoreboard to the player
			scoreboard.send(p);
		} else {
			// Same setup as the streak layout with every score one lower, so the bottom bar still
			// sits at 0.
			SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy");
			date.setTimeZone(TimeZone.getTimeZone(timezone));
			String title = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
					.getString("Scoreboard.title").replace("&", "§");
			String KillsPrefix = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
					.getString("Scoreboard.Kills-Prefix").replace("&", "§");
			String KillsColor = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
					.getString("Scoreboard.Kills").replace("&", "§");
			String DeathsPrefix = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
					.getString("Scoreboard.Deaths-Prefix").replace("&", "§");
			String DeathsColor = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
					.getString("Scoreboard.Deaths").replace("&", "§");
			String KDPrefix = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
					.getString("Scoreboard.KD-Prefix").replace("&", "§");
			String KDColor = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
					.getString("Scoreboard.KD").replace("&", "§");
			// No streak line when kill streaks are disabled
			String linecolors = Bukkit.getPluginManager().getPlugin("StatsScoreboardPLUS").getConfig()
					.getString("Scoreboard.scoreboardlinescolor").replace("&", "§");

			// Create a scoreboard instance
			SimpleScoreboard scoreboard = new SimpleScoreboard(title);

			// Add lines to the scoreboard (<message>, <score>)
			// The line with the highest score is at the top
			// the line with the lowest score is at the bottom

			// DATE
			scoreboard.add(ChatColor.GRAY + "" + date.format(now), 6);

			// DIVIDER
			scoreboard.add(ChatColor.RESET.toString() + " ", 5);

			// KILLS
			scoreboard.add(KillsPrefix + " " + KillsColor + Main.getInstance().addCommas(Kills) + "", 4);

			// DEATHS
			scoreboard.add(DeathsPrefix + " " + DeathsColor + Main.getInstance().addCommas(deaths), 3);

			// KD
			scoreboard.add(KDPrefix + " " + KDColor + Main.getInstance().roundTwoDecimals(kd), 2);

			// BLANK LINE
			scoreboard.add(ChatColor.RESET.toString() + ChatColor.RESET.toString() + "", 1);

			// BOTTOM LINE
			scoreboard.add(linecolors + "" + ChatColor.BOLD + ChatColor.STRIKETHROUGH + "-------------", 0);

			// Create scoreboard with given lines
			scoreboard.build();

			// Send the scoreboard to the player
			scoreboard.send(p);
		}
	}
}
