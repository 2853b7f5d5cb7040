package nl.cytavio.dtltraders.config;

import java.io.File;
import java.io.IOException;

import nl.cytavio.dtltraders.Main;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A YAML file in the plugin's data folder, first copied from the jar's default of the same name.
 */
public class Config {

    protected final Main plugin;
    private final String fileName;
    private final File file;
    private FileConfiguration conf;

    public Config(Main plugin, String fileName) {
        this.plugin = plugin;
        this.fileName = fileName;
        this.file = new File(plugin.getDataFolder(), fileName);
        // saveDefault runs before reload, so the first load reads the copied default rather than a
        // missing file.
        saveDefault();
        reload();
    }

    public FileConfiguration get() {
        return conf;
    }

    /**
     * Reads the file again from disk.
     */
    public void reload() {
        // Bukkit returns an empty configuration when the file is missing or cannot be read,
        // instead of throwing.
        conf = YamlConfiguration.loadConfiguration(file);
    }

    public void save() {
        try {
            // Write failures are only logged, so the values in memory stay and callers carry on.
            conf.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save " + fileName + ": " + e);
        }
    }

    /**
     * Copies the jar's default only when the file is missing.
     */
    public void saveDefault() {
        if (!file.exists()) {
            plugin.saveResource(fileName, false);
        }
    }

}
