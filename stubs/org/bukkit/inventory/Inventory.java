// Stand-in for the Bukkit API, which no registry reachable here serves: a titled inventory of slots.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
	private final ItemStack[] slots;
	private final String title;

	public Inventory(int size, String title) {
		this.slots = new ItemStack[size];
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public int getSize() {
		return slots.length;
	}

	public ItemStack getItem(int slot) {
		return slots[slot];
	}

	/** A copy of the slots, empty ones as null. */
	public ItemStack[] getContents() {
		return slots.clone();
	}

	public void setItem(int slot, ItemStack item) {
		slots[slot] = item;
	}

	/** Puts a copy of each item into the first empty slot; returns those that found no room, by argument index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		// Never merges into similar stacks, unlike Bukkit.
		for (int i = 0; i < items.length; i++) {
			int slot = 0;
			while (slot < slots.length && slots[slot] != null) {
				slot++;
			}
			if (slot == slots.length) {
				left.put(i, items[i]);
			} else {
				slots[slot] = items[i].clone();
			}
		}
		return left;
	}
}
