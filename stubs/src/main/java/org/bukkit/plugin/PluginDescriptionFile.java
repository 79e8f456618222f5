// Stand-in of Bukkit's PluginDescriptionFile: what a plugin.yml says (read with SnakeYAML).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> authors = new ArrayList<>();
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Map<String, Object>> permissions;

    public PluginDescriptionFile(InputStream stream) {
        this((Map<?, ?>) new Yaml().load(stream));
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this(Map.of("name", pluginName, "version", pluginVersion, "main", mainClass));
    }

    private PluginDescriptionFile(Map<?, ?> map) {
        // Bukkit throws the checked InvalidDescriptionException here and also checks the name's
        // characters; this stub throws IllegalArgumentException.
        if (map == null || map.get("name") == null || map.get("main") == null) {
            throw new IllegalArgumentException("plugin.yml must give name and main");
        }
        name = map.get("name").toString();
        main = map.get("main").toString();
        // A missing version gives the text "null" here, while Bukkit rejects the file.
        version = String.valueOf(map.get("version"));
        if (map.get("author") != null) authors.add(map.get("author").toString());
        if (map.get("authors") instanceof List<?> list) list.forEach(a -> authors.add(String.valueOf(a)));
        commands = sections(map.get("commands"));
        permissions = sections(map.get("permissions"));
    }

    /** A map of named sections; a name with nothing under it gets an empty section. */
    private static Map<String, Map<String, Object>> sections(Object value) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        if (value instanceof Map<?, ?> map) {
            map.forEach((key, section) -> {
                Map<String, Object> entries = new LinkedHashMap<>();
                if (section instanceof Map<?, ?> s) s.forEach((k, v) -> entries.put(String.valueOf(k), v));
                result.put(String.valueOf(key), entries);
            });
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public Map<String, Map<String, Object>> getPermissions() {
        return permissions;
    }
}
