/* Stand-in for Bukkit's DisplaySlot: where an objective shows. */
package org.bukkit.scoreboard;

public enum DisplaySlot {
	/**
	 * Only SIDEBAR; Bukkit has more slots.
	 */
	SIDEBAR
}
