// Stand-in for the Bukkit API, which no registry reachable here serves: what a plug-in asks of its server.
// The stand-in server in stubs/standin implements it.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	Player getPlayer(String name);

	Inventory createInventory(Object holder, int size, String title);

	PluginManager getPluginManager();

	BukkitScheduler getScheduler();

	Logger getLogger();
}
