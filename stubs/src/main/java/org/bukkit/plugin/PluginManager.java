/* Stand-in for Bukkit's PluginManager: loads a plugin jar (or classes folder), enables and disables plugins, and
 * passes events to the @EventHandler methods of the listeners that enabled plugins registered. */
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.PluginClassLoader;

public class PluginManager {

	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final Set<Plugin> enabled = new LinkedHashSet<Plugin>();
	private final Map<Listener, Plugin> listeners = new LinkedHashMap<Listener, Plugin>();

	public Plugin loadPlugin(File file) throws Exception {
		PluginClassLoader loader = new PluginClassLoader(file);
		Plugin plugin = (Plugin) loader.loadClass(loader.description.getString("main")).getDeclaredConstructor().newInstance();
		// This stub enables the plugin as soon as it is loaded and never calls onLoad, whereas
		// Bukkit's loadPlugin only loads it and leaves enabling to enablePlugin.
		enablePlugin(plugin);
		return plugin;
	}

	public void enablePlugin(Plugin plugin) {
		plugins.put(plugin.getName(), plugin);
		enabled.add(plugin);
		plugin.onEnable();
	}

	public void disablePlugin(Plugin plugin) {
		if (enabled.remove(plugin)) {
			plugin.onDisable();
		}
	}

	public boolean isPluginEnabled(Plugin plugin) {
		return enabled.contains(plugin);
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public Plugin[] getPlugins() {
		return plugins.values().toArray(new Plugin[0]);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.put(listener, plugin);
	}

	public void callEvent(Event event) {
		for (Map.Entry<Listener, Plugin> listener : listeners.entrySet()) {
			for (Method method : listener.getKey().getClass().getMethods()) {
				// Handlers run in listener registration order, with no priorities or
				// ignoreCancelled, unlike Bukkit.
				if (enabled.contains(listener.getValue()) && method.isAnnotationPresent(EventHandler.class)
						&& method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener.getKey(), event);
					} catch (Exception e) {
						System.err.println("Could not pass event " + event.getClass().getSimpleName() + " to " + listener.getValue().getName());
						e.printStackTrace();
					}
				}
			}
		}
	}
}
