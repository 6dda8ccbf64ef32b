/* Stand-in for the game server's start: java -jar server.jar [--vault] PLUGIN.jar starts the stand-in server in
 * the current folder with that plugin (and Vault), then plays the console lines that it reads from standard input. */
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;

public class Main {

	public static void main(String[] args) throws Exception {
		if (args.length == 0 || args.length > 2 || (args.length == 2 && !args[0].equals("--vault"))) {
			System.out.println("Usage: java -jar server.jar [--vault] PLUGIN.jar");
			return;
		}
		Server server = new Server(new File(System.getProperty("user.dir")), System.out);
		server.start(new File(args[args.length - 1]), args.length == 2);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && server.handle(line);) {
		}
		server.stop();
	}
}
