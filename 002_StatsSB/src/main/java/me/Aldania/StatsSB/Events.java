/*
 * Keeps per-player kill, death and kill-streak counts in a stats.yml configuration that is loaded
 * once when the listener is built, and updates them from chat, death, join, respawn and
 * world-change events. Death handling writes the new counts to the in-memory configuration first,
 * then saves it through saveFiles, then sends messages, then optionally mirrors the counts to
 * MySQL, and finally schedules a scoreboard rebuild on the main thread. The static disableworlds
 * flag limits most handlers to worlds listed in MainOptions.EnabledWorlds. Kill counts are also
 * copied into the leaderboard configuration and into the shared TopKills.kills map, which onJoin
 * seeds for each player who joins.
 */
package me.Aldania.StatsSB;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import me.Aldania.StatsSB.mysql.MySQL;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.Plugin;

public class Events implements Listener {

    /**
     * The constructor registers the instance with the plugin manager, so building an Events object
     * is all it takes to activate its handlers. Each instance that is built gets every event.
     */
    public Events(Main plugin) {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * When true, the death, join, respawn and world-change handlers look up the relevant player's
     * world in the config list MainOptions.EnabledWorlds and stop early when it is not listed.
     */
    public static Boolean disableworlds = false;
    public static List<String> enabledworlds = new ArrayList<String>();
    /**
     * Field initializers run before the constructor body, so Main.getInstance() must already
     * return the plugin when an Events instance is created.
     */
    Plugin pl = Main.getInstance();
    File statsfile = new File(Main.getInstance().getDataFolder(), "stats.yml");
    /**
     * Both configurations are read from disk only at this point. After that, this instance works
     * on its in-memory copy, so edits made to the files while the server runs are not seen and are
     * overwritten on the next save.
     */
    FileConfiguration stats = YamlConfiguration.loadConfiguration(statsfile);
    File lbfile = new File(Main.getInstance().getDataFolder(), "leaderboard.yml");
    FileConfiguration lb = YamlConfiguration.loadConfiguration(lbfile);

    @EventHandler
    public void onPlayerChatEvent(AsyncPlayerChatEvent e) {
        // When KillPrefix is on, the normal chat line is replaced by one that starts with the
        // sender's kill count.
        if (Main.getInstance().getConfig().getBoolean("MainOptions.KillPrefix")) {
            Player p = e.getPlayer();

            int killerkills = 0;
            // getInt returns 0 for a missing path, so players with no stats entry show 0 kills.
            if (stats.getInt("stats." + p.getName() + ".kills") != 0) {
                killerkills = stats.getInt("stats." + p.getName() + ".kills");
            }

            // In the layout, %kills% becomes the addCommas form of the count and every & becomes
            // the section sign that Minecraft uses for colour codes. For example, a layout of
            // "&7[%kills%]" with 5 kills becomes the section sign followed by "7[5]", if addCommas
            // leaves a count that small unchanged.
            String killprefix =
                    Main.getInstance().getConfig().getString("MainOptions.KillPrefixLayout").replaceAll("%kills%", Main.getInstance().addCommas(killerkills) + "").replaceAll("&", "\u00A7");

            // Cancelling stops the server's default chat output. The loop then sends the rebuilt
            // line to every online player, whatever recipient set the event held.
            e.setCancelled(true);

            for (Player paramAllPlayers : Bukkit.getOnlinePlayers()) {
                paramAllPlayers.sendMessage(killprefix + " " + e.getPlayer().getDisplayName() + ": " + e.getMessage());
            }
        }
    }

    /**
     * The handler has two paths: deaths with no player killer, and player kills. Each path is
     * split again by disableworlds. Any exception that is not caught inside is logged by the outer
     * catch, which stops the rest of the handler for that death.
     */
    @EventHandler
    public void onPlayerDeath(final PlayerDeathEvent e) {
        try {
            final Player p = e.getEntity().getPlayer();
            if (e.getEntity().getKiller() == null) {
                // A player with no recorded deaths reads as 0, so the first death stores 1.
                int deaths = stats.getInt("stats." + p.getName() + ".deaths");
                if (disableworlds) {
                    // If MainOptions.EnabledWorlds is missing, getList returns null. The exception
                    // that follows is logged by the outer catch, and the death is not counted.
                    if (!Main.getInstance().getConfig().getList("MainOptions.EnabledWorlds").contains(p.getWorld().getName())) {
                        return;
                    }
                    // A death without a killer adds one death and resets the player's streak to 0.
                    // The in-memory change is then written to stats.yml at once.
                    this.stats.set("stats." + p.getName() + ".deaths", deaths + 1);
                    this.stats.set("stats." + p.getName() + ".streak", 0);
                    saveFiles();

                    // The message is sent only to the player who died, not broadcast. It is
                    // enabled by DeathBroadcastUnknownKillerToggle, while its text comes from
                    // KillBroadcastUnknownKiller.
                    if (Main.getInstance().getConfig().getBoolean("Messages.DeathBroadcastUnknownKillerToggle")) {
                        p.sendMessage(Main.getInstance().getConfig().getString("Messages.KillBroadcastUnknownKiller").replaceAll("%killed%", p.getName()).replaceAll("&", "\u00A7"));
                    }

                    // A MySQL failure is logged here and does not stop the scoreboard update that
                    // follows.
                    if (Main.getInstance().getConfig().getBoolean("MySQL.Enabled")) {
                        try {
                            MySQL.addDeaths(p, 1);
                        } catch (Exception ex) {
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR: Something went wrong with StatsScoreBoard. Please send the following to the Developer");
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR REASON: " + ChatColor.GOLD + "MySQL Failure");
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- Start Stack Trace --------------");
                            ex.printStackTrace();
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- End Stack Trace --------------");
                        }
                    }
                    if (pl.getConfig().getBoolean("Scoreboard.enabled")) {
                        // The scoreboard is rebuilt 20 ticks later on the main server thread,
                        // after the death has been recorded. If the rebuild fails, the failure is
                        // only logged.
                        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
                            public void run() {
                                try {
                                    Scoreboard.addScoreboard(p);
                                } catch (Exception ex) {
                                    Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR: Something went wrong with StatsScoreBoard. Please send the following to the Developer");
                                    Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "POSSIBLE ERROR REASON: " + ChatColor.GOLD + "Scoreboard Title length too long, Title must be shorter then 32 characters");
                                    Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- Start Stack Trace --------------");
                                    ex.printStackTrace();
                                    Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- End Stack Trace --------------");
                                }
                            }
                        }, 20);
                    }
                } else {
                    // In this branch MySQL.addDeaths is called whatever MySQL.Enabled says, and
                    // outside any inner try. If it throws, control goes to the outer catch, and
                    // the saves, message and scoreboard update that follow are skipped, while the
                    // in-memory counts stay changed.
                    this.stats.set("stats." + p.getName() + ".deaths", deaths + 1);
                    this.stats.set("stats." + p.getName() + ".streak", 0);
                    MySQL.addDeaths(p, 1);
                    // Main's saveData and save run before this listener writes stats.yml through
                    // saveFiles.
                    Main.getInstance().saveData();
                    Main.getInstance().save();
                    saveFiles();
                    if (Main.getInstance().getConfig().getBoolean("Messages.DeathBroadcastUnknownKillerToggle")) {
                        p.sendMessage(Main.getInstance().getConfig().getString("Messages.KillBroadcastUnknownKiller").replaceAll("%killed%", p.getName()).replaceAll("&", "\u00A7"));
                    }
                    if (pl.getConfig().getBoolean("Scoreboard.enabled")) {
                        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
                            public void run() {
                                try {
                                    Scoreboard.addScoreboard(p);
                                } catch (Exception ex) {
                                    Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR: Something went wrong with StatsScoreBoard. Please send the following to the Developer");
                                    Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "POSSIBLE ERROR REASON: " + ChatColor.GOLD + "Scoreboard Title length too long, Title must be shorter then 32 characters");
                                    Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- Start Stack Trace --------------");
                                    ex.printStackTrace();
                                    Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- End Stack Trace --------------");
                                }
                            }
                        }, 20);
                    }
                }
            } else {
                // getKiller is non-null on this path, so k is the player credited with the kill.
                final Player k = e.getEntity().getKiller();
                int deaths = stats.getInt("stats." + p.getName() + ".deaths");
                int killerkills = 0;
                if (stats.getInt("stats." + k.getName() + ".kills") != 0) {
                    killerkills = stats.getInt("stats." + k.getName() + ".kills");
                }
                // A negative stored streak is treated as 0. For example, a stored -2 gives
                // currentStreak 0, so the new streak becomes 1.
                int currentStreak = 0;
                if (stats.getInt("stats." + k.getName() + ".streak") >= 0) {
                    currentStreak = stats.getInt("stats." + k.getName() + ".streak");
                }

                if (disableworlds) {
                    // Here the killer's world is checked, not the victim's.
                    if (!Main.getInstance().getConfig().getList("MainOptions.EnabledWorlds").contains(k.getWorld().getName())) {
                        return;
                    }
                    this.stats.set("stats." + p.getName() + ".deaths", deaths + 1);
                    this.stats.set("stats." + k.getName() + ".kills", killerkills + 1);
                    // The leaderboard entry is keyed by the bare player name, without the "stats."
                    // prefix, and gets the same new kill count as stats.yml.
                    lb.set(k.getName() + ".kills", killerkills + 1);
                    // The map entry is expected to exist from onJoin's putIfAbsent. If it is
                    // missing, get returns null and unboxing it throws. The outer catch then logs
                    // the error after the kill and death counts have been set in memory but before
                    // anything is saved.
                    TopKills.kills.put(k.getName(), TopKills.kills.get(k.getName()) + 1);
                    // The victim's reset comes after the killer's increment. If killer and victim
                    // are the same player, the reset wins: kills and deaths each go up by one, and
                    // the streak ends at 0.
                    this.stats.set("stats." + k.getName() + ".streak", currentStreak + 1);
                    this.stats.set("stats." + p.getName() + ".streak", 0);
                    saveFiles();
                    // The check is for exactly 3, so the streak broadcast fires once when the
                    // killer reaches a third kill in a row, and not at 4 or more. It goes to every
                    // online player.
                    if (stats.getInt("stats." + k.getName() + ".streak") == 3) {
                        if (Main.getInstance().getConfig().getBoolean("Messages.3killStreakBroadcastToggle")) {
                            for (Player paramAllPlayers : Bukkit.getOnlinePlayers()) {
                                paramAllPlayers.sendMessage(Main.getInstance().getConfig()
                                        .getString("Messages.3killStreakBroadcast").replaceAll("%killer%", k.getName() + "").replaceAll("&", "\u00A7"));
                            }
                        }
                    }

                    // The death message goes only to the victim. %remaininghearts% is the killer's
                    // current getHealth value passed through roundOneDecimal.
                    if (Main.getInstance().getConfig().getBoolean("Messages.DeathMessageToggle")) {
                        p.sendMessage(Main.getInstance().getConfig().getString("Messages.DeathMessage").replaceAll("%killer%", k.getName() + "")
                                .replaceAll("%remaininghearts%", Main.getInstance().roundOneDecimal(k.getHealth(), 1) + "").replaceAll("&", "\u00A7"));
                    }

                    // Despite the key name, this message is also sent only to the victim.
                    if (Main.getInstance().getConfig().getBoolean("Messages.KillBroadcastToggle")) {
                        p.sendMessage(Main.getInstance().getConfig().getString("Messages.KillBroadcast")
                                .replaceAll("%killer%", k.getName() + "").replaceAll("%killed%", p.getName()).replaceAll("&", "\u00A7"));
                    }

                    // Both updates share one try, so if addKills throws, addDeaths is skipped for
                    // this death.
                    if (Main.getInstance().getConfig().getBoolean("MySQL.Enabled")) {
                        try {
                            MySQL.addKills(k, 1);
                            MySQL.addDeaths(p, 1);
                        } catch (Exception ex) {
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR: Something went wrong with StatsScoreBoard. Please send the following to the Developer");
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR REASON: " + ChatColor.GOLD + "MySQL Failure");
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- Start Stack Trace --------------");
                            ex.printStackTrace();
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- End Stack Trace --------------");
                        }
                    }
                    if (pl.getConfig().getBoolean("Scoreboard.enabled")) {
                        // The killer's and the victim's scoreboards are rebuilt in one task. If
                        // the killer's rebuild throws, the victim's is skipped.
                        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
                            public void run() {
                                try {
                                    Scoreboard.addScoreboard(k);
                                    Scoreboard.addScoreboard(p);
                                } catch (Exception ex) {
                                    Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR: Something went wrong with StatsScoreBoard. Please send the following to the Developer");
                                    Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "POSSIBLE ERROR REASON: " + ChatColor.GOLD + "Scoreboard Title length too long, Title must be shorter then 32 characters");
                                    Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- Start Stack Trace --------------");
                                    ex.printStackTrace();
                                    Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- End Stack Trace --------------");
                                }
                            }
                        }, 20);
                    }
                } else {
                    // Without a world restriction, the counting matches the branch above. In this
                    // path the MySQL calls further down are guarded by MySQL.Enabled, unlike in
                    // the no-killer path.
                    this.stats.set("stats." + p.getName() + ".deaths", deaths + 1);
                    this.stats.set("stats." + k.getName() + ".kills", killerkills + 1);
                    lb.set(k.getName() + ".kills", killerkills + 1);
                    TopKills.kills.put(k.getName(), TopKills.kills.get(k.getName()) + 1);
                    this.stats.set("stats." + k.getName() + ".streak", currentStreak + 1);
                    this.stats.set("stats." + p.getName() + ".streak", 0);
                    // The Main saves run first, then stats.yml is written, all before any message
                    // is sent.
                    Main.getInstance().saveData();
                    Main.getInstance().save();
                    saveFiles();
                    // This is the same exactly-three streak broadcast to all online players as in
                    // the restricted branch.
                    if (stats.getInt("stats." + k.getName() + ".streak") == 3) {
                        if (Main.getInstance().getConfig().getBoolean("Messages.3killStreakBroadcastToggle")) {
                            for (Player paramAllPlayers : Bukkit.getOnlinePlayers()) {
                                paramAllPlayers.sendMessage(Main.getInstance().getConfig()
                                        .getString("Messages.3killStreakBroadcast").replaceAll("%killer%", k.getName() + "").replaceAll("&", "\u00A7"));
                            }
                        }
                    }
                    // As above, this message goes to the victim only, with the killer's rounded
                    // health.
                    if (Main.getInstance().getConfig().getBoolean("Messages.DeathMessageToggle")) {
                        p.sendMessage(Main.getInstance().getConfig().getString("Messages.DeathMessage").replaceAll("%killer%", k.getName() + "")
                                .replaceAll("%remaininghearts%", Main.getInstance().roundOneDecimal(k.getHealth(), 1) + "").replaceAll("&", "\u00A7"));
                    }
                    if (Main.getInstance().getConfig().getBoolean("Messages.KillBroadcastToggle")) {
                        p.sendMessage(Main.getInstance().getConfig().getString("Messages.KillBroadcast")
                                .replaceAll("%killer%", k.getName() + "").replaceAll("%killed%", p.getName()).replaceAll("&", "\u00A7"));
                    }

                    // A failure of either SQL update is logged and does not stop the scoreboard
                    // task.
                    if (Main.getInstance().getConfig().getBoolean("MySQL.Enabled")) {
                        try {
                            MySQL.addKills(k, 1);
                            MySQL.addDeaths(p, 1);
                        } catch (Exception ex) {
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR: Something went wrong with StatsScoreBoard. Please send the following to the Developer");
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR REASON: " + ChatColor.GOLD + "MySQL Failure");
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- Start Stack Trace --------------");
                            ex.printStackTrace();
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- End Stack Trace --------------");
                        }
                    }
                    if (pl.getConfig().getBoolean("Scoreboard.enabled")) {
                        // The delay and the order (killer first, then victim) match the restricted
                        // branch.
                        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
                            public void run() {
                                try {
                                    Scoreboard.addScoreboard(k);
                                    Scoreboard.addScoreboard(p);
                                } catch (Exception ex) {
                                    Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR: Something went wrong with StatsScoreBoard. Please send the following to the Developer");
                                    Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "POSSIBLE ERROR REASON: " + ChatColor.GOLD + "Scoreboard Title length too long, Title must be shorter then 32 characters");
                                    Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- Start Stack Trace --------------");
                                    ex.printStackTrace();
                                    Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- End Stack Trace --------------");
                                }
                            }
                        }, 20);
                    }
                }
            }
        } catch (Exception ex) {
            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR: Something went wrong with StatsScoreBoard. Please send the following to the Developer");
            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- Start Stack Trace --------------");
            ex.printStackTrace();
            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- End Stack Trace --------------");
        }
    }

    /**
     * The handler seeds the TopKills map, the MySQL row and the stats.yml entries for a joining
     * player, then schedules a scoreboard rebuild.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // putIfAbsent keeps an existing count when a player rejoins. The map entry it creates is
        // what the death handler increments.
        TopKills.kills.putIfAbsent(p.getName(), 0);

        if (pl.getConfig().getBoolean("MySQL.Enabled")) {
            try {
                // A row is added only when no row matches the player's name. The three-value
                // INSERT fills the name and two zero columns, so it depends on the stats table
                // having exactly three columns in that order.
                PreparedStatement stat = Main.conn.prepareStatement("SELECT PlayerName FROM stats WHERE PlayerName = ?;");
                stat.setString(1, p.getName());
                ResultSet rs = stat.executeQuery();
                if (!rs.next()) {
                    PreparedStatement stat1 = Main.conn.prepareStatement("INSERT INTO stats VALUES (?,0,0);");
                    stat1.setString(1, p.getName());
                    stat1.executeUpdate();

                }
            } catch (Exception ex) {
                Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR: Something went wrong with StatsScoreBoard. Please send the following to the Developer");
                Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR REASON: " + ChatColor.GOLD + "MySQL Failure");
                Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- Start Stack Trace --------------");
                ex.printStackTrace();
                Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- End Stack Trace --------------");
            }
        }

        // This check runs after the map and MySQL seeding, so those happen for every join. Outside
        // the enabled worlds, the early return also skips the scoreboard and the stats.yml seeding
        // below.
        if (disableworlds) {
            if (!Main.getInstance().getConfig().getList("MainOptions.EnabledWorlds").contains(p.getWorld().getName())) {
                return;
            }
        }

        if (pl.getConfig().getBoolean("Scoreboard.enabled")) {
            // Joins use a 10-tick delay before the scoreboard rebuild, instead of the 20 ticks
            // used after deaths.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
                public void run() {
                    try {
                        Scoreboard.addScoreboard(p);
                    } catch (Exception ex) {
                        Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR: Something went wrong with StatsScoreBoard. Please send the following to the Developer");
                        Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "POSSIBLE ERROR REASON: " + ChatColor.GOLD + "Scoreboard Title length too long, Title must be shorter then 32 characters");
                        Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- Start Stack Trace --------------");
                        ex.printStackTrace();
                        Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- End Stack Trace --------------");
                    }
                }
            }, 10);
        }

        // Kills and deaths are seeded together only when kills is absent. Streak is not seeded,
        // because the death handler reads a missing streak as 0.
        if (!this.stats.contains("stats." + p.getName() + ".kills")) {
            this.stats.set("stats." + p.getName() + ".kills", 0);
            this.stats.set("stats." + p.getName() + ".deaths", 0);
            saveFiles();
        }
    }

    @EventHandler
    public void respawn(PlayerRespawnEvent e) {
        final Player p = e.getPlayer();

        // The whole handler runs only when disableworlds is true. Without the restriction,
        // respawning does not rebuild the scoreboard here.
        if (disableworlds) {
            if (!Main.getInstance().getConfig().getList("MainOptions.EnabledWorlds").contains(p.getWorld().getName())) {
                return;
            }
            if (pl.getConfig().getBoolean("Scoreboard.enabled")) {
                Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
                    public void run() {
                        try {
                            Scoreboard.addScoreboard(p);
                        } catch (Exception ex) {
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR: Something went wrong with StatsScoreBoard. Please send the following to the Developer");
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "POSSIBLE ERROR REASON: " + ChatColor.GOLD + "Scoreboard Title length too long, Title must be shorter then 32 characters");
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- Start Stack Trace --------------");
                            ex.printStackTrace();
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- End Stack Trace --------------");
                        }
                    }
                }, 10);
            }
        }
    }

    @EventHandler
    public void onWorldChangeEvent(PlayerChangedWorldEvent e) {
        final Player p = e.getPlayer();
        // As with respawn, this handler acts only under the world restriction. At this point
        // p.getWorld() is the world the player has just entered.
        if (disableworlds) {
            if (!Main.getInstance().getConfig().getList("MainOptions.EnabledWorlds").contains(p.getWorld().getName())) {
                return;
            }

            if (pl.getConfig().getBoolean("Scoreboard.enabled")) {
                Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Main.getInstance(), new Runnable() {
                    public void run() {
                        try {
                            Scoreboard.addScoreboard(p);
                        } catch (Exception ex) {
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "ERROR: Something went wrong with StatsScoreBoard. Please send the following to the Developer");
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.RED + "POSSIBLE ERROR REASON: " + ChatColor.GOLD + "Scoreboard Title length too long, Title must be shorter then 32 characters");
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- Start Stack Trace --------------");
                            ex.printStackTrace();
                            Main.getInstance().getServer().getConsoleSender().sendMessage(ChatColor.AQUA + "-------------- End Stack Trace --------------");
                        }
                    }
                }, 10);
            }
        }
    }

    /**
     * Only the stats configuration is written, and the leaderboard configuration is not saved by
     * this method. An IOException is printed and not rethrown, so callers carry on with their
     * in-memory changes unsaved.
     */
    public void saveFiles() {
        try {
            this.stats.save(statsfile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
