// Stand-in of Bukkit's BarFlag, written for MrSellChests' host.
package org.bukkit.boss;

public enum BarFlag { DARKEN_SKY, PLAY_BOSS_MUSIC, CREATE_FOG }
