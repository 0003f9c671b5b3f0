// Stand-in for the Bukkit API, which no registry reachable here serves: whoever runs a command.
package org.bukkit.command;

public interface CommandSender {
	String getName();

	void sendMessage(String message);

	boolean hasPermission(String node);
}
