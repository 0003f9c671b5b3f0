// Stand-in for the Bukkit API, which no registry reachable here serves: the materials the plug-in names,
// and a handful of common items to send and to block.
package org.bukkit;

public enum Material {
	AIR, STONE, DIRT, COBBLESTONE, BEDROCK, TNT, APPLE, DIAMOND, EMERALD, IRON_INGOT, GOLD_INGOT, DIAMOND_SWORD,
	BOOK, BARRIER, WOOD_DOOR, SIGN, SIGN_POST, WALL_SIGN;

	/** The material of that exact name, or null when there is none. */
	public static Material getMaterial(String name) {
		try {
			return valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
