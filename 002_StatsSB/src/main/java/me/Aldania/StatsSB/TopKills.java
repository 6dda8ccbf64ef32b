/*
 * Keeps a cache mapping player names to kill counts, filled from the plugin's data file, and
 * prints a ranked kill leaderboard to a player in chat. init must run first: it seeds the cache
 * from every known offline player, writes a zero entry for anyone with no stored count, and loads
 * the leaderboard size, colors, title and borders from the config. showTops then sorts the cached
 * entries from highest count down and sends at most topNum ranked lines between two border lines.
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
     * Every key path in the data file, nested paths included, so a player is found by the
     * top-level key equal to their name.
     */
    public static Set<String> players;
    public static Map<String, Integer> kills = new HashMap<String, Integer>();
    public static int topNum = 10;
    public static List<String> tops = new ArrayList<String>();
    public static String numColor;
    public static String playerColor;
    public static String arrowColor;
    public static String killValueColor;
    public static String topBorderColor;
    public static String titleColor;
    public static String title;
    public static String borders;

    public static void init() {
        if (Main.getInstance() != null) {
            Main.getInstance().getConfig().options().copyDefaults(true);
            Main.getInstance().saveConfig();
            Main.getInstance().getData().options().copyDefaults(true);
            Main.getInstance().save();
            players = Main.getInstance().getData().getKeys(true);
            if (players == null)
                players = new HashSet<String>();

            if (players != null) {
                for (OfflinePlayer p: Bukkit.getOfflinePlayers()) {
                    if (p.getName() == null)
                        continue;
                    // A player with no stored section starts at zero both in the cache and in the
                    // data file, so later reads of name.kills find a value.
                    if (players.contains(p.getName())) {
                        kills.put(p.getName(), Main.getInstance().getData().getInt(p.getName() + ".kills"));
                    } else {
                        kills.put(p.getName(), 0);
                        Main.getInstance().getData().set(p.getName() + ".kills", 0);
                    }
                }
            }
            // With a value of 0 or less, no rank lines are printed.
            topNum = Main.getInstance().getConfig().getInt("Leaderboard.number-of-players-to-show");
            numColor = Main.getInstance().getConfig().getString("Leaderboard.color-of-number");
            playerColor = Main.getInstance().getConfig().getString("Leaderboard.color-of-player-name");
            arrowColor = Main.getInstance().getConfig().getString("Leaderboard.color-of-arrow");
            killValueColor = Main.getInstance().getConfig().getString("Leaderboard.color-of-kill-value");
            topBorderColor = Main.getInstance().getConfig().getString("Leaderboard.color-of-top-border");
            titleColor = Main.getInstance().getConfig().getString("Leaderboard.color-of-title");
            title = Main.getInstance().getConfig().getString("Leaderboard.title");
            borders = Main.getInstance().getConfig().getString("Leaderboard.borders");
            Main.getInstance().saveData();
            Main.getInstance().save();
        }
    }

    public static void showTops(Player p) {
        int count = 1;
        Object[] entries = kills.entrySet().toArray();
        // Comparing o2 to o1 gives descending order: counts 3, 7, 5 sort as 7, 5, 3, and equal
        // counts keep the map's iteration order because this sort is stable.
        Arrays.sort(entries, new Comparator < Object > () {
            @SuppressWarnings({"rawtypes", "unchecked"})
            public int compare(final Object o1, final Object o2) {
                return ((Map.Entry < String, Integer > ) o2).getValue().compareTo(((Map.Entry < String, Integer > ) o1).getValue());
            }
        });
        // Config colors use & codes, and each is turned into the section sign that chat reads as a
        // format code.
        p.sendMessage(topBorderColor.replaceAll("&", "§") + borders);
        p.sendMessage(" ");
        p.sendMessage("      " + titleColor.replaceAll("&", "§") + title + "                ");
        p.sendMessage(" ");
        for (Object e: entries) {
            // Every entry is visited but only the first topNum get a line; with topNum 10 and 25
            // players, ranks #1 to #10 are sent.
            if (count <= topNum) {
                p.sendMessage(numColor.replaceAll("&", "§") + "#" + Integer.toString(count) + " " + playerColor.replaceAll("&", "§") + Bukkit.getOfflinePlayer(((Map.Entry < String, Integer > ) e).getKey()).getName() + arrowColor.replaceAll("&", "§") + " >> " + killValueColor.replaceAll("&", "§") + Main.getInstance().addCommas(((Map.Entry < String, Integer > ) e).getValue()) + plural(((Map.Entry <String, Integer> ) e).getValue()));
                count++;
            }
        }
        p.sendMessage("                  ");
        p.sendMessage(topBorderColor.replaceAll("&", "§") + borders);
    }
    public static String plural(int value)
    {
    	// Only exactly 1 takes the singular, so 0 reads as 0 kills.
    	if(value==1)
    	{
    		return " kill";
    	}
    	else
    	{
    		return " kills";
    	}
    }
}
