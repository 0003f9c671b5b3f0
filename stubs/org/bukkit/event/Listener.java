// Stand-in for the Bukkit API, which no registry reachable here serves: a class whose @EventHandler methods handle events.
package org.bukkit.event;

public interface Listener {
}
