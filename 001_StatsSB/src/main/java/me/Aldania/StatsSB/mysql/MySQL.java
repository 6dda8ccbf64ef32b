/*
 * Keeps per-player kill and death counts in a MySQL table named stats when the MySQL.Enabled
 * config flag is set, while the getters without the SQL suffix read counts from stats.yml in the
 * plugin's data folder. Each SQL writer first selects the player's row by name, then stores either
 * a sum or a new value. The static fields are built on first use of the class, so the plugin
 * instance must already be available by then.
 */
package me.Aldania.StatsSB.mysql;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import me.Aldania.StatsSB.StatsScoreboard;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class MySQL {
	static StatsScoreboard sss;
	public static FileConfiguration config = StatsScoreboard.getInstance().getConfig();
	public static File statsfile = new File(StatsScoreboard.getInstance().getDataFolder(), "stats.yml");
	/**
	 * Loaded once when the class loads; getStreak and saveFiles use this copy, while getKills and
	 * getDeaths reread the file on each call.
	 */
	public static FileConfiguration stats = YamlConfiguration.loadConfiguration(statsfile);
	
	/**
	 * Read-then-write: the current kills value is fetched and kills+add is stored, so 5 kills with
	 * add 2 becomes 7. Does nothing when MySQL is disabled.
	 */
	public static void addKills(Player p, int add) {
		if(config.getBoolean("MySQL.Enabled")) {
			try {
				PreparedStatement s = StatsScoreboard.conn.prepareStatement("SELECT * FROM stats WHERE PlayerName = ?");
				s.setString(1, p.getName());
				ResultSet rs = s.executeQuery();
				rs.next();
				// The update runs only when the selected row carries a non-null PlayerName.
				if(rs.getString("PlayerName") != null) {
					int kills = rs.getInt("kills");
					PreparedStatement actualizar = StatsScoreboard.conn.prepareStatement("UPDATE stats SET kills = ? WHERE PlayerName = ?");
					actualizar.setInt(1, kills+add);
					actualizar.setString(2, p.getName());
					actualizar.executeUpdate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reloads stats.yml from disk on each call and reads stats.<name>.kills, giving 0 when the key
	 * is absent.
	 */
	public static int getKills(OfflinePlayer p) {
		return YamlConfiguration.loadConfiguration(statsfile).getInt("stats." +p.getName()+ ".kills");
	}
	
	public static void addDeaths(Player p, int add) {
		if(config.getBoolean("MySQL.Enabled")) {
			try {
				PreparedStatement s = StatsScoreboard.conn.prepareStatement("SELECT * FROM stats WHERE PlayerName = ?");
				s.setString(1, p.getName());
				ResultSet rs = s.executeQuery();
				rs.next();
				if(rs.getString("PlayerName") != null) {
					int deaths = rs.getInt("deaths");
					PreparedStatement actualizar = StatsScoreboard.conn.prepareStatement("UPDATE stats SET deaths = ? WHERE PlayerName = ?");
					actualizar.setInt(1, deaths+add);
					actualizar.setString(2, p.getName());
					actualizar.executeUpdate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Overwrites deaths with amount instead of adding to it; the select here only checks for a
	 * usable row.
	 */
	public static void setDeaths(Player p, int amount) {
		if(config.getBoolean("MySQL.Enabled")) {
			try {
				PreparedStatement s = StatsScoreboard.conn.prepareStatement("SELECT * FROM stats WHERE PlayerName = ?");
				s.setString(1, p.getName());
				ResultSet rs = s.executeQuery();
				rs.next();
				if(rs.getString("PlayerName") != null) {
					PreparedStatement actualizar = StatsScoreboard.conn.prepareStatement("UPDATE stats SET deaths = ? WHERE PlayerName = ?");
					actualizar.setInt(1, amount);
					actualizar.setString(2, p.getName());
					actualizar.executeUpdate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setKills(Player p, int amount) {
		if(config.getBoolean("MySQL.Enabled")) {
			try {
				PreparedStatement s = StatsScoreboard.conn.prepareStatement("SELECT * FROM stats WHERE PlayerName = ?");
				s.setString(1, p.getName());
				ResultSet rs = s.executeQuery();
				rs.next();
				if(rs.getString("PlayerName") != null) {
					PreparedStatement actualizar = StatsScoreboard.conn.prepareStatement("UPDATE stats SET kills = ? WHERE PlayerName = ?");
					actualizar.setInt(1, amount);
					actualizar.setString(2, p.getName());
					actualizar.executeUpdate();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static int getDeaths(OfflinePlayer p) {
		return YamlConfiguration.loadConfiguration(statsfile).getInt("stats." +p.getName()+ ".deaths");
	}
		
	/**
	 * Reads the cached copy, so it reflects in-memory edits not yet saved rather than the file on
	 * disk.
	 */
	public static int getStreak(Player p) {
		return stats.getInt("stats." +p.getName()+ ".streak");
	}
	
	/**
	 * Queries the table directly, ignores MySQL.Enabled, and passes SQLException on to the caller.
	 */
	public static int getDeathsSQL(Player p) throws SQLException {
		PreparedStatement s = StatsScoreboard.conn.prepareStatement("SELECT * FROM stats WHERE PlayerName = ?");
		s.setString(1, p.getName());
		ResultSet rs = s.executeQuery();
		rs.next();
		int deaths = rs.getInt("deaths");
		return deaths;
	}
	
	public static int getKillSQL(Player p) throws SQLException {
		PreparedStatement s = StatsScoreboard.conn.prepareStatement("SELECT * FROM stats WHERE PlayerName = ?");
		s.setString(1, p.getName());
		ResultSet rs = s.executeQuery();
		rs.next();
		int kills = rs.getInt("kills");
		return kills;
	}
	
	/**
	 * Failures are printed, not rethrown, so callers cannot tell whether the write succeeded.
	 */
	public static void saveFiles() {
		try {
			stats.save(statsfile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
