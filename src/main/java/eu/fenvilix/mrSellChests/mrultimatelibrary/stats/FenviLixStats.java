/*
 * Holds static privacy-consent and telemetry state for the library and shows the privacy notice to
 * the console or to a player. init resets every state field to its off value, and accept writes a
 * fresh random UUID into a shared server-id.txt file. accept never sets accepted, so getStatusLine
 * and isAccepted keep reporting "not accepted" for the rest of the running process. One shared
 * HttpClient sends the JSON POST helpers, each carrying the apiKey header. Small helpers mask IPs
 * and home paths, escape JSON, read TPS and pull a URL out of a response body.
 */
package eu.fenvilix.mrsellchests.mrultimatelibrary.stats;

import eu.fenvilix.mrsellchests.mrultimatelibrary.MrLibRegisterPlugin;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibColors;
import eu.fenvilix.mrsellchests.mrultimatelibrary.utils.MrLibConsoleSayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * All members are static, so every plugin that uses this class in one JVM shares the same consent
 * and key state.
 */
public class FenviLixStats {

    private static final String PING_URL = "";
    private static final String ERROR_URL = "";
    private static final String SHUTDOWN_URL = "";
    
    /**
     * accept sets this to a new random UUID string, and init clears it to null.
     */
    private static String serverHash;
    /**
     * The POST helpers send this as the X-Api-Key header, or an empty header value while it is
     * null.
     */
    private static String apiKey;
    /**
     * Starts true but init forces it to false, and getStatusLine needs both this and accepted to
     * be true before it reports telemetry as enabled.
     */
    private static boolean keyActive = true;
    /**
     * accept and printPolicyAndAccept return at once while this is true; in this class only init
     * assigns it, to false.
     */
    private static boolean accepted = false;
    

    /**
     * A single client serves both the blocking and the async senders; the 10-second limit covers
     * opening a connection, not waiting for the response.
     */
    private static final HttpClient client = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private static long lastReportTime = 0;

    /**
     * Clears all four fields, so status reads Not Accepted and Disabled until state is set again.
     */
    public static void init(JavaPlugin core) {
        accepted = false;
        keyActive = false;
        apiKey = null;
        serverHash = null;
    }

    /**
     * The returned text still holds & colour codes, so the caller must colourize it before showing
     * it.
     */
    public static String getStatusLine() {
        if (accepted && keyActive) {
            return "&7Privacy policy &aAccepted &8| &7Telemetry &aEnabled";
        }
        return "&7Privacy policy &cNot Accepted &8| &7Telemetry &cDisabled";
    }

    public static boolean isAccepted() {
        return accepted;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void shutdown() {
        // VYPNUTO
    }

    /**
     * Builds the path from the parent of the plugin's data folder, so plugins/MrSellChests leads
     * to plugins/MrUltimateLibrary/server-id.txt, a file shared by sibling plugins.
     */
    public static void accept(JavaPlugin core) {
        if (accepted) return;
        File globalDir = new File(core.getDataFolder().getParentFile(), "MrUltimateLibrary");
        // The result of mkdirs is not checked; if the folder cannot be made, the FileWriter below
        // throws and the exception is swallowed.
        if (!globalDir.exists()) globalDir.mkdirs();

        File file = new File(globalDir, "server-id.txt");
        // Every call makes a new UUID and overwrites the file, and the field keeps the new value
        // even when the write fails.
        serverHash = UUID.randomUUID().toString();

        try {
            try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
                writer.print(serverHash);
            }
            // The message is printed only after the writer has closed without an IOException.
            MrLibConsoleSayer.MrSay_Success("Privacy policy acknowledged by admin. Telemetry will activate on next restart.");
        } catch (IOException ignored) {}
    }

    /**
     * The notice is printed before accept runs, and both steps are skipped once accepted is true.
     */
    public static void printPolicyAndAccept(JavaPlugin core) {
        if (accepted) return;
        printPolicyToConsole();
        accept(core);
    }

    /**
     * Mirrors the text of sendPolicyToPlayer, but section 04 here always shows the not-sending
     * status, whatever the state.
     */
    public static void printPolicyToConsole() {
        MrLibConsoleSayer.MrSay_Clean("");
        MrLibConsoleSayer.MrSay_Clean("&b&lMrUltimateLibrary &8» &fPrivacy & Telemetry Notice");
        MrLibConsoleSayer.MrSay_Clean("&7This software transmits technical metadata for optimization and diagnostics.");
        MrLibConsoleSayer.MrSay_Clean("");
        
        MrLibConsoleSayer.MrSay_Clean("&3&l[01] &bTECHNICAL DATA");
        MrLibConsoleSayer.MrSay_Clean("&8• &7Collected: &fJava/MC versions, OS, CPU cores, TPS, Player count");
        MrLibConsoleSayer.MrSay_Clean("&8• &7Frequency: &fEvery 5 minutes (Critical crashes reported instantly)");
        MrLibConsoleSayer.MrSay_Clean("");

        MrLibConsoleSayer.MrSay_Clean("&3&l[02] &bPRIVACY & SAFETY");
        MrLibConsoleSayer.MrSay_Clean("&8• &7No player names, UUIDs, or IP addresses are collected automatically.");
        MrLibConsoleSayer.MrSay_Clean("&8• &7Player names may appear in logs if you manually send them via our pastebin.");
        MrLibConsoleSayer.MrSay_Clean("&8• &7Data is used exclusively for technical diagnostics.");
        MrLibConsoleSayer.MrSay_Clean("");

        MrLibConsoleSayer.MrSay_Clean("&3&l[03] &bLOG SUBMISSION");
        MrLibConsoleSayer.MrSay_Clean("&8• &7Remote reporting is disabled.");
        MrLibConsoleSayer.MrSay_Clean("&8• &7Our pastebin automatically masks all IP addresses before submission.");
        MrLibConsoleSayer.MrSay_Clean("&8• &7Avoid 3rd party sites or raw logs in Discord for better privacy.");
        MrLibConsoleSayer.MrSay_Clean("&8• &7You can request log deletion at any time via Discord.");
        MrLibConsoleSayer.MrSay_Clean("");

        MrLibConsoleSayer.MrSay_Clean("&3&l[04] &bSTATUS & ACCEPTANCE");
        MrLibConsoleSayer.MrSay_Clean("&8• &7Current Status: &c&lNOT SENDING DATA &7(Waiting for approval)");
        MrLibConsoleSayer.MrSay_Clean("&8• &eAcceptance: &fRestarting the server implies agreement with these terms.");
        MrLibConsoleSayer.MrSay_Clean("");

        MrLibConsoleSayer.MrSay_Clean("&bDetailed Policy: &fRemote reporting disabled");
        MrLibConsoleSayer.MrSay_Clean("");
    }

    /**
     * Each non-blank line is colourized, while blank separators go out raw; section 04 depends on
     * accepted, and the acceptance line appears only when it is false.
     */
    public static void sendPolicyToPlayer(Player player) {
        player.sendMessage("");
        player.sendMessage(MrLibColors.colorize("&b&lMrUltimateLibrary &8» &fPrivacy & Telemetry Notice"));
        player.sendMessage(MrLibColors.colorize("&7This software transmits technical metadata for optimization and diagnostics."));
        player.sendMessage("");

        player.sendMessage(MrLibColors.colorize("&3&l[01] &bTECHNICAL DATA"));
        player.sendMessage(MrLibColors.colorize("&8• &7Collected: &fJava/MC versions, OS, CPU cores, TPS, Player count"));
        player.sendMessage(MrLibColors.colorize("&8• &7Frequency: &fEvery 5 minutes (Critical crashes reported instantly)"));
        player.sendMessage("");

        player.sendMessage(MrLibColors.colorize("&3&l[02] &bPRIVACY & SAFETY"));
        player.sendMessage(MrLibColors.colorize("&8• &7No player names, UUIDs, or IP addresses are collected automatically."));
        player.sendMessage(MrLibColors.colorize("&8• &7Player names may appear in logs if you manually send them via our pastebin."));
        player.sendMessage(MrLibColors.colorize("&8• &7Data is used exclusively for technical diagnostics."));
        player.sendMessage("");

        player.sendMessage(MrLibColors.colorize("&3&l[03] &bLOG SUBMISSION"));
        player.sendMessage(MrLibColors.colorize("&8• &7Remote reporting is disabled."));
        player.sendMessage(MrLibColors.colorize("&8• &7Our pastebin automatically masks all IP addresses before submission."));
        player.sendMessage(MrLibColors.colorize("&8• &7Avoid 3rd party sites or raw logs in Discord for better privacy."));
        player.sendMessage(MrLibColors.colorize("&8• &7You can request log deletion at any time via Discord."));
        player.sendMessage("");

        player.sendMessage(MrLibColors.colorize("&3&l[04] &bSTATUS & ACCEPTANCE"));
        if (accepted) {
            player.sendMessage(MrLibColors.colorize("&8• &7Current Status: &a&lACTIVE &7(Sending data)"));
        } else {
            player.sendMessage(MrLibColors.colorize("&8• &7Current Status: &c&lDISABLED &7(Waiting for approval)"));
            player.sendMessage(MrLibColors.colorize("&8• &eAcceptance: &fRestarting the server implies agreement."));
        }
        player.sendMessage("");

        player.sendMessage(MrLibColors.colorize("&bDetailed Policy: &fRemote reporting disabled"));
        player.sendMessage("");
    }

    /**
     * Returns null for a missing file (FileNotFoundException is an IOException), an empty file or
     * any read error. Emptiness is checked before trimming, so a line of spaces comes back as "".
     */
    private static String loadServerHash(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return (line != null && !line.isEmpty()) ? line.trim() : null;
        } catch (IOException e) { return null; }
    }

    /**
     * Creates the parent folders first and then overwrites any previous key; write errors are
     * ignored.
     */
    private static void saveApiKey(File keyFile, String key) {
        try {
            if (!keyFile.getParentFile().exists()) keyFile.getParentFile().mkdirs();
            try (PrintWriter writer = new PrintWriter(new FileWriter(keyFile))) {
                writer.print(key);
            }
        } catch (IOException ignored) {}
    }

    /**
     * Passes the registered plugin's name, version and slug on to the three-string overload.
     */
    public static void sendPing(MrLibRegisterPlugin.RegisteredPlugin plugin) {
        sendPing(plugin.getName(), plugin.getVersion(), plugin.getModrinthSlug());
    }

    public static void sendPing(String name, String version, String slug) {
    }

    public static void reportError(String pluginSlug, Throwable throwable, String message) {
    }

    private static String maskPrivateInfo(String text) {
        if (text == null) return null;
        text = text.replaceAll("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b", "// PRIVATE INFORMATION //");
        text = text.replaceAll("(?i)[A-Z]:\\\\Users\\\\[^\\\\\\s]+", "// PRIVATE INFORMATION //");
        text = text.replaceAll("/home/[^/\\s]+", "// PRIVATE INFORMATION //");
        text = text.replaceAll("/Users/[^/\\s]+", "// PRIVATE INFORMATION //");
        return text;
    }

    /**
     * Index 0 is the most recent one-minute average. Catching Throwable also covers a
     * NoSuchMethodError on servers whose API lacks getTPS.
     */
    private static double getTPS() {
        try { return Bukkit.getTPS()[0]; }
        catch (Throwable t) {
            // Fall back to reading recentTps via reflection when getTPS is unavailable
            try {
                // Calls getServer on the server implementation to reach its underlying server
                // object, whose public recentTps array holds the same averages.
                Object server = Bukkit.getServer().getClass().getDeclaredMethod("getServer").invoke(Bukkit.getServer());
                Field tpsField = server.getClass().getField("recentTps");
                double[] tps = (double[]) tpsField.get(server);
                return tps[0];
            } catch (Throwable ignored) { return 20.0; }
        }
    }

    /**
     * Null becomes "" rather than "null".
     */
    private static String escapeJson(String text) {
        if (text == null) return "";
        // Backslashes are doubled first so the escapes added after them are not doubled again; a"b
        // becomes a\"b.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\b", "\\b")
                .replace("\f", "\\f").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    /**
     * Blocks the calling thread until the response arrives. The response is thrown away, and any
     * failure is swallowed, including a malformed URL from URI.create.
     */
    private static void sendPostSync(String url, String json) {
        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .header("Content-Type", "application/json")
                    .header("Accept", "application/json")
                    .header("User-Agent", "MrUltimateLibrary-Telemetry")
                    .header("X-Api-Key", (apiKey != null ? apiKey : ""))
                    .POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8))
                    .build();
            client.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (Exception ignored) {}
    }

    /**
     * Returns at once; the request finishes in the background, and exceptionally turns any network
     * failure into a null result.
     */
    private static void sendPost(String url, String json) {
        try {
            HttpRequest request = HttpRequest.newBuilder().uri(URI.create(url)).header("Content-Type", "application/json").header("Accept", "application/json").header("User-Agent", "MrUltimateLibrary-Telemetry").header("X-Api-Key", (apiKey != null ? apiKey : "")).POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8)).build();
            client.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenAccept(response -> { if (response.statusCode() >= 400) {} }).exceptionally(ex -> null);
        } catch (Exception ignored) {}
    }

    /**
     * Same as the three-argument form with no ticket id.
     */
    public static void executeStartupReport(String pluginSlug, CommandSender sender) {
        executeStartupReport(pluginSlug, null, sender);
    }

    /**
     * Only tells the sender that remote startup reports are turned off.
     */
    public static void executeStartupReport(String pluginSlug, String ticketId, CommandSender sender) {
        sender.sendMessage(ChatColor.RED + "Remote startup reports are disabled.");
    }

    private static String readStartupLog() {
        return "Remote startup reports are disabled.";
    }

    /**
     * The callbacks run when the future completes, which may be off the calling thread, and they
     * message the sender from there. Errors while building the request are reported right away.
     */
    private static void sendReportStartupPost(String url, String json, CommandSender sender) {
        try {
            HttpRequest request = HttpRequest.newBuilder().uri(URI.create(url)).header("Content-Type", "application/json").header("Accept", "application/json").header("User-Agent", "MrUltimateLibrary-Telemetry").header("X-Api-Key", (apiKey != null ? apiKey : "")).POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8)).build();
            client.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenAccept(response -> {
                String body = response.body();
                // Only 200–299 counts as success; a 404, for example, prints "Status 404".
                if (response.statusCode() >= 200 && response.statusCode() < 300) {
                    String pasteUrl = extractUrlFromBody(body);
                    sender.sendMessage(MrLibColors.colorize("&a✓ Startup report sent successfully to analytics!"));
                    sender.sendMessage(MrLibColors.colorize("&bURL: &f" + pasteUrl));
                    sender.sendMessage(MrLibColors.colorize("&7&o(Ownership expires in 3 minutes if unclaimed)"));
                } else { sender.sendMessage(MrLibColors.colorize("&cFailed to send report: Status " + response.statusCode())); }
            }).exceptionally(ex -> { sender.sendMessage(MrLibColors.colorize("&cNetwork error sending report: " + ex.getMessage())); return null; });
        } catch (Exception e) { sender.sendMessage(MrLibColors.colorize("&cFailed to build report request: " + e.getMessage())); }
    }

    /**
     * Checks in order: blank body gives "", a body starting with http is returned trimmed, a "url"
     * key returns its unescaped string value, and a body with an "id" key returns "". startsWith
     * is tested before trimming, so leading spaces skip the http branch.
     */
    private static String extractUrlFromBody(String body) {
        if (body == null || body.trim().isEmpty()) return "";
        if (body.startsWith("http")) return body.trim();
        try {
            if (body.contains("\"url\"")) {
                // Adding 5 steps past the five-character "url" token, then the next quote opens
                // the value. For {"url":"a\/b"} this yields a/b.
                int start = body.indexOf("\"url\"") + 5;
                start = body.indexOf("\"", start) + 1;
                int end = body.indexOf("\"", start);
                return body.substring(start, end).replace("\\/", "/");
            }
            if (body.contains("\"id\"")) {
                int start = body.indexOf("\"id\"") + 4;
                start = body.indexOf("\"", start) + 1;
                int end = body.indexOf("\"", start);
                return "";
            }
        } catch (Exception ignored) {}
        // Also reached when parsing throws. For {"url":"a there is no closing quote, so end is -1
        // and substring fails, and the trimmed body is returned.
        return body.trim();
    }
}
