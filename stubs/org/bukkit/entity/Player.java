// Stand-in for the Bukkit API, which no registry reachable here serves: a player, who is told messages,
// holds permissions and items, and may have an inventory open. Messages are printed as "[Name] text",
// one line each, without colour codes.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {
	private final String name;
	private final PrintStream out;
	private final Set<String> permissions = new HashSet<String>();
	private boolean op;
	private final PlayerInventory inventory = new PlayerInventory();
	private Inventory openInventory;

	public Player(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		for (String line : ChatColor.stripColor(message).split("\n", -1)) {
			out.println("[" + name + "] " + line);
		}
	}

	/** An operator has every permission; anyone else has only the nodes given. */
	@Override
	public boolean hasPermission(String node) {
		return op || permissions.contains(node);
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void addPermission(String node) {
		permissions.add(node);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/** The item in hand, an AIR item when the hand is empty. */
	public ItemStack getItemInHand() {
		ItemStack item = inventory.getItemInHand();
		return item == null ? new ItemStack(Material.AIR) : item;
	}

	/**
	 * Null when nothing is open; Bukkit always returns a view.
	 */
	public Inventory getOpenInventory() {
		return openInventory;
	}

	/** Opens the inventory, first closing the one that is open. */
	public void openInventory(Inventory inventory) {
		// Fires no InventoryOpenEvent, unlike Bukkit.
		closeInventory();
		openInventory = inventory;
	}

	/** Closes the open inventory, if any, and fires its InventoryCloseEvent. */
	public void closeInventory() {
		if (openInventory != null) {
			Inventory closed = openInventory;
			openInventory = null;
			Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
		}
	}
}
