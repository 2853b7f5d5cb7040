// Stand-in for the Bukkit API, written for this project.
package org.bukkit.configuration;

/** The root section of a configuration. */
public interface Configuration extends ConfigurationSection {
}
