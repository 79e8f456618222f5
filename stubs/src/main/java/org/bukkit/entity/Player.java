// Stand-in of Bukkit's Player: messages, titles and action bars print through the server output. Written for MrSellChests' host.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import standin.StandInServer;
import standin.WorldActions;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private boolean op;
    private final Set<String> permissions = new HashSet<>();
    private final Spigot spigot = new Spigot();
    private String lastActionBar = "";

    public Player(String name, UUID uuid, World world) {
        super(name, uuid);
        if (world != null) teleport(new Location(world, 0.5, 64, 0.5));
    }

    @Override
    public void sendMessage(String message) {
        StandInServer.out("[to " + getName() + "] " + WorldActions.plain(message));
    }

    @Override
    public boolean isOp() { return op; }

    public void setOp(boolean op) { this.op = op; }

    /** Stand-in only: grants one permission. */
    public void addPermission(String permission) { permissions.add(permission.toLowerCase()); }

    @Override
    public boolean hasPermission(String permission) {
        // Unlike Bukkit, an op passes every check and others pass only granted names; permission
        // defaults such as true for everyone or false for ops are ignored.
        return op || permissions.contains(permission.toLowerCase());
    }

    public boolean performCommand(String commandLine) {
        return Bukkit.dispatchCommand(this, commandLine);
    }

    @Override
    public boolean isOnline() { return isValid(); }

    @Override
    public Player getPlayer() { return isOnline() ? this : null; }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The three fade times are ignored; the title is printed once, not shown for a time.
        StandInServer.out("[title " + getName() + "] " + WorldActions.plain(title) + " / " + WorldActions.plain(subtitle));
    }

    public void resetTitle() {
        StandInServer.out("[title " + getName() + "] (cleared)");
    }

    public Spigot spigot() { return spigot; }

    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            sendMessage(ChatMessageType.CHAT, components);
        }

        /** An action bar prints only when its text changes, as the plug-in resends it every tick. */
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = WorldActions.plain(BaseComponent.toLegacyText(components));
            if (position != ChatMessageType.ACTION_BAR) {
                Player.this.sendMessage(text);
                return;
            }
            if (!text.equals(lastActionBar)) StandInServer.out("[actionbar " + getName() + "] " + (text.isEmpty() ? "(cleared)" : text));
            lastActionBar = text;
        }
    }
}
