// Stand-in for the Bukkit API, which no registry reachable here serves: a player types a command, before it runs.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerCommandPreprocessEvent extends Event {
	private final Player player;
	/**
	 * Final: Bukkit's setMessage is absent.
	 */
	private final String message;

	public PlayerCommandPreprocessEvent(Player player, String message) {
		this.player = player;
		this.message = message;
	}

	public Player getPlayer() {
		return player;
	}

	/** The command line, with its leading slash. */
	public String getMessage() {
		return message;
	}
}
