/* Stand-in for Bukkit's BukkitScheduler: delayed tasks run in order once the current console line is done, while
 * their plugin is enabled. */
package org.bukkit.scheduler;

import java.util.ArrayDeque;
import java.util.Queue;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

	private final Queue<Runnable> tasks = new ArrayDeque<Runnable>();
	private int taskId;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		// Ignores delay; Bukkit waits that many ticks.
		tasks.add(() -> {
			if (Bukkit.getPluginManager().isPluginEnabled(plugin)) {
				task.run();
			}
		});
		return ++taskId;
	}

	public void runTasks() {
		for (Runnable task; (task = tasks.poll()) != null;) {
			try {
				task.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
