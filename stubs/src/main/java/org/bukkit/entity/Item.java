// Stand-in of Bukkit's dropped Item entity (the plug-in only names the type), written for MrSellChests' host.
package org.bukkit.entity;

public class Item extends Entity {
}
