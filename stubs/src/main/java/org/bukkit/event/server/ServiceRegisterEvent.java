// Stand-in of Bukkit's ServiceRegisterEvent, fired when a service is registered.
package org.bukkit.event.server;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.RegisteredServiceProvider;

public class ServiceRegisterEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final RegisteredServiceProvider<?> provider;

    public ServiceRegisterEvent(RegisteredServiceProvider<?> registeredProvider) {
        this.provider = registeredProvider;
    }

    public RegisteredServiceProvider<?> getProvider() {
        return provider;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
