// Stand-in of Bukkit's BlockState: what Block.getState() gives. Written for MrSellChests' host.
package org.bukkit.block;

public interface BlockState {
}
