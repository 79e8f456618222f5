// Stand-in of the SuperiorSkyblock2 plug-in: "island-disband" and "island-quit" on the console fire its island events.
package standin.optional;

import com.bgsoftware.superiorskyblock.api.events.IslandDisbandEvent;
import com.bgsoftware.superiorskyblock.api.events.IslandQuitEvent;
import com.bgsoftware.superiorskyblock.api.island.Island;
import com.bgsoftware.superiorskyblock.api.wrappers.SuperiorPlayer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class SuperiorSkyblock2Plugin extends JavaPlugin {
    /** The console's "island-disband <owner> <world> <x1> <z1> <x2> <z2>". */
    public static String disband(String[] args) {
        Island island = island(args[0], args, 1);
        Bukkit.getPluginManager().callEvent(new IslandDisbandEvent(island));
        return "island of " + args[0] + " disbanded";
    }

    /** The console's "island-quit <owner> <player> <world> <x1> <z1> <x2> <z2>". */
    public static String quit(String[] args) {
        Island island = island(args[0], args, 2);
        Bukkit.getPluginManager().callEvent(new IslandQuitEvent(player(args[1]), island));
        return args[1] + " left the island of " + args[0];
    }

    /** The island of owner whose world and corners start at args[from]. */
    private static Island island(String owner, String[] args, int from) {
        return new Island(player(owner), args[from], Integer.parseInt(args[from + 1]), Integer.parseInt(args[from + 2]),
                Integer.parseInt(args[from + 3]), Integer.parseInt(args[from + 4]));
    }

    private static SuperiorPlayer player(String name) {
        return new SuperiorPlayer(Bukkit.getOfflinePlayer(name).getUniqueId());
    }
}
