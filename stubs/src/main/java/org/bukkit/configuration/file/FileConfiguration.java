// Stand-in of the Bukkit configuration API (org.bukkit.configuration.file.FileConfiguration).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;

/** A root section that is saved to and loaded from text, with optional defaults. */
public abstract class FileConfiguration extends MemorySection {

    private ConfigurationSection defaults;
    private final Options options = new Options();

    public ConfigurationSection getDefaults() {
        return defaults;
    }

    /** Values read where this configuration has none. */
    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    public Options options() {
        return options;
    }

    @Override
    protected ConfigurationSection rootDefaults() {
        return defaults;
    }

    @Override
    protected boolean rootCopyDefaults() {
        return options.copyDefaults;
    }

    public abstract String saveToString();

    /** Replaces every value with those read from the text. */
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    /** Writes the configuration as UTF-8, creating the parent folders. */
    public void save(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void save(String file) throws IOException {
        save(new File(file));
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringWriter text = new StringWriter();
        reader.transferTo(text);
        loadFromString(text.toString());
    }

    public static class Options {

        private boolean copyDefaults;

        /** Whether the defaults count as keys of the configuration (and are saved with it). */
        public boolean copyDefaults() {
            return copyDefaults;
        }

        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }
}
