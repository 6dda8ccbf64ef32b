/* Stand-in for Bukkit's Player: a player online on the stand-in server, in a world, with its health, who may be an
 * op; the console prints what the player is sent as [NAME] text. */
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public class Player implements OfflinePlayer, CommandSender {

	private final Server server;
	private final String name;
	private World world;
	private boolean op;
	private Player killer;
	private Scoreboard scoreboard;
	private double health = 20.0;

	public Player(Server server, String name, World world) {
		this.server = server;
		this.name = name;
		this.world = world;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public Player getPlayer() {
		return this;
	}

	public World getWorld() {
		return world;
	}

	public void setWorld(World world) {
		this.world = world;
	}

	public Player getKiller() {
		return killer;
	}

	public void setKiller(Player killer) {
		this.killer = killer;
	}

	public double getHealth() {
		return health;
	}

	public void setHealth(double health) {
		this.health = health;
	}

	public boolean hasPermission(String name) {
		// Ignores the name and gives op status, unlike Bukkit, which checks that permission.
		return op;
	}

	public void setOp(boolean value) {
		op = value;
	}

	public void sendMessage(String message) {
		server.print(name, message);
	}

	public Scoreboard getScoreboard() {
		return scoreboard;
	}

	public void setScoreboard(Scoreboard scoreboard) {
		this.scoreboard = scoreboard;
	}
}
