/* Stand-in for the bStats Metrics client that StatsScoreboard starts: the metrics server can't be reached from
 * here, so it collects and sends nothing. */
package me.Aldania.StatsSB.metrics;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {

	public Metrics(JavaPlugin plugin) {
	}
}
