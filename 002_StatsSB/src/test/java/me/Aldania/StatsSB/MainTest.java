/*
 * Runs StatsScoreboardPLUS on the stub server through PluginTest: start() takes whether Vault runs
 * and config text, run() plays console lines, and the asserts read the printed output, the
 * plugin's files and the MySQL table. A board line prints the title, then each line with its score
 * in brackets, highest first; in a kill line the first name dies and the second, if any, is the
 * killer.
 */
package me.Aldania.StatsSB;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.PluginTest;
import org.junit.jupiter.api.Test;

class MainTest extends PluginTest {

	/**
	 * Turns off the four message toggles so kill and death lines print nothing.
	 */
	static final String NO_MESSAGES = "Messages:\n  DeathMessageToggle: false\n  KillBroadcastToggle: false\n"
			+ "  DeathBroadcastUnknownKillerToggle: false\n  3killStreakBroadcastToggle: false\n";

	MainTest() {
		super("StatsScoreboardPLUS");
	}

	@Test
	void enableMakesTheFilesAndTellsMySQL() throws Exception {
		assertHas(start(false, null), "[console] [StatsSB] MySQL-Enabled is: false");
		for (String file : new String[] { "config.yml", "stats.yml", "leaderboard.yml" }) {
			assertTrue(new File(dir, "plugins/StatsScoreboardPLUS/" + file).isFile(), file);
		}
	}

	@Test
	void joinGivesNewPlayerZeroesAndSidebar() throws Exception {
		start(false, null);
		assertHas(run("join Alex", "board Alex"), "Stats", "Kills: 0 (5)", "Deaths: 0 (4)", "KD: 0.0 (3)", "Streak: 0 (2)");
		assertHas(read("stats.yml"), "Alex:\n    kills: 0\n    deaths: 0");
		server.stop();
		start(false, "MainOptions:\n  KillStreaks:\n    enabled: false\n");
		String board = run("join Alex", "board Alex");
		// With streaks off the lines move up: Kills scores 4 and KD 2.
		assertHas(board, "Kills: 0 (4)", "KD: 0.0 (2)");
		assertFalse(board.contains("Streak"));
	}

	@Test
	void killCountsAndSendsTheMessages() throws Exception {
		start(false, null);
		String kill = run("join Alex", "join Sam", "join Kim", "health Alex 7", "kill Sam Alex", "board Alex", "board Sam");
		// Alex's health of 7 shows as 7.0 in Sam's death message.
		assertHas(kill, "[Sam] You were killed by Alex with 7.0 hearts left.", "[Sam] Alex killed Sam",
				"Kills: 1 (5)", "Streak: 1 (2)", "Deaths: 1 (4)", "Streak: 0 (2)");
		assertHas(read("stats.yml"), "Sam:\n    kills: 0\n    deaths: 1\n    streak: 0", "Alex:\n    kills: 1\n    deaths: 0\n    streak: 1");
		assertHas(read("leaderboard.yml"), "Alex:\n  kills: 1");
		// This is Alex's second kill, streak 2, so no streak broadcast yet.
		assertFalse(run("kill Sam Alex").contains("kill streak"));
		// The third kill reaches streak 3 and is broadcast to all three online players.
		assertHas(run("kill Sam Alex"), "[Alex] Alex is on a 3 kill streak!", "[Sam] Alex is on a 3 kill streak!", "[Kim] Alex is on a 3 kill streak!");
		server.stop();
		start(false, NO_MESSAGES);
		assertEquals("", run("join Alex", "join Sam", "kill Sam Alex", "kill Sam Alex", "kill Sam Alex", "kill Sam"));
	}

	@Test
	void deathWithoutKillerEndsTheStreak() throws Exception {
		start(false, null);
		run("join Alex", "join Sam", "kill Sam Alex");
		// A death with no killer gives its own message, adds a death and resets the streak; KD 1/1
		// is 1.0.
		assertHas(run("kill Alex", "board Alex"), "[Alex] Alex died", "Kills: 1 (5)", "Deaths: 1 (4)", "KD: 1.0 (3)", "Streak: 0 (2)");
		assertHas(read("stats.yml"), "Alex:\n    kills: 1\n    deaths: 1\n    streak: 0");
	}

	@Test
	void chatShowsTheKillCount() throws Exception {
		write("stats.yml", "stats:\n  Alex:\n    kills: 1234\n    deaths: 0\n");
		start(false, null);
		String chat = run("join Alex", "join Sam", "chat Alex hello there");
		// 1234 kills show as [1,234]; the plugin's line replaces the stub's default <Alex> line,
		// which the server sends only for an uncancelled chat event.
		assertHas(chat, "[Alex] [1,234] Alex: hello there", "[Sam] [1,234] Alex: hello there");
		assertFalse(chat.contains("<Alex>"));
		assertHas(run("chat Sam hi"), "[Alex] [0] Sam: hi");
		server.stop();
		start(false, "MainOptions:\n  KillPrefix: false\n");
		// With KillPrefix off the event stays uncancelled and the stub's default line goes out.
		assertHas(run("join Alex", "chat Alex hi"), "[Alex] <Alex> hi");
	}

	@Test
	void statsCommandOptionsAndUsage() throws Exception {
		write("stats.yml", "stats:\n  Alex:\n    kills: 2\n    deaths: 3\n    streak: 1\n");
		start(false, null);
		assertHas(run("join Alex", "join Sam", "cmd Alex stats"), "[Alex]  User: Alex", "[Alex]  Kills: 2", "[Alex]  Deaths: 3",
				"[Alex]  KD: 0.67", "[Alex]  Current Streak: 1");
		assertHas(run("cmd Sam stats Alex", "cmd Sam stats Nobody"), "[Sam]  User: Alex", "[Sam]  KD: 0.67", "[Sam]  User: Nobody");
		assertHas(run("cmd Alex stats a b c"), "[Alex] Invalid Usage: /stats [playername]");
		// From the console onCommand returns false, so the stub server sends the command's usage.
		assertHas(run("cmd console stats"), "[console] /stats [playername]");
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
		// The victim comes first, so B killed twice and C once, and A gets no #3 line.
		start(false, "Leaderboard:\n  number-of-players-to-show: 2\n" + NO_MESSAGES);
		String top = run("join A", "join B", "join C", "kill A B", "kill A B", "kill A C", "cmd A leaderboard");
		assertHas(top, "[A] -------------------------", "Top Kills", "#1 B >> 2 kills", "#2 C >> 1 kill");
		assertFalse(top.contains("#3"));
	}

	@Test
	void reloadNeedsPermissionAndReadsTheConfigAgain() throws Exception {
		start(false, null);
		assertHas(run("join Alex", "join Sam", "cmd Alex sbreload"), "[Alex] I'm sorry, but you do not have permission");
		write("config.yml", "Scoreboard:\n  title: Reloaded\n");
		// The reload message has its own prefix; the newline pins the title line.
		assertHas(run("op Alex", "cmd Alex sbreload", "board Sam"), "[Alex] [StatsScoreboardPlus] Files successfully reloaded!", "Reloaded\n");
	}

	@Test
	void onlyEnabledWorldsCount() throws Exception {
		start(false, "MainOptions:\n  EnabledWorlds: [arena]\n");
		// In the lobby no sidebar is given and nothing is written for Sam.
		assertHas(run("join Alex lobby", "join Sam lobby", "kill Sam Alex", "kill Sam", "board Sam"), "Sam has no sidebar");
		assertFalse(read("stats.yml").contains("Sam"));
		// Moving to the arena gives Sam a sidebar, and the lobby deaths did not count.
		assertHas(run("world Sam arena", "board Sam"), "Deaths: 0 (4)");
		// Sam's 2 deaths are both arena deaths, by Alex and by no killer.
		assertHas(run("world Alex arena", "kill Sam Alex", "board Alex", "kill Sam", "board Sam"), "Kills: 1 (5)", "Deaths: 2 (4)");
		assertHas(run("respawn Alex", "board Alex"), "Kills: 1 (5)");
		server.stop();
		start(false, null);
		assertHas(run("join Alex", "cmd Alex leaderboard"), "#1 Alex >> 1 kill\n");
	}

	@Test
	void mysqlAddsEachKillAndDeathOnce() throws Exception {
		sql("DROP TABLE IF EXISTS stats");
		start(false, MYSQL + "statssb\n");
		run("join Alex", "join Sam", "kill Sam Alex", "kill Alex");
		// Alex killed Sam and then died without killer; each death and kill is added once.
		assertEquals("Alex 1 1,Sam 0 1,", sql("SELECT * FROM stats ORDER BY PlayerName"));
		server.stop();
		sql("DROP TABLE stats");
		start(false, MYSQL + "statssb\nMainOptions:\n  EnabledWorlds: [arena]\n");
		run("join Alex lobby", "join Sam lobby", "kill Sam Alex", "kill Alex", "world Alex arena", "world Sam arena", "kill Sam Alex", "kill Sam");
		// Only the two arena deaths, one with Alex as killer, reach the new table.
		assertEquals("Alex 1 0,Sam 0 2,", sql("SELECT * FROM stats ORDER BY PlayerName"));
	}

	@Test
	void mysqlWrongPasswordDisablesThePlugin() throws Exception {
		assertHas(start(false, MYSQL + "wrong\n"), "[console] [StatsSB] Error when connect with your database",
				"[console] [StatsSB] Verify error: Access denied");
		// The stub's default chat line is removed, so the check proves the disabled plugin printed
		// nothing else.
		assertEquals("Alex has no sidebar\n", run("join Alex", "chat Alex hi", "board Alex").replace("[Alex] <Alex> hi\n", ""));
	}
}
