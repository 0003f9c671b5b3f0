// Stand-in for the Bukkit API, which no registry reachable here serves: runs a plug-in's task on the
// server's main thread. The stand-in server in stubs/standin implements it.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * runTask returns void, unlike Bukkit.
 */
public interface BukkitScheduler {
	/** Runs the task on the main thread once the current action is done. */
	void runTask(JavaPlugin plugin, Runnable task);
}
