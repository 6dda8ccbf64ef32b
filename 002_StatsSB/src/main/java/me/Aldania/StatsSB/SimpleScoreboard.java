/*
 * Collects lines with their scores, then build() puts them on a new scoreboard's dummy sidebar
 * objective under the title, for send() to show a player.
 */
package me.Aldania.StatsSB;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;

public class SimpleScoreboard {
	
	private final String title;
	private final Map<String, Integer> lines = new LinkedHashMap<String, Integer>();
	private org.bukkit.scoreboard.Scoreboard scoreboard;
	
	public SimpleScoreboard(String title) {
		this.title = title;
	}
	
	public void add(String text, Integer score) {
		lines.put(text, score);
	}
	
	public void build() {
		scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
		Objective objective = scoreboard.registerNewObjective("stats", "dummy");
		objective.setDisplayName(title);
		objective.setDisplaySlot(DisplaySlot.SIDEBAR);
		for (Map.Entry<String, Integer> line : lines.entrySet()) {
			// Each score is unboxed to int here, so every line needs a non-null score or build
			// throws NullPointerException.
			objective.getScore(line.getKey()).setScore(line.getValue());
		}
	}
	
	public void send(Player p) {
		p.setScoreboard(scoreboard);
	}

}
