/* Stand-in for Bukkit's Event: what the server passes to the listeners' @EventHandler methods. */
package org.bukkit.event;

public abstract class Event {
}
