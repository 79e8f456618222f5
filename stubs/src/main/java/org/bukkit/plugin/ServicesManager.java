// Stand-in of Bukkit's ServicesManager: providers of services (such as Vault's Economy) by priority.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.server.ServiceRegisterEvent;

public class ServicesManager {
    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        RegisteredServiceProvider<T> registered = new RegisteredServiceProvider<>(service, provider, priority, plugin);
        synchronized (providers) {
            providers.add(registered);
            providers.sort(Comparator.comparing((RegisteredServiceProvider<?> r) -> r.getPriority()).reversed());
        }
        Bukkit.getPluginManager().callEvent(new ServiceRegisterEvent(registered));
    }

    /** The highest-priority provider; among equal ones, the first registered. */
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        synchronized (providers) {
            for (RegisteredServiceProvider<?> r : providers) {
                if (r.getService() == service) return (RegisteredServiceProvider<T>) r;
            }
        }
        return null;
    }

    public void unregisterAll(Plugin plugin) {
        synchronized (providers) {
            // Unlike Bukkit, fires no ServiceUnregisterEvent for the providers it drops.
            providers.removeIf(r -> r.getPlugin() == plugin);
        }
    }
}
