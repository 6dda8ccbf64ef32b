/* Stand-in for Bukkit's BukkitScheduler: delayed tasks run in order once the current console line is done, while
 * their plugin is enabled; an async task runs on a thread of its own, which the next task waits for. */
package org.bukkit.scheduler;

import java.util.ArrayDeque;
import java.util.Queue;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

	private final Queue<Runnable> tasks = new ArrayDeque<Runnable>();
	private int taskId;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		tasks.add(() -> {
			if (Bukkit.getPluginManager().isPluginEnabled(plugin)) {
				task.run();
			}
		});
		return ++taskId;
	}

	public int scheduleAsyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return scheduleSyncDelayedTask(plugin, () -> {
			Thread thread = new Thread(task, "Craft Scheduler Thread");
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}, delay);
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
