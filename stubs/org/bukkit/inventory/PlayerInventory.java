// Stand-in for the Bukkit API, which no registry reachable here serves: a player's own inventory;
// its first slot is the hand.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
	public PlayerInventory() {
		super(36, "Inventory");
	}

	/**
	 * Always slot 0; Bukkit uses the selected hotbar slot.
	 */
	public ItemStack getItemInHand() {
		return getItem(0);
	}

	public void setItemInHand(ItemStack item) {
		setItem(0, item);
	}

	/** Takes each item's amount away from the similar stacks in this inventory. */
	public void removeItem(ItemStack... items) {
		for (ItemStack item : items) {
			int left = item.getAmount();
			for (int slot = 0; slot < getSize() && left > 0; slot++) {
				ItemStack stack = getItem(slot);
				if (stack != null && stack.isSimilar(item)) {
					int taken = Math.min(left, stack.getAmount());
					left -= taken;
					if (taken == stack.getAmount()) {
						setItem(slot, null);
					} else {
						stack.setAmount(stack.getAmount() - taken);
					}
				}
			}
		}
	}
}
