// Stand-in of the AxMinions plug-in: "minion-link" on the console fires its chest-link event for a minion of the owner.
package standin.optional;

import com.artillexstudios.axminions.api.events.MinionChestLinkEvent;
import com.artillexstudios.axminions.api.minions.Minion;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.plugin.java.JavaPlugin;

public class AxMinionsPlugin extends JavaPlugin {
    /** The console's "minion-link <owner> <world> <x> <y> <z>": whether the link was made or cancelled. */
    public static String link(String[] args) {
        World world = Bukkit.getWorld(args[1]);
        if (world == null) return "no world " + args[1];
        Block block = world.getBlockAt(Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]));
        MinionChestLinkEvent event = new MinionChestLinkEvent(new Minion(Bukkit.getOfflinePlayer(args[0])), block);
        Bukkit.getPluginManager().callEvent(event);
        return "minion of " + args[0] + (event.isCancelled() ? " not linked to " : " linked to ")
                + world.getName() + ":" + block.getX() + ":" + block.getY() + ":" + block.getZ();
    }
}
