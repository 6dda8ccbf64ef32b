/*
 * Runs the StatsSB plugin on the stub server through PluginTest: start() takes whether Vault runs
 * and config text, run() plays console lines, and the asserts read the printed output, the
 * plugin's files and the MySQL table. A board line prints the sidebar title, then each line with
 * its score in brackets, highest first. In a kill line the first name dies and the second, if any,
 * is the killer.
 */
package me.Aldania.StatsSB;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.PluginTest;
import org.junit.jupiter.api.Test;

class StatsScoreboardTest extends PluginTest {

	StatsScoreboardTest() {
		super("StatsSB");
	}

	@Test
	void enableMakesTheFilesAndTellsMySQLAndVault() throws Exception {
		assertHas(start(false, null), "[console] [StatsSB] MySQL-Enabled is: false");
		for (String file : new String[] { "config.yml", "stats.yml", "leaderboard.yml" }) {
			assertTrue(new File(dir, "plugins/StatsSB/" + file).isFile(), file);
		}
		assertFalse(read("config.yml").isEmpty());
		server.stop();
		assertHas(start(true, null), "Vault Detected!");
	}

	@Test
	void joinGivesNewPlayerZeroesAndSidebar() throws Exception {
		start(false, null);
		// With streaks on and no Vault a new player's four lines score 5 down to 2, and KD shows
		// 0.0 with no deaths.
		assertHas(run("join Alex", "board Alex"), "- Stats -", "Kills: 0 (5)", "Deaths: 0 (4)", "KD: 0.0 (3)", "Streak: 0 (2)");
		assertHas(read("stats.yml"), "Alex:\n    kills: 0\n    deaths: 0");
	}

	@Test
	void sidebarLinesFollowStreaksAndEconomy() throws Exception {
		start(true, null);
		// The balance is set after the join, and sbreload, which needs op, runs before the board
		// shows 12.5.
		String board = run("join Alex", "money Alex 12.5", "op Alex", "cmd Alex sbreload", "board Alex");
		assertHas(board, "Streak: 0 (3)", "Balance: 12.5 (1)");
		server.stop();
		// Each restart turns one option off; the asserted scores show how the remaining lines
		// move.
		start(true, "MainOptions:\n  KillStreaks:\n    enabled: false\n");
		assertHas(run("join Alex", "board Alex"), "KD: 0.0 (3)", "Balance: 0.0 (2)", "------------- (0)");
		server.stop();
		start(true, "Scoreboard:\n  Economy:\n    Enabled: false\n");
		board = run("join Alex", "board Alex");
		assertHas(board, "Kills: 0 (5)", "Streak: 0 (2)");
		assertFalse(board.contains("Balance"));
		server.stop();
		start(false, "MainOptions:\n  KillStreaks:\n    enabled: false\n");
		board = run("join Alex", "board Alex");
		assertHas(board, "Kills: 0 (4)", "KD: 0.0 (2)");
		assertFalse(board.contains("Streak"));
	}

	@Test
	void killCountsForKillerAndVictim() throws Exception {
		start(false, null);
		run("join Alex", "join Sam", "kill Sam Alex");
		// Alex killed Sam: 1 kill and streak 1 for Alex, KD 1/0 shown as 1.0, and 1 death for Sam
		// with streak 0.
		assertHas(run("board Alex"), "Kills: 1 (5)", "Deaths: 0 (4)", "KD: 1.0 (3)", "Streak: 1 (2)");
		assertHas(run("board Sam"), "Kills: 0 (5)", "Deaths: 1 (4)", "Streak: 0 (2)");
		assertHas(read("leaderboard.yml"), "Alex:\n  kills: 1");
		assertHas(run("cmd Alex stats", "cmd Sam stats Alex"), "[Alex]  Kills: 1", "[Alex]  Current Streak: 1", "[Sam]  User: Alex",
				"[Sam]  Kills: 1");
		// Counts survive quitting, so the next kill makes 2 kills and a streak of 2.
		assertHas(run("quit Alex", "join Alex", "kill Sam Alex", "board Alex"), "Kills: 2 (5)", "Streak: 2 (2)");
		server.stop();
		assertHas(read("stats.yml"), "Alex:\n    kills: 2\n    deaths: 0\n    streak: 2");
	}

	@Test
	void deathWithoutKillerEndsTheStreak() throws Exception {
		start(false, null);
		run("join Alex", "join Sam", "kill Sam Alex");
		// A death without killer adds a death and resets the streak; KD 1/1 is 1.0.
		assertHas(run("kill Alex", "board Alex"), "Kills: 1 (5)", "Deaths: 1 (4)", "KD: 1.0 (3)", "Streak: 0 (2)");
	}

	@Test
	void stopWritesTheCountsThatARestartShows() throws Exception {
		start(false, null);
		run("join Alex", "join Sam", "kill Sam Alex");
		server.stop();
		assertHas(read("stats.yml"), "Alex:\n    kills: 1\n    deaths: 0\n    streak: 1");
		start(false, null);
		// The restart reads counts from stats.yml, offline Sam's included, and the leaderboard
		// writes 1 kill but 0 kills.
		assertHas(run("join Alex", "board Alex", "cmd Alex stats", "cmd Alex stats Sam", "cmd Alex leaderboard"),
				"Kills: 1 (5)", "Streak: 1 (2)", "[Alex]  User: Alex", "[Alex]  Kills: 1", "[Alex]  Current Streak: 1",
				"[Alex]  User: Sam", "[Alex]  Deaths: 1", "#1 Alex >> 1 kill", "#2 Sam >> 0 kills");
	}

	@Test
	void statsCommandOptionsAndUsage() throws Exception {
		write("stats.yml", "stats:\n  Alex:\n    kills: 2\n    deaths: 3\n    streak: 1\n");
		start(false, "StatsCommand:\n  CustomMessage: true\n  Message:\n  - '&3%user%: %kills%/%deaths% %kd% %streak%'\n");
		// Preset to 2 kills and 3 deaths, KD is 0.67 in the custom message.
		assertHas(run("join Alex", "join Sam", "cmd Sam stats Alex", "cmd Alex stats"), "[Sam] Alex: 2/3 0.67 1", "[Alex] Alex: 2/3 0.67 1");
		assertHas(run("cmd Alex stats a b c"), "[Alex] Invalid Usage: /stats [playername]");
		assertHas(run("cmd console stats Alex"), "[console] [StatsSB] These commands cant be ran from the console!");
		server.stop();
		start(false, "StatsCommand:\n  enabled: false\n");
		assertHas(run("join Alex", "cmd Alex stats"), "[Alex] This Command is not Enabled!");
		server.stop();
		start(false, "StatsCommand:\n  enable-permission: true\n  no-permission-message: '&cNo stats for you'\n");
		// With enable-permission on, Alex is refused with the configured message until op.
		assertHas(run("join Alex", "cmd Alex stats", "op Alex", "cmd Alex stats"), "[Alex] No stats for you", "[Alex]  Kills: 2");
	}

	@Test
	void leaderboardShowsMostKillsFirst() throws Exception {
		start(false, "Leaderboard:\n  number-of-players-to-show: 2\n");
		// The victim comes first, so B killed twice and C once; with two places, A gets no #3
		// line.
		String top = run("join A", "join B", "join C", "kill A B", "kill A B", "kill A C", "cmd A leaderboard");
		assertHas(top, "[A] -------------------------", "Top Kills", "#1 B >> 2 kills", "#2 C >> 1 kill");
		assertFalse(top.contains("#3"));
	}

	@Test
	void reloadNeedsPermissionAndReadsTheConfigAgain() throws Exception {
		start(false, null);
		assertHas(run("join Alex", "join Sam", "cmd Alex sbreload"), "[Alex] I'm sorry, but you do not have permission");
		write("config.yml", "Scoreboard:\n  title: Reloaded\n");
		// Sam's sidebar shows the reloaded title though only Alex ran the command.
		assertHas(run("op Alex", "cmd Alex sbreload", "board Sam"), "[Alex] [StatsSB] Files successfully reloaded!", "- Reloaded -");
	}

	@Test
	void onlyEnabledWorldsCount() throws Exception {
		start(false, "MainOptions:\n  EnabledWorlds: [arena]\n");
		// Joining outside EnabledWorlds gives no sidebar.
		assertHas(run("join Alex lobby", "join Sam lobby", "board Sam"), "Sam has no sidebar");
		// The lobby kill adds nothing: Sam's board shows 0 deaths and Alex still has no sidebar.
		assertHas(run("kill Sam Alex", "board Sam", "board Alex"), "Deaths: 0 (4)", "Alex has no sidebar");
		assertHas(run("world Alex arena", "board Alex"), "Kills: 0 (5)");
		// Sam's 2 deaths are the two in the arena, so the lobby death was not counted.
		assertHas(run("world Sam arena", "kill Sam Alex", "board Alex", "kill Sam", "board Sam"), "Kills: 1 (5)", "Streak: 1 (2)",
				"Deaths: 2 (4)");
		server.stop();
		start(false, null);
		// The newline makes '1 kills' fail the check.
		assertHas(run("join Alex", "cmd Alex leaderboard"), "#1 Alex >> 1 kill\n");
	}

	@Test
	void mysqlRowsFollowEachDeath() throws Exception {
		sql("DROP TABLE IF EXISTS stats");
		start(false, MYSQL + "statssb\n");
		// Alex kills Sam, then dies without killer, giving the rows below.
		assertHas(run("join Alex", "join Sam", "kill Sam Alex", "kill Alex", "board Alex"), "Kills: 1 (5)", "Deaths: 1 (4)");
		assertEquals("Alex 1 1,Sam 0 1,", sql("SELECT * FROM stats ORDER BY PlayerName"));
		assertHas(run("cmd Sam stats Alex"), "[Sam]  Kills: 1", "[Sam]  Deaths: 1");
		server.stop();
		assertEquals("Alex 1 1,Sam 0 1,", sql("SELECT * FROM stats ORDER BY PlayerName"));
		sql("UPDATE stats SET kills = 7, deaths = 2 WHERE PlayerName = 'Alex'");
		start(false, null);
		// After the restart the board reads the changed row: 7 kills over 2 deaths gives KD 3.5.
		assertHas(run("join Alex", "board Alex"), "Kills: 7 (5)", "Deaths: 2 (4)", "KD: 3.5 (3)");
	}

	@Test
	void mysqlWrongPasswordDisablesThePlugin() throws Exception {
		assertHas(start(false, MYSQL + "wrong\n"), "[console] [StatsSB] Error when connect with your database",
				"[console] [StatsSB] Verify error: Access denied");
		// With the plugin disabled there is no sidebar, and the stub server, which skips disabled
		// plugins, calls stats unknown.
		assertHas(run("join Alex", "board Alex", "cmd Alex stats"), "Alex has no sidebar", "Unknown command");
	}
}
