// Stand-in of the Bukkit configuration API (org.bukkit.configuration.InvalidConfigurationException).
package org.bukkit.configuration;

/** Text that cannot be read as a configuration. */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
