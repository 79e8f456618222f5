// Stand-in of Bukkit's EventPriority: listeners are called in this order.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
