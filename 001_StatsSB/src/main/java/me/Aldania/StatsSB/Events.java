/*
 * Listens for deaths, joins, respawns and world changes, and keeps each player's kill, death and
 * streak counts in the plugin's shared maps loadedKills, loadedDeaths and loadedStreak. A join
 * loads the player's counts from stats.yml into those maps. A death updates them along with
 * TopKills.kills, the leaderboard configuration and the MySQL totals. Each event then schedules a
 * delayed Scoreboard.addScoreboard so the sidebar shows the new numbers. When the static
 * disableworlds flag is set, counting and refreshing happen only in worlds listed under
 * MainOptions.EnabledWorlds.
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
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.Plugin;

public class Events implements Listener {
	
	/**
	 * Registering in the constructor means building an Events object is enough for the server to
	 * start delivering these events to it.
	 */
	public Events(StatsScoreboard plugin) {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	
	
	private boolean toldConsole = false;
	/**
	 * When true, deaths count only in worlds listed under MainOptions.EnabledWorlds, and respawn
	 * and world-change refreshes happen only there.
	 */
	public static Boolean disableworlds = false;
	public static List<String> enabledworlds = new ArrayList<String>();
	Plugin pl = StatsScoreboard.getInstance();
	File statsfile = new File(StatsScoreboard.getInstance().getDataFolder(), "stats.yml");
	/**
	 * Loaded once when the listener is built; onJoin reloads it from disk on every join.
	 */
	FileConfiguration stats = YamlConfiguration.loadConfiguration(this.statsfile);
	File lbfile = new File(StatsScoreboard.getInstance().getDataFolder(), "leaderboard.yml");
	/**
	 * In-memory leaderboard configuration; the death handler writes each killer's new total under
	 * "<name>.kills".
	 */
	FileConfiguration lb = YamlConfiguration.loadConfiguration(this.lbfile);
	
	/**
	 * Splits on whether the killer is a player. Without one, only the victim's death is counted;
	 * with one, the killer also gains a kill and a streak step. Any exception inside is caught and
	 * reported to the console with a stack trace.
	 */
	@EventHandler
	public void onPlayerDeath(final PlayerDeathEvent e) {
		try {
			final Player p = e.getEntity().getPlayer();
			if (!(e.getEntity().getKiller() instanceof Player)) {
				final int deaths = StatsScoreboard.getInstance().loadedDeaths.get(p);
				// With world filtering on, an environmental death counts only when the victim is
				// in an enabled world; otherwise nothing changes and no refresh is scheduled.
				if (Events.disableworlds) {

					if (StatsScoreboard.getInstance().getConfig().getList("MainOptions.EnabledWorlds")
							.contains(p.getWorld().getName())) {
						if (StatsScoreboard.getInstance().loadedDeaths.containsKey(p)) {
							StatsScoreboard.getInstance().loadedDeaths.replace(p, deaths + 1);
						} else {
							StatsScoreboard.getInstance().loadedDeaths.put(p, deaths + 1);
						}
						// A death ends the victim's streak; replace does nothing if the victim has
						// no entry.
						StatsScoreboard.getInstance().loadedStreak.replace(p, 0);
						MySQL.addDeaths(p, 1);
						// The refresh waits 20 ticks, about one second, and runs on the main
						// server thread through the scheduler.
						if (this.pl.getConfig().getBoolean("Scoreboard.enabled")) {
							Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(StatsScoreboard.getInstance(), new Runnable() {
								@Override
								public void run() {
									Scoreboard.addScoreboard(p);
								}
							}, 20L);
						}
					}
				} else {
					
					if (StatsScoreboard.getInstance().loadedDeaths.containsKey(p)) {
						StatsScoreboard.getInstance().loadedDeaths.replace(p, deaths + 1);
					} else {
						StatsScoreboard.getInstance().loadedDeaths.put(p, deaths + 1);
					}
					StatsScoreboard.getInstance().loadedStreak.replace(p, 0);
					MySQL.addDeaths(p, 1);
					// Only the unfiltered branches call saveData and save after updating the
					// counts.
					StatsScoreboard.getInstance().saveData();
					StatsScoreboard.getInstance().save();
					if (this.pl.getConfig().getBoolean("Scoreboard.enabled")) {
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(StatsScoreboard.getInstance(), new Runnable() {
							@Override
							public void run() {
								Scoreboard.addScoreboard(p);
							}
						}, 20L);
					}
				}
			} else {
				final Player k = e.getEntity().getKiller();
				final int deaths = StatsScoreboard.getInstance().loadedDeaths.get(p);
				final int killerkills = StatsScoreboard.getInstance().loadedKills.get(k);
				final int currentStreak = StatsScoreboard.getInstance().loadedStreak.get(k);
				if (Events.disableworlds) {
					// The test uses the killer's world, not the victim's, so a kill made from an
					// enabled world counts wherever the victim stood.
					final boolean counted = StatsScoreboard.getInstance().getConfig().getList("MainOptions.EnabledWorlds")
							.contains(k.getWorld().getName());
					if (counted) {
						// replace runs only when both players already have entries; otherwise put
						// writes both. Example: victim deaths 3 and killer kills 4 become 4 and 5.
						if ((StatsScoreboard.getInstance().loadedDeaths.containsKey(p))
								&& (StatsScoreboard.getInstance().loadedKills.containsKey(k))) {
							StatsScoreboard.getInstance().loadedDeaths.replace(p, deaths + 1);
							StatsScoreboard.getInstance().loadedKills.replace(k, killerkills + 1);
						} else {
							StatsScoreboard.getInstance().loadedDeaths.put(p, deaths + 1);
							StatsScoreboard.getInstance().loadedKills.put(k, killerkills + 1);
						}
						this.lb.set(k.getName() + ".kills", killerkills + 1);
						// TopKills.kills is keyed by player name, and onJoin seeds each name with
						// 0 so this increment has a value to add to.
						TopKills.kills.put(k.getName(), TopKills.kills.get(k.getName()) + 1);
						// Example: a killer on a streak of 2 reaches 3, while the victim's streak
						// drops to 0.
						StatsScoreboard.getInstance().loadedStreak.put(k, currentStreak + 1);
						StatsScoreboard.getInstance().loadedStreak.replace(p, 0);
						MySQL.addKills(k, 1);
						MySQL.addDeaths(p, 1);
						
					}
					if (this.pl.getConfig().getBoolean("Scoreboard.enabled")) {
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(StatsScoreboard.getInstance(), new Runnable() {
							@Override
							public void run() {
								// counted is fixed at death time, so the victim's scoreboard is
								// always refreshed but the killer's only when the kill counted.
								if (counted) {
									Scoreboard.addScoreboard(k);
								}
								Scoreboard.addScoreboard(p);
							}
						}, 20L);
					}
				} else {
					
					if ((StatsScoreboard.getInstance().loadedDeaths.containsKey(p))
							&& (StatsScoreboard.getInstance().loadedKills.containsKey(k))) {
						StatsScoreboard.getInstance().loadedDeaths.replace(p, deaths + 1);
						StatsScoreboard.getInstance().loadedKills.replace(k, killerkills + 1);
					} else {
						StatsScoreboard.getInstance().loadedDeaths.put(p, deaths + 1);
						StatsScoreboard.getInstance().loadedKills.put(k, killerkills + 1);
					}
					StatsScoreboard.getInstance().loadedStreak.put(k, currentStreak + 1);
					StatsScoreboard.getInstance().loadedStreak.replace(p, 0);
					MySQL.addKills(k, 1);
					MySQL.addDeaths(p, 1);
					this.lb.set(k.getName() + ".kills", killerkills + 1);
					TopKills.kills.put(k.getName(), TopKills.kills.get(k.getName()) + 1);
					StatsScoreboard.getInstance().saveData();
					StatsScoreboard.getInstance().save();
					if (this.pl.getConfig().getBoolean("Scoreboard.enabled")) {
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(StatsScoreboard.getInstance(), new Runnable() {
							@Override
							public void run() {
								Scoreboard.addScoreboard(k);
								Scoreboard.addScoreboard(p);
							}
						}, 20L);
					}
				}
			}
		} catch (Exception ex) {
			Bukkit.getConsoleSender().sendMessage(
					ChatColor.DARK_RED + "ERROR: " + ChatColor.AQUA + "Couldn't save new info count to array.");
			Bukkit.getConsoleSender().sendMessage(
					ChatColor.AQUA + "Contact Developer - https://forms.example/contact");
			Bukkit.getConsoleSender().sendMessage(ChatColor.GRAY + "-----------------------------------");
			ex.printStackTrace();
			Bukkit.getConsoleSender().sendMessage(ChatColor.GRAY + "-----------------------------------");
		}
	}
	
	
	/**
	 * Loads the joining player's saved counts into the shared maps, adds a MySQL row if MySQL is
	 * enabled and none exists, then shows the scoreboard and seeds stats.yml for a new player.
	 */
	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		final Player p = e.getPlayer();
		TopKills.kills.putIfAbsent(p.getName(), 0);
		
		StatsScoreboard.getInstance().disable();
		// retainAll drops map entries for players who are no longer online.
		StatsScoreboard.getInstance().loadedKills.keySet().retainAll(Bukkit.getOnlinePlayers());
		StatsScoreboard.getInstance().loadedDeaths.keySet().retainAll(Bukkit.getOnlinePlayers());
		StatsScoreboard.getInstance().loadedStreak.keySet().retainAll(Bukkit.getOnlinePlayers());
		this.stats = YamlConfiguration.loadConfiguration(this.statsfile);
		
		if (pl.getConfig().getBoolean("MySQL.Enabled")) {
			try {
				PreparedStatement stat = StatsScoreboard.conn.prepareStatement("SELECT PlayerName FROM stats WHERE PlayerName = ?");
				stat.setString(1, p.getName());
				ResultSet rs = stat.executeQuery();
				// A player without a row gets one holding the name and two zero columns; an
				// existing row is left unchanged.
				if (!rs.next()) {
					PreparedStatement stat1 = StatsScoreboard.conn.prepareStatement("INSERT INTO stats VALUES (?,0,0)");
					stat1.setString(1, p.getName());
					stat1.executeUpdate();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// getInt returns 0 for a missing path, so a first-time player starts at 0 kills, 0 deaths
		// and a streak of 0.
		StatsScoreboard.getInstance().loadedKills.put(p, this.stats.getInt("stats." + p.getName() + ".kills"));
		StatsScoreboard.getInstance().loadedDeaths.put(p, this.stats.getInt("stats." + p.getName() + ".deaths"));
		StatsScoreboard.getInstance().loadedStreak.put(p, this.stats.getInt("stats." + p.getName() + ".streak"));
		// In a world outside the enabled list the join returns here, so no scoreboard is shown and
		// a new player's stats.yml entry is not written yet.
		if (Events.disableworlds) {
			if (!StatsScoreboard.getInstance().getConfig().getList("MainOptions.EnabledWorlds")
					.contains(p.getWorld().getName())) {
				return;
			}
		}
		if(pl.getConfig().getBoolean("Scoreboard.enabled")) {
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(StatsScoreboard.getInstance(), new Runnable() {
			@Override
			public void run() {
				Scoreboard.addScoreboard(p);
			}
		}, 10L);
		}
		// Only kills and deaths are written to stats.yml; the streak path stays absent and reads
		// as 0.
		if (!this.stats.contains("stats." + p.getName() + ".kills")) {
			this.stats.set("stats." + p.getName() + ".kills", 0);
			this.stats.set("stats." + p.getName() + ".deaths", 0);
			saveFiles();
		}
	}
	
	
	/**
	 * Refreshes the scoreboard 10 ticks after a respawn, but only when world filtering is on and
	 * the player respawns in an enabled world; with filtering off it does nothing.
	 */
	@EventHandler
	public void respawn(PlayerRespawnEvent e) {
		final Player p = e.getPlayer();
		
		if (Events.disableworlds) {
			if (!StatsScoreboard.getInstance().getConfig().getList("MainOptions.EnabledWorlds")
					.contains(p.getWorld().getName())) {
		
				return;
			}
			if(pl.getConfig().getBoolean("Scoreboard.enabled")) {
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(StatsScoreboard.getInstance(), new Runnable() {
					@Override
					public void run() {
						Scoreboard.addScoreboard(p);
					}
				}, 10L);
				}	
		}
	}	
	
	
	/**
	 * Follows the same rule as respawn: with filtering on, arriving in an enabled world refreshes
	 * the scoreboard after 10 ticks, and any other case does nothing.
	 */
	@EventHandler
	public void onWorldChangeEvent(PlayerChangedWorldEvent e) {
		final Player p = e.getPlayer();
		if (Events.disableworlds) {
			if (!StatsScoreboard.getInstance().getConfig().getList("MainOptions.EnabledWorlds")
					.contains(p.getWorld().getName())) {
				return;
			}
			if(pl.getConfig().getBoolean("Scoreboard.enabled")) {
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(StatsScoreboard.getInstance(), new Runnable() {
					@Override
					public void run() {
						Scoreboard.addScoreboard(p);
					}
				}, 10L);
				}
		}
	}
	
	
    /**
     * Writes the in-memory stats configuration to stats.yml, replacing the file's contents; an
     * IOException is printed and otherwise ignored.
     */
    public void saveFiles() {
      try
      {
        this.stats.save(this.statsfile);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }



}
