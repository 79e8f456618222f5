// Stand-in of Bukkit's EntityType, written for MrSellChests' host.
package org.bukkit.entity;

public enum EntityType { ARMOR_STAND, TEXT_DISPLAY, ITEM_DISPLAY, ITEM, PLAYER }
