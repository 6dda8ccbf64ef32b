/* Stand-in for Bukkit's PluginClassLoader: loads one plugin's classes from its jar or classes folder, its own
 * first, so that each start of a plugin begins with fresh static fields; holds the plugin's plugin.yml. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;

public class PluginClassLoader extends URLClassLoader {

	public final YamlConfiguration description = new YamlConfiguration();

	public PluginClassLoader(File file) throws Exception {
		super(new URL[] { file.toURI().toURL() }, PluginClassLoader.class.getClassLoader());
		try (InputStream in = findResource("plugin.yml").openStream()) {
			description.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			if (loaded == null) {
				try {
					loaded = findClass(name);
				} catch (ClassNotFoundException e) {
					loaded = super.loadClass(name, resolve);
				}
			}
			return loaded;
		}
	}
}
