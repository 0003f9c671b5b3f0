// Stand-in for the Bukkit API, which no registry reachable here serves: an event that the server fires and
// listeners handle; a handler may cancel it, and the server then leaves its action undone.
package org.bukkit.event;

public abstract class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
