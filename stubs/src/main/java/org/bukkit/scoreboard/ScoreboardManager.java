/* Stand-in for Bukkit's ScoreboardManager: makes new scoreboards, on the server's main thread only, as Spigot does. */
package org.bukkit.scoreboard;

public class ScoreboardManager {

	private final Thread main = Thread.currentThread();

	public Scoreboard getNewScoreboard() {
		if (Thread.currentThread() != main) {
			throw new IllegalStateException("Asynchronous scoreboard creation!");
		}
		return new Scoreboard();
	}
}
