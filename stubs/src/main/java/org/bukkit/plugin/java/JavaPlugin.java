// Stand-in of Bukkit's JavaPlugin: created by the stand-in server from a plugin.yml (or an optional stand-in).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import standin.StandInServer;

public abstract class JavaPlugin implements Plugin {
    private final PluginDescriptionFile description;
    private final URL base;
    private final File dataFolder;
    private final File configFile;
    private final Logger logger;
    private boolean enabled;
    private FileConfiguration newConfig;

    /** Takes what the server is loading; base is the folder or jar of the plugin.yml (null for optional stand-ins). */
    public JavaPlugin() {
        StandInServer.Loading loading = StandInServer.loading;
        if (loading == null) throw new IllegalStateException("JavaPlugin is created only by the stand-in server");
        description = loading.description();
        base = loading.base();
        dataFolder = loading.dataFolder();
        configFile = new File(dataFolder, "config.yml");
        logger = StandInServer.logger("[" + description.getName() + "] ");
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Public here so the stub's PluginManager can call it; in Bukkit it is protected and the
     * plug-in loader calls it.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    @Override
    public FileConfiguration getConfig() {
        if (newConfig == null) reloadConfig();
        return newConfig;
    }

    /** config.yml of the data folder, with the bundled config.yml as its defaults. */
    @Override
    public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            newConfig.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    @Override
    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    @Override
    public void saveDefaultConfig() {
        if (!configFile.exists()) saveResource("config.yml", false);
    }

    /** A missing resource throws; an existing file is kept (with a warning) unless replace is set. */
    @Override
    public void saveResource(String resourcePath, boolean replace) {
        String path = resourcePath.replace('\\', '/');
        InputStream in = getResource(path);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found in " + getName());
        File outFile = new File(dataFolder, path);
        try (in) {
            if (outFile.exists() && !replace) {
                logger.warning("Could not save " + outFile.getName() + " to " + outFile + " because " + outFile.getName() + " already exists.");
                return;
            }
            outFile.getParentFile().mkdirs();
            Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + outFile.getName() + " to " + outFile, e);
        }
    }

    @Override
    public InputStream getResource(String filename) {
        // Plug-ins with no base have no resources, so each lookup gives null and saveResource
        // throws.
        if (base == null) return null;
        try {
            URLConnection connection = new URL(base, filename).openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** The plugin.yml command of this plug-in by name or alias, any case; null when it has none. */
    public PluginCommand getCommand(String name) {
        PluginCommand command = getServer().getPluginCommand(name);
        if (command == null || command.getPlugin() != this) command = getServer().getPluginCommand(getName() + ":" + name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    /** The plug-in loaded from a plugin.yml through the class's loader. */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        for (Plugin p : Bukkit.getPluginManager().getPlugins()) {
            if (p instanceof JavaPlugin j && j.base != null && j.getClass().getClassLoader() == clazz.getClassLoader()) return j;
        }
        throw new IllegalArgumentException(clazz.getName() + " is not provided by a plug-in");
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }

    @Override
    public String toString() {
        return description.getFullName();
    }
}
