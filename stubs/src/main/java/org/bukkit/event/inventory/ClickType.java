// Stand-in of Bukkit's ClickType, written for MrSellChests' host.
package org.bukkit.event.inventory;

public enum ClickType {
    /**
     * Lacks Bukkit's CREATIVE, SWAP_OFFHAND, UNKNOWN and window-border clicks.
     */
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, MIDDLE, NUMBER_KEY, DOUBLE_CLICK, DROP, CONTROL_DROP;

    public boolean isLeftClick() {
        return this == LEFT || this == SHIFT_LEFT || this == DOUBLE_CLICK;
    }

    public boolean isRightClick() {
        return this == RIGHT || this == SHIFT_RIGHT;
    }

    public boolean isShiftClick() {
        return this == SHIFT_LEFT || this == SHIFT_RIGHT;
    }
}
