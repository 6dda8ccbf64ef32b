/*
 * Builds and prints the kill leaderboard. init runs once the plugin instance exists: it reads the
 * leaderboard.yml table into the kills map, seeding 0 for every named offline player without an
 * entry, and reads display settings from the Leaderboard config section. showTops then sorts that
 * map by kill count and prints the top entries with those colors. The static players and kills
 * fields are also read by StatsScoreboard.saveData when it saves the table.
 */
package me.Aldania.StatsSB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class TopKills {

	/**
	 * Holds every key in the data file, nested ones included, so a name appears alongside paths
	 * such as name.kills.
	 */
	public static Set<String> players;
	public static Map<String, Integer> kills = new HashMap<>();
	public static int topNum = 10;
	public static List<String> tops = new ArrayList<>();

	public static String numColor;
	public static String playerColor;
	public static String arrowColor;
	public static String killValueColor;
	public static String topBorderColor;
	public static String titleColor;
	public static String title;
	public static String borders;

	/**
	 * Does nothing unless StatsScoreboard.getInstance has been set. Any entries seeded with 0 are
	 * persisted by the saveData and save calls at the end.
	 */
	public static void init() {
		if (StatsScoreboard.getInstance() != null) {
			StatsScoreboard.getInstance().getConfig().options().copyDefaults(true);
			StatsScoreboard.getInstance().saveConfig();
			StatsScoreboard.getInstance().getData().options().copyDefaults(true);
			StatsScoreboard.getInstance().save();

			players = StatsScoreboard.getInstance().getData().getKeys(true);
			if (players == null)
				players = new HashSet<>();
			
			if (players != null) {
				for (OfflinePlayer p : Bukkit.getOfflinePlayers()) {
					if (p.getName() == null)
						continue;
					if (players.contains(p.getName())) {
						kills.put(p.getName(),
								StatsScoreboard.getInstance().getData().getInt(p.getName() + ".kills"));
					} else {
						kills.put(p.getName(), 0);
						StatsScoreboard.getInstance().getData().set(p.getName() + ".kills", 0);
					}
				}
			}
			topNum = StatsScoreboard.getInstance().getConfig().getInt("Leaderboard.number-of-players-to-show");
			numColor = StatsScoreboard.getInstance().getConfig().getString("Leaderboard.color-of-number");
			playerColor = StatsScoreboard.getInstance().getConfig().getString("Leaderboard.color-of-player-name");
			arrowColor = StatsScoreboard.getInstance().getConfig().getString("Leaderboard.color-of-arrow");
			killValueColor = StatsScoreboard.getInstance().getConfig().getString("Leaderboard.color-of-kill-value");
			topBorderColor = StatsScoreboard.getInstance().getConfig().getString("Leaderboard.color-of-top-border");
			titleColor = StatsScoreboard.getInstance().getConfig().getString("Leaderboard.color-of-title");
			title = StatsScoreboard.getInstance().getConfig().getString("Leaderboard.title");
			borders = StatsScoreboard.getInstance().getConfig().getString("Leaderboard.borders");

			StatsScoreboard.getInstance().saveData();
			StatsScoreboard.getInstance().save();
		}
	}

	/**
	 * Sorts a snapshot of the map entries by value in descending order and prints up to topNum of
	 * them, numbered from 1. For example, {A=3, B=7, C=1} with topNum 2 prints "#1 B >> 7 kills"
	 * and then "#2 A >> 3 kills". Color strings use & as the prefix and are converted to §.
	 */
	public static void showTops(final Player p) {
		int count = 1;

		Object[] sortedEntries = kills.entrySet().toArray();
		Arrays.sort(sortedEntries, new Comparator() {
			public int compare(Object o1, Object o2) {
				return ((Integer) ((Map.Entry) o2).getValue()).compareTo((Integer) ((Map.Entry) o1).getValue());
			}
		});

		p.sendMessage(topBorderColor.replaceAll("&", "§") + borders);
		p.sendMessage(" ");
		p.sendMessage("      " + titleColor.replaceAll("&", "§") + title + "                ");
		p.sendMessage(" ");

		for (Object e : sortedEntries) {
			if (count <= topNum) {
				p.sendMessage(numColor.replaceAll("&", "§") + "#" + Integer.toString(count) + " " + playerColor.replaceAll("&", "§")
						+ Bukkit.getOfflinePlayer((String) ((Map.Entry) e).getKey()).getName() + arrowColor.replaceAll("&", "§")
						+ " >> " + killValueColor.replaceAll("&", "§") + ((Map.Entry) e).getValue() + plural((Integer) ((Map.Entry) e).getValue()));

				count++;
			}
		}

		p.sendMessage("                  ");
		p.sendMessage(topBorderColor.replaceAll("&", "§") + borders);
	}

	/**
	 * Only a value of exactly 1 is singular; 0 and every other value get " kills".
	 */
	public static String plural(int value) {
		if (value == 1)
			return " kill";

		return " kills";
	}

}
