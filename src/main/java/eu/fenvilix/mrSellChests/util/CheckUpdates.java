/*
 * Prints a colored startup banner to the server console and checks a remote text file for the
 * newest release, comparing its first line with the hard-coded version string "1.0.4". Depending
 * on the result, it prints either an upgrade notice with a download link or an up-to-date message.
 * Every message goes through MrLibColors.colorize to Bukkit's console sender. The main method runs
 * only the update check.
 */
package eu.fenvilix.mrSellChests.util;

import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibColors;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.bukkit.Bukkit;

public class CheckUpdates {

    /**
     * Sends the banner lines to the console one by one, in order; the lines holding only a color
     * tag come first and last around the ASCII art.
     */
    public void EnableMessage() {
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("{#FB0000}"));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrSellChests&8] &a&l::::    ::::   ::::::::   ::::::::  "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrSellChests&8] &a&l+:+:+: :+:+:+ :+:    :+: :+:    :+: "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrSellChests&8] &a&l+:+ +:+:+ +:+ +:+        +:+        "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrSellChests&8] &a&l+#+  +:+  +#+ +#++:++#++ +#+        "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrSellChests&8] &a&l+#+       +#+        +#+ +#+        "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrSellChests&8] &a&l#+#       #+# #+#    #+# #+#    #+# "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrSellChests&8] &a&l###       ###  ########   ########  "));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrSellChests&8] &a&l"));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrSellChests&8] &aPlugin has ben succesfully loaded!"));
        Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("{#FB0000}"));
    }

    /**
     * Makes one blocking GET request and reads only the first line of the reply as the latest
     * version; an IOException from connecting or reading prints its stack trace and skips all
     * console messages.
     */
    public void checkForUpdates() {
        try {
            URL url = new URL("https://downloads.example/MrSellChests.version");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();

            int responseCode = conn.getResponseCode();
            // Any status other than 200, including a redirect, prints the retrieval error instead.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String latestVersion;
                // Try-with-resources closes the scanner and stream before the comparison; on an
                // empty body nextLine throws NoSuchElementException, which the IOException handler
                // does not catch.
                try (InputStream inputStream = conn.getInputStream(); Scanner scanner = new Scanner(inputStream)) {
                    latestVersion = scanner.nextLine();
                }

                // Exact string equality, not version ordering, so a remote "1.0.3" or "1.0.4 "
                // with a trailing space also triggers the upgrade notice.
                if (!latestVersion.equals("1.0.4")) {
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize(""));
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrSellChests&8] &aYou are using version 1.0.4! New version " + latestVersion + " available at:"));
                    // The link embeds the fetched text, so a remote "1.0.5" yields the file name
                    // MrSellChests-1.0.5.jar.
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrSellChests&8] &ahttps://downloads.example/MrSellChests-" + latestVersion + ".jar"));
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize(""));
                } else {
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize(""));
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&aMrSellChests&8] &aYou are running the latest version of the plugin."));
                    Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize(""));
                }

            } else {
                Bukkit.getServer().getConsoleSender().sendMessage(MrLibColors.colorize("&8[&cMrSellChests&8] &cFailed to retrieve update information."));

            }

            // Reached on both the 200 and non-200 paths; an exception thrown earlier skips it.
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        CheckUpdates updater = new CheckUpdates();
        updater.checkForUpdates();
    }
}
