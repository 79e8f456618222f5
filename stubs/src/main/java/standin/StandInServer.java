// Stand-in of the Paper server: loads plug-ins from plugin.yml, runs console actions, ticks only on "wait".
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {
    private static final List<String> OUTPUT = new ArrayList<>();

    /** What JavaPlugin's constructor takes while the server creates a plug-in. */
    public record Loading(PluginDescriptionFile description, URL base, File dataFolder) {}

    public static Loading loading;

    private final File folder;
    private final Logger logger = logger("");
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<UUID, String> knownPlayers = new HashMap<>();
    private boolean stopped;

    private StandInServer(File folder) {
        this.folder = folder;
    }

    /** Prints a line (§ colour codes dropped) and keeps it for run() and output(). */
    public static void out(String text) {
        for (String line : String.valueOf(text).replaceAll("(?i)§[0-9a-fk-orx]", "").split("\n", -1)) {
            synchronized (OUTPUT) {
                OUTPUT.add(line);
            }
            System.out.println(line);
        }
    }

    /** A logger printing "[LEVEL] <prefix>message" (and the exception, if any) through out(). */
    public static Logger logger(String prefix) {
        Logger l = Logger.getAnonymousLogger();
        l.setUseParentHandlers(false);
        l.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                if (!isLoggable(r)) return;
                out("[" + r.getLevel() + "] " + prefix + new SimpleFormatter().formatMessage(r)
                        + (r.getThrown() == null ? "" : ": " + r.getThrown()));
                if (r.getThrown() != null) r.getThrown().printStackTrace();
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return l;
    }

    /**
     * Starts the one server of this JVM in serverDir: the worlds, then the named optional stand-in
     * plug-ins (standin.optional.<Name>Plugin), then every plugin.yml on the class path; all are then
     * enabled in that order.
     */
    public static StandInServer start(File serverDir, String... with) {
        StandInServer server = new StandInServer(serverDir);
        Bukkit.setServer(server);
        synchronized (OUTPUT) {
            OUTPUT.clear();
        }
        server.logger.info("Starting the Paper stand-in " + server.getVersion() + " in " + serverDir);
        for (String name : new String[] {"world", "world_nether", "world_the_end"}) server.worlds.put(name, new World(name));
        for (String name : with) {
            if (name.isBlank()) continue;
            String main = "standin.optional." + name.trim() + "Plugin";
            try {
                server.load(Class.forName(main), new PluginDescriptionFile(name.trim(), "1.0.0-stand-in", main), null);
            } catch (ClassNotFoundException e) {
                out("unknown stand-in plug-in " + name.trim());
            }
        }
        try {
            for (URL url : Collections.list(StandInServer.class.getClassLoader().getResources("plugin.yml"))) {
                try (InputStream in = url.openStream()) {
                    PluginDescriptionFile description = new PluginDescriptionFile(in);
                    server.load(Class.forName(description.getMain()), description, new URL(url, "."));
                } catch (Exception | LinkageError e) {
                    server.logger.log(Level.SEVERE, "Could not load the plug-in of " + url, e);
                }
            }
        } catch (IOException e) {
            server.logger.log(Level.SEVERE, "Could not list the plugin.yml files", e);
        }
        for (Plugin plugin : server.pluginManager.getPlugins()) {
            server.registerCommands(plugin);
            server.pluginManager.enablePlugin(plugin);
        }
        server.logger.info("Done: " + server.pluginManager.getPlugins().length + " plug-ins");
        return server;
    }

    private void load(Class<?> main, PluginDescriptionFile description, URL base) {
        if (pluginManager.getPlugin(description.getName()) != null) {
            logger.warning("Ambiguous plug-in name " + description.getName() + ": only the first is loaded");
            return;
        }
        Plugin plugin;
        loading = new Loading(description, base, new File(folder, "plugins/" + description.getName()));
        try {
            plugin = (Plugin) main.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            logger.log(Level.SEVERE, "Could not create " + description.getFullName(), e);
            return;
        } finally {
            loading = null;
        }
        pluginManager.addPlugin(plugin);
        plugin.getLogger().info("Loading " + description.getFullName());
        try {
            plugin.onLoad();
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error initializing " + description.getFullName(), t);
        }
    }

    private void registerCommands(Plugin plugin) {
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey(), plugin);
            Map<String, Object> m = entry.getValue();
            if (m.get("description") != null) command.setDescription(m.get("description").toString());
            if (m.get("usage") != null) command.setUsage(m.get("usage").toString());
            if (m.get("permission") != null) command.setPermission(m.get("permission").toString());
            if (m.get("permission-message") != null) command.setPermissionMessage(m.get("permission-message").toString());
            Object aliases = m.get("aliases");
            if (aliases instanceof List<?> list) command.setAliases(list.stream().map(String::valueOf).toList());
            else if (aliases != null) command.setAliases(List.of(aliases.toString()));
            commandMap.register(plugin.getName(), command);
        }
    }

    /** Disables the plug-ins in reverse order and frees the server slot for a later start(). */
    public void stop() {
        if (stopped) return;
        stopped = true;
        logger.info("Stopping the server");
        Plugin[] plugins = pluginManager.getPlugins();
        for (int i = plugins.length - 1; i >= 0; i--) pluginManager.disablePlugin(plugins[i]);
        players.clear();
        Bukkit.setServer(null);
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Every line printed since start(). */
    public List<String> output() {
        synchronized (OUTPUT) {
            return new ArrayList<>(OUTPUT);
        }
    }

    /** Runs one console line (as STANDIN.md lists them) and returns the lines printed meanwhile. */
    public List<String> run(String line) {
        int from;
        synchronized (OUTPUT) {
            from = OUTPUT.size();
        }
        try {
            if (!stopped) action(line.trim());
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            out("Could not run \"" + line + "\": " + cause);
            cause.printStackTrace();
        }
        synchronized (OUTPUT) {
            return new ArrayList<>(OUTPUT.subList(from, OUTPUT.size()));
        }
    }

    private void action(String line) throws Exception {
        String[] a = line.split(" +");
        String[] rest = Arrays.copyOfRange(a, 1, a.length);
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "" -> { }
            case "join" -> join(a[1], a.length > 2 && a[2].equalsIgnoreCase("op"));
            case "as" -> dispatchCommand(online(a[1]), line.split(" +", 3)[2].replaceFirst("^/", ""));
            case "chat" -> chat(online(a[1]), line.split(" +", 3)[2]);
            case "show" -> WorldActions.show(online(a[1]));
            case "click" -> WorldActions.click(online(a[1]), Integer.parseInt(a[2]), a.length > 3 ? a[3].toUpperCase(Locale.ROOT) : "LEFT");
            case "place" -> WorldActions.place(online(a[1]), world(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5]));
            case "break" -> WorldActions.breakBlock(online(a[1]), world(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]), Integer.parseInt(a[5]));
            case "store" -> WorldActions.store(world(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]), a[5], Integer.parseInt(a[6]));
            case "wait" -> {
                for (long i = Long.parseLong(a[1]); i > 0; i--) scheduler.tick();
            }
            case "holograms" -> WorldActions.holograms().forEach(StandInServer::out);
            case "balance" -> optional("Vault", "balance", a[1]);
            case "island-disband" -> optional("SuperiorSkyblock2", "disband", rest);
            case "island-quit" -> optional("SuperiorSkyblock2", "quit", rest);
            case "minion-link" -> optional("AxMinions", "link", rest);
            case "stop" -> stop();
            default -> dispatchCommand(console, line.replaceFirst("^/", ""));
        }
    }

    private Player online(String name) {
        Player player = getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private World world(String name) {
        World world = getWorld(name);
        if (world == null) throw new IllegalArgumentException("no world " + name);
        return world;
    }

    /** Calls the static hook of a loaded optional stand-in plug-in and prints what it returns. */
    private void optional(String name, String method, Object argument) throws ReflectiveOperationException {
        Plugin plugin = pluginManager.getPlugin(name);
        if (plugin == null) {
            out(name + " stand-in not loaded");
            return;
        }
        Object result = plugin.getClass().getMethod(method, argument.getClass()).invoke(null, argument);
        if (result != null) out(String.valueOf(result));
    }

    /** A player joins world "world" at 0,64,0; plugin.yml permissions with default true (or not op) are granted. */
    public Player join(String name, boolean op) {
        if (getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        World world = getWorld("world");
        Player player = new Player(name, id, world);
        player.teleport(new Location(world, 0, 64, 0));
        player.setOp(op);
        for (Plugin plugin : pluginManager.getPlugins()) {
            plugin.getDescription().getPermissions().forEach((permission, section) -> {
                String def = String.valueOf(section.getOrDefault("default", "op")).toLowerCase(Locale.ROOT);
                if (def.equals("true") || (!op && (def.equals("notop") || def.equals("not op") || def.equals("!op")))) {
                    player.addPermission(permission);
                }
            });
        }
        players.put(name.toLowerCase(Locale.ROOT), player);
        knownPlayers.put(id, name);
        PlayerJoinEvent event = new PlayerJoinEvent(player, "§e" + name + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null) out(event.getJoinMessage());
        return player;
    }

    /** Paper's AsyncChatEvent, then (unless cancelled) Bukkit's AsyncPlayerChatEvent; uncancelled chat is printed. */
    private void chat(Player player, String text) {
        AsyncChatEvent modern = new AsyncChatEvent(true, player, Component.text(text));
        pluginManager.callEvent(modern);
        if (modern.isCancelled()) return;
        AsyncPlayerChatEvent legacy = new AsyncPlayerChatEvent(true, player, PlainTextComponentSerializer.plainText().serialize(modern.message()));
        pluginManager.callEvent(legacy);
        if (!legacy.isCancelled()) out("<" + player.getName() + "> " + legacy.getMessage());
    }

    @Override
    public String getName() {
        return "Paper";
    }

    @Override
    public String getVersion() {
        return "1.21.4-R0.1-SNAPSHOT (MC: 1.21.4)";
    }

    @Override
    public double[] getTPS() {
        // Always 20, 20, 20; Paper reports the measured rate over the last 1, 5 and 15 minutes.
        return new double[] {20, 20, 20};
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot taken now; Bukkit hands out a live, unmodifiable view that follows later
        // joins and quits.
        return List.copyOf(players.values());
    }

    /** The exact name (any case), else the online player whose name starts with it most closely. */
    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) return found;
        for (Player p : players.values()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))
                    && (found == null || p.getName().length() < found.getName().length())) found = p;
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (Player p : players.values()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        return online != null ? online : new StandInOfflinePlayer(knownPlayers.get(id), id);
    }

    /** Offline players get the offline-mode UUID of their name, as online ones do on "join". */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        if (online != null) return online;
        for (Map.Entry<UUID, String> e : knownPlayers.entrySet()) {
            if (e.getValue().equalsIgnoreCase(name)) return new StandInOfflinePlayer(e.getValue(), e.getKey());
        }
        // Always the offline-mode UUID of the name; a Paper server in online mode looks the
        // account up instead.
        return new StandInOfflinePlayer(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public World getWorld(String name) {
        // Case-sensitive here; Bukkit finds worlds by name ignoring case.
        return worlds.get(name);
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    /** Runs a command line for the sender; an unknown label tells the sender so. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (commandMap.dispatch(sender, commandLine)) return true;
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand p ? p : null;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is accepted; Bukkit throws IllegalArgumentException unless the size is a
        // multiple of 9 from 9 to 54.
        return new StandInInventory(owner, size, title);
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return new StandInBossBar(title, color, style, flags);
    }

    @Override
    public RegionScheduler getRegionScheduler() {
        return scheduler;
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return scheduler;
    }

    @Override
    public AsyncScheduler getAsyncScheduler() {
        return scheduler;
    }
}
