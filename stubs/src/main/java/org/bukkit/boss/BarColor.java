// Stand-in of Bukkit's BarColor, written for MrSellChests' host.
package org.bukkit.boss;

public enum BarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }
