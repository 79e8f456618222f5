/*
 * Writes messages to the server console, each prefixed with the bracketed host plugin name. The
 * levels differ only in the hex color of that name, and MrSay_Clean sends the text without the
 * prefix. Error messages are also passed to FenviLixStats.reportError. The host name is one static
 * value shared by every caller.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.utils;

import eu.fenvilix.mrsellchests.mrultimatelibrary.stats.FenviLixStats;

import org.bukkit.Bukkit;

public class MrLibConsoleSayer {

    /**
     * Used as the prefix until setHostPluginName is called. Null names are ignored, so the prefix
     * never becomes "null".
     */
    private static String hostPluginName = "MrUltimateLibrary";

    public static void setHostPluginName(String name) {
        if (name != null) {
            hostPluginName = name;
        }
    }

    public static String getHostPluginName() {
        return hostPluginName;
    }

    public static void MrSay_Success(String message) {
        // The prefix reads "&8[<#hex>name&8] &8| " and is colorized by MrLibColors together with
        // the message.
        Bukkit.getConsoleSender().sendMessage(
            MrLibColors.colorize("&8[<#22FF00>" + getHostPluginName() + "&8] &8| " + message)
        );
    }

    public static void MrSay_Error(String message) {
        MrSay_Error(message, null);
    }

    /**
     * Without a throwable, the message is wrapped in a new Exception so reportError always gets
     * one. Its stack trace then starts in this method.
     */
    public static void MrSay_Error(String message, Throwable throwable) {
        Bukkit.getConsoleSender().sendMessage(
            MrLibColors.colorize("&8[<#FF0000>" + getHostPluginName() + "&8] &8| " + message)
        );

        if (throwable != null) {
            FenviLixStats.reportError(getHostPluginName(), throwable, message);
        } else {
            FenviLixStats.reportError(getHostPluginName(), new Exception(message), message);
        }
    }

    public static void MrSay_Info(String message) {
        Bukkit.getConsoleSender().sendMessage(
            MrLibColors.colorize("&8[<#00E0FF>" + getHostPluginName() + "&8] &8| " + message)
        );
    }

    public static void MrSay_Warning(String message) {
        Bukkit.getConsoleSender().sendMessage(
            MrLibColors.colorize("&8[<#FF7C00>" + getHostPluginName() + "&8] &8| " + message)
        );
    }

    public static void MrSay_Message(String message) {
        Bukkit.getConsoleSender().sendMessage(
            MrLibColors.colorize("&8[<#333235>" + getHostPluginName() + "&8] &8| " + message)
        );
    }

    public static void MrSay_Debug(String message) {
        Bukkit.getConsoleSender().sendMessage(
            MrLibColors.colorize("&8[<#FCFF00>" + getHostPluginName() + "&8] &8| " + message)
        );
    }

    public static void MrSay_Clean(String message) {
        Bukkit.getConsoleSender().sendMessage(MrLibColors.colorize(message));
    }
}
