/* Stand-in for Bukkit's OfflinePlayer: a player who joined the server once, online or not. */
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

	String getName();

	Player getPlayer();
}
