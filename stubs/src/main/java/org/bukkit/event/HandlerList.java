// Stand-in of Bukkit's HandlerList: the listeners of one event class, kept in priority order.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;

public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();
    private final List<Registered> handlers = new ArrayList<>();

    public record Registered(Listener listener, Plugin plugin, EventPriority priority, EventExecutor executor,
                             boolean ignoreCancelled) {}

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** The sort is stable, so listeners of one priority run in the order they were registered. */
    public synchronized void register(Registered listener) {
        // Unlike Bukkit, which throws when the same registered listener is added twice, a
        // duplicate is kept here and so runs twice.
        handlers.add(listener);
        handlers.sort(Comparator.comparing(Registered::priority));
    }

    public synchronized Registered[] getRegisteredListeners() {
        return handlers.toArray(new Registered[0]);
    }

    public synchronized void unregister(Listener listener) {
        handlers.removeIf(r -> r.listener() == listener);
    }

    public synchronized void unregister(Plugin plugin) {
        handlers.removeIf(r -> r.plugin() == plugin);
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : all()) list.unregister(listener);
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : all()) list.unregister(plugin);
    }

    private static List<HandlerList> all() {
        synchronized (ALL) {
            return new ArrayList<>(ALL);
        }
    }
}
