// Stand-in for the Citizens API, written for this project.
package net.citizensnpcs.api.util;

import org.bukkit.configuration.ConfigurationSection;

/** A trait's data: keys relative to one section of the saves file. */
public class DataKey {

    private final ConfigurationSection section;

    public DataKey(ConfigurationSection section) {
        this.section = section;
    }

    public boolean keyExists(String key) {
        return section.contains(key);
    }

    public boolean getBoolean(String key) {
        return section.getBoolean(key);
    }

    public String getString(String key) {
        return section.getString(key);
    }

    /** The value as read from the file: lists stay lists, maps inside them stay LinkedHashMaps. */
    public Object getRaw(String key) {
        return section.get(key);
    }

    public void setBoolean(String key, boolean value) {
        section.set(key, value);
    }

    public void setString(String key, String value) {
        section.set(key, value);
    }
}
