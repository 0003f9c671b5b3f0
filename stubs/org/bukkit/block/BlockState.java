// Stand-in for the Bukkit API, which no registry reachable here serves: the state a block holds beside its type.
package org.bukkit.block;

public class BlockState {
}
