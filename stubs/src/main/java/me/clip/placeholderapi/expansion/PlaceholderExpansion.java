// Stand-in of PlaceholderAPI's PlaceholderExpansion: answers %<identifier>_<params>% once registered with standin.optional.PlaceholderAPIPlugin.
package me.clip.placeholderapi.expansion;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import standin.optional.PlaceholderAPIPlugin;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    /** The value for the text after "<identifier>_"; null leaves the placeholder as it is. */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /** False when the PlaceholderAPI stand-in is not loaded. */
    public boolean register() {
        PlaceholderAPIPlugin papi = (PlaceholderAPIPlugin) Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
        return papi != null && papi.register(this);
    }
}
