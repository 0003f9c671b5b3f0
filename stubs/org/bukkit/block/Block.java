// Stand-in for the Bukkit API, which no registry reachable here serves: a placed block.
package org.bukkit.block;

import org.bukkit.Material;

public class Block {
	private Material type;
	private final BlockState state;

	public Block(Material type, BlockState state) {
		this.type = type;
		this.state = state;
	}

	public Material getType() {
		return type;
	}

	public BlockState getState() {
		return state;
	}

	/** Breaks the block: it becomes air. */
	public boolean breakNaturally() {
		// Drops nothing here, unlike Bukkit.
		type = Material.AIR;
		return true;
	}
}
