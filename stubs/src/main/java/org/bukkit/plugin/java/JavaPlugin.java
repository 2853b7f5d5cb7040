// Stand-in for the Bukkit API, written for this project.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** Created with no arguments; the host then initialises it (see JavaPluginLoader). */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private boolean enabled;
    private FileConfiguration config;

    /**
     * Bukkit's constructor throws unless a plug-in class loader loaded the class; this one does
     * nothing, and every field stays null until init runs.
     */
    public JavaPlugin() {
    }

    @SuppressWarnings("unchecked")
    final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader classLoader, Logger logger) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.logger = logger;
        description.getCommands().forEach((name, props) -> commands.put(name.toLowerCase(), new PluginCommand(name,
                props.get("usage") == null ? "/" + name : String.valueOf(props.get("usage")),
                props.get("permission") == null ? null : String.valueOf(props.get("permission")),
                (List<String>) props.get("aliases"), this)));
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    protected final ClassLoader getClassLoader() {
        return classLoader;
    }

    /** The command of this name or alias from plugin.yml, or null. */
    public PluginCommand getCommand(String name) {
        // The prefixed pluginname:command form is not recognised here, though Bukkit accepts it.
        PluginCommand cmd = commands.get(name.toLowerCase());
        if (cmd == null) {
            for (PluginCommand c : commands.values()) {
                for (String alias : c.getAliases()) {
                    if (alias.equalsIgnoreCase(name)) {
                        return c;
                    }
                }
            }
        }
        return cmd;
    }

    /** From the plug-in's own jar (or, loaded from the class path, from the class path); null if absent. */
    @Override
    public InputStream getResource(String filename) {
        try {
            URL url = classLoader instanceof URLClassLoader ? ((URLClassLoader) classLoader).findResource(filename)
                    : classLoader.getResource(filename);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        InputStream in = getResource(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
        }
        File out = new File(dataFolder, resourcePath);
        try (InputStream stream = in) {
            // An existing file is skipped silently when replace is false; Bukkit logs a warning
            // that it already exists.
            if (replace || !out.exists()) {
                out.getParentFile().mkdirs();
                Files.copy(stream, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            logger.severe("Could not save " + out.getName() + " to " + out + ": " + e);
        }
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    @Override
    public void reloadConfig() {
        // Only the file is read; Bukkit also sets the embedded config.yml from the jar as the
        // defaults.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    @Override
    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }

    @Override
    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    /** true runs onEnable, false runs onDisable, each only on a change. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            onEnable();
            if (this.enabled) {
                server.getLogger().info("Enabled " + description.getFullName());
            }
        } else {
            onDisable();
            server.getLogger().info("Disabled " + getName());
        }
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
}
