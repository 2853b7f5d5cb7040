// Stand-in for the Bukkit API, written for this project.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/** Host use: creates a plug-in's main class and gives it its name, data folder, logger and class loader. */
public final class JavaPluginLoader {
    private JavaPluginLoader() {
    }

    public static JavaPlugin create(Server server, PluginDescriptionFile description, ClassLoader loader,
            File dataFolder, Logger logger) throws ReflectiveOperationException {
        JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
        init(plugin, server, description, loader, dataFolder, logger);
        return plugin;
    }

    /**
     * Bukkit's loader has no such public static method.
     */
    public static void init(JavaPlugin plugin, Server server, PluginDescriptionFile description, ClassLoader loader,
            File dataFolder, Logger logger) {
        plugin.init(server, description, dataFolder, loader, logger);
    }
}
