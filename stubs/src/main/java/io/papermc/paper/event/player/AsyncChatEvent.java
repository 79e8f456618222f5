// Stand-in of Paper's AsyncChatEvent: the chat message as an Adventure Component.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class AsyncChatEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * The message is final here with no setter, unlike Paper, where listeners can replace it with
     * message(Component).
     */
    private final Component message;
    private boolean cancel;

    public AsyncChatEvent(boolean async, Player player, Component message) {
        super(player, async);
        this.message = message;
    }

    public Component message() {
        return message;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
