/* Stand-in for Bukkit's Server and the game server behind it: one server folder, its online players and every
 * player who ever joined (kept in usercache.txt), plugins, scheduler, services and scoreboards; handle() plays one
 * console line of README.md, and the console sees what players and the console are sent as [NAME] text. */
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.Vault;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {

	static final String LINES = "Lines: join NAME [WORLD] | op NAME | cmd NAME LINE | chat NAME TEXT | kill NAME [KILLER]"
			+ " | respawn NAME | world NAME WORLD | money NAME AMOUNT | health NAME AMOUNT | board NAME | quit NAME | stop";
	static final List<String> VERBS = Arrays.asList("join", "op", "cmd", "chat", "kill", "respawn", "world", "money", "health", "board", "quit");

	private final File folder;
	private final File userCache;
	private final PrintStream out;
	private final Map<String, Player> online = new LinkedHashMap<String, Player>();
	private final Set<String> known = new LinkedHashSet<String>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ServicesManager servicesManager = new ServicesManager();
	private final ScoreboardManager scoreboardManager = new ScoreboardManager();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "console";
		}

		public void sendMessage(String message) {
			print("console", message);
		}

		public boolean hasPermission(String name) {
			return true;
		}
	};

	public Server(File folder, PrintStream out) throws IOException {
		this.folder = folder;
		this.out = out;
		userCache = new File(folder, "usercache.txt");
		if (userCache.exists()) {
			known.addAll(Files.readAllLines(userCache.toPath()));
		}
		Bukkit.setServer(this);
	}

	/** Enables Vault when asked, then the plugin of the jar or classes folder, as the server's start does. */
	public void start(File plugin, boolean vault) throws Exception {
		if (vault) {
			pluginManager.enablePlugin(new Vault());
		}
		pluginManager.loadPlugin(plugin);
		scheduler.runTasks();
	}

	public void stop() {
		for (Plugin plugin : pluginManager.getPlugins()) {
			pluginManager.disablePlugin(plugin);
		}
	}

	public File getWorldContainer() {
		return folder;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public ScoreboardManager getScoreboardManager() {
		return scoreboardManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public Collection<Player> getOnlinePlayers() {
		// Returns a new list each call; Bukkit returns an unmodifiable view of the online players
		// instead.
		return new ArrayList<Player>(online.values());
	}

	public OfflinePlayer[] getOfflinePlayers() {
		List<OfflinePlayer> players = new ArrayList<OfflinePlayer>();
		for (String name : known) {
			players.add(getOfflinePlayer(name));
		}
		return players.toArray(new OfflinePlayer[0]);
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		if (online.containsKey(name)) {
			return online.get(name);
		}
		return new OfflinePlayer() {
			public String getName() {
				return name;
			}

			public Player getPlayer() {
				return null;
			}
		};
	}

	public void print(String name, String message) {
		out.println("[" + name + "] " + ChatColor.stripColor(message));
	}

	/** Plays one console line, then the tasks that it scheduled; false on stop. */
	public boolean handle(String line) throws IOException {
		String[] words = line.trim().split("\\s+", 3);
		String name = words.length > 1 ? words[1] : "";
		String rest = words.length > 2 ? words[2] : null;
		Player player = online.get(name);
		if (words[0].equals("stop")) {
			return false;
		} else if (words[0].isEmpty()) {
			return true;
		} else if (name.isEmpty() || !VERBS.contains(words[0])) {
			out.println(LINES);
		} else if (words[0].equals("join")) {
			join(name, rest == null ? "world" : rest);
		} else if (words[0].equals("cmd") && name.equals("console") && rest != null) {
			perform(console, rest);
		} else if (player == null) {
			out.println("No player " + name + " is online");
		} else {
			play(player, words[0], rest);
		}
		scheduler.runTasks();
		return true;
	}

	private void join(String name, String world) throws IOException {
		if (online.containsKey(name)) {
			out.println(name + " is already online");
			return;
		}
		Player player = new Player(this, name, new World(world));
		online.put(name, player);
		if (known.add(name)) {
			Files.write(userCache.toPath(), known);
		}
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	private void play(Player player, String verb, String rest) {
		if (verb.equals("op")) {
			player.setOp(true);
		} else if (verb.equals("respawn")) {
			pluginManager.callEvent(new PlayerRespawnEvent(player));
		} else if (verb.equals("board")) {
			board(player);
		} else if (verb.equals("quit")) {
			// Quitting only drops the player from the online map: no quit event is fired, unlike
			// Bukkit, which calls PlayerQuitEvent.
			online.remove(player.getName());
		} else if (verb.equals("kill") && rest != null && !online.containsKey(rest)) {
			out.println("No player " + rest + " is online");
		} else if (verb.equals("kill")) {
			player.setKiller(online.get(rest == null ? "" : rest));
			pluginManager.callEvent(new PlayerDeathEvent(player));
		} else if (rest == null) {
			out.println(LINES);
		} else if (verb.equals("world")) {
			player.setWorld(new World(rest));
			pluginManager.callEvent(new PlayerChangedWorldEvent(player));
		} else if (verb.equals("chat")) {
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, rest);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				for (Player receiver : online.values()) {
					// Sends the line's own text as <display name> text to every online player,
					// whatever message, format or recipients the listeners left on the event;
					// Bukkit builds the line from those.
					receiver.sendMessage("<" + player.getDisplayName() + "> " + rest);
				}
			}
		} else if (verb.equals("cmd")) {
			perform(player, rest);
		} else if (verb.equals("health")) {
			try {
				player.setHealth(Double.parseDouble(rest));
			} catch (NumberFormatException e) {
				out.println(LINES);
			}
		} else {
			money(player, rest);
		}
	}

	private void money(Player player, String amount) {
		Vault vault = (Vault) pluginManager.getPlugin("Vault");
		if (vault == null) {
			out.println("Vault is not on this server: start with --vault");
			return;
		}
		try {
			vault.balances.put(player.getName(), Double.valueOf(amount));
		} catch (NumberFormatException e) {
			out.println(LINES);
		}
	}

	private void board(Player player) {
		Objective sidebar = player.getScoreboard() == null ? null : player.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
		if (sidebar == null) {
			out.println(player.getName() + " has no sidebar");
			return;
		}
		List<String> lines = new ArrayList<String>(player.getScoreboard().getEntries());
		lines.sort((a, b) -> sidebar.getScore(b).getScore() - sidebar.getScore(a).getScore());
		out.println(ChatColor.stripColor(sidebar.getDisplayName()));
		for (String line : lines) {
			out.println("  " + ChatColor.stripColor(line) + " (" + sidebar.getScore(line).getScore() + ")");
		}
	}

	private void perform(CommandSender sender, String line) {
		String[] args = line.split("\\s+");
		for (Plugin plugin : pluginManager.getPlugins()) {
			Command command = plugin instanceof JavaPlugin ? ((JavaPlugin) plugin).getCommand(args[0]) : null;
			// No permission is checked before onCommand, unlike Bukkit's PluginCommand, which
			// tests the command's permission first; and only RuntimeException is caught here,
			// where Bukkit turns any Throwable into the internal-error message.
			if (command != null && pluginManager.isPluginEnabled(plugin)) {
				try {
					if (!((JavaPlugin) plugin).onCommand(sender, command, args[0], Arrays.copyOfRange(args, 1, args.length))) {
						// The usage goes out as one message even when empty; Bukkit skips an empty
						// usage and sends each of its lines apart.
						sender.sendMessage(command.getUsage().replace("<command>", args[0]));
					}
				} catch (RuntimeException e) {
					sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
					console.sendMessage("Unhandled exception executing command '" + args[0] + "' in plugin " + plugin.getName());
					e.printStackTrace(out);
				}
				return;
			}
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
	}
}
