/* For the plugins' tests: starts the stand-in server in a new folder with the plugin of target/classes, plays
 * console lines and returns what they print, reads and writes the plugin's files, and queries the MariaDB that
 * .ci/run sets up. */
package org.bukkit;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

public abstract class PluginTest {

	protected static final String MYSQL = "MySQL:\n  Enabled: true\n  Host: localhost\n  Port: 3306\n  dbName: statssb\n"
			+ "  Username: statssb\n  Password: ";

	@TempDir
	protected File dir;
	protected Server server;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final String plugin;

	protected PluginTest(String plugin) {
		this.plugin = plugin;
	}

	/** Starts the server, with config.yml written first when config is given; returns what the start printed. */
	protected String start(boolean vault, String config) throws Exception {
		if (config != null) {
			write("config.yml", config);
		}
		out.reset();
		server = new Server(dir, new PrintStream(out, true, "UTF-8"));
		server.start(new File("target/classes"), vault);
		return out.toString("UTF-8");
	}

	protected String run(String... lines) throws IOException {
		out.reset();
		for (String line : lines) {
			server.handle(line);
		}
		return out.toString("UTF-8");
	}

	@AfterEach
	void stop() {
		if (server != null) {
			server.stop();
		}
	}

	protected void write(String file, String text) throws IOException {
		File path = new File(dir, "plugins/" + plugin + "/" + file);
		path.getParentFile().mkdirs();
		Files.writeString(path.toPath(), text);
	}

	protected String read(String file) throws IOException {
		return Files.readString(new File(dir, "plugins/" + plugin + "/" + file).toPath());
	}

	protected static void assertHas(String text, String... parts) {
		for (String part : parts) {
			assertTrue(text.contains(part), "no \"" + part + "\" in:\n" + text);
		}
	}

	/** Runs the statement; for a query, its rows as "name kills deaths," each. */
	protected static String sql(String statement) throws SQLException {
		try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/statssb", "statssb", "statssb");
				Statement query = connection.createStatement()) {
			StringBuilder rows = new StringBuilder();
			if (query.execute(statement)) {
				for (ResultSet rs = query.getResultSet(); rs.next();) {
					rows.append(rs.getString(1)).append(' ').append(rs.getInt(2)).append(' ').append(rs.getInt(3)).append(',');
				}
			}
			return rows.toString();
		}
	}
}
