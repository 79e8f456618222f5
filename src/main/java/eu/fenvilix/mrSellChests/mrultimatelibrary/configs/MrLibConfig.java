/*
 * Holds library-wide settings as mutable static fields with built-in default values, shared by all
 * callers.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.configs;

public class MrLibConfig {
    
    public static boolean autoUpdate = true;

    public static String language = "english";

    public static String languageDownload = "true";

    public static String messagesPrefix = "&8[&aMrUltimateLibrary&8] &7";

}
