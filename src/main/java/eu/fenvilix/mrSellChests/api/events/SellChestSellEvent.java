/*
 * A Bukkit event that carries the player, the money amount and the chest type of a sale; listeners
 * register through one static handler list shared by all instances.
 */
package eu.fenvilix.mrSellChests.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class SellChestSellEvent extends Event {
    /**
     * getHandlers and getHandlerList must return this same instance, or Bukkit cannot find the
     * listeners registered for this event.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private final double money;
    private final String chestType;

    public SellChestSellEvent(Player player, double money, String chestType) {
        this.player = player;
        this.money = money;
        this.chestType = chestType;
    }

    public Player getPlayer() {
        return player;
    }

    public double getMoney() {
        return money;
    }

    public String getChestType() {
        return chestType;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
