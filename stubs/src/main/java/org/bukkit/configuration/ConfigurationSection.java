// Stand-in of the Bukkit configuration API (org.bukkit.configuration.ConfigurationSection).
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** Values under dotted paths ('.' separates the parts), with nested sections. */
public interface ConfigurationSection {

    /** Keys of this section; when deep, also every key below it as a dotted path relative to this section. */
    Set<String> getKeys(boolean deep);

    /** True when the path has a value here or in the defaults. */
    boolean contains(String path);

    boolean isConfigurationSection(String path);

    boolean isString(String path);

    Object get(String path);

    Object get(String path, Object def);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    double getDouble(String path);

    double getDouble(String path, double def);

    boolean getBoolean(String path);

    boolean getBoolean(String path, boolean def);

    /** The list at the path with its scalars as text; an empty list when there is none. */
    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);

    /** Creates (or replaces) an empty section at the path, creating the sections on the way. */
    ConfigurationSection createSection(String path);

    /** Sets the value, creating sections on the way; null removes the path. */
    void set(String path, Object value);

    /** Comments above a path. This stand-in keeps no comments: they are neither read nor written. */
    void setComments(String path, List<String> comments);
}
