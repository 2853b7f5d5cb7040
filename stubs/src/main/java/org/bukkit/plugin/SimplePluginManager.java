// Stand-in for the Bukkit API, written for this project.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class SimplePluginManager implements PluginManager {
    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public SimplePluginManager(Server server) {
        this.server = server;
    }

    /** Host use: makes a loaded plug-in known by its name. */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /** Every @EventHandler method with one Event parameter, declared on the listener's class or above. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Registers even while the plug-in is disabled; Bukkit throws IllegalPluginAccessException
        // then.
        Set<String> seen = new HashSet<>(); // an overridden method counts once
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                        && Event.class.isAssignableFrom(m.getParameterTypes()[0])
                        && seen.add(m.getName() + m.getParameterTypes()[0].getName())) {
                    m.setAccessible(true);
                    handlers.add(new Handler(listener, m, plugin));
                }
            }
        }
    }

    /** Hands the event to each handler that accepts it; a handler's exception is printed, not thrown. */
    @Override
    public void callEvent(Event event) {
        // Handlers run in registration order with no priorities; Bukkit orders them by
        // EventPriority.
        for (Handler h : handlers) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + h.plugin.getDescription().getFullName(), cause);
            }
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin p = plugins.get(name);
        return p != null && p.isEnabled();
    }

    /** onEnable; an exception from it is printed and the plug-in is disabled again. */
    @Override
    public void enablePlugin(Plugin plugin) {
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), t);
            disablePlugin(plugin);
        }
    }

    /** onDisable, then the plug-in's listeners are dropped. */
    @Override
    public void disablePlugin(Plugin plugin) {
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), t);
        }
        handlers.removeIf(h -> h.plugin == plugin);
    }

    private static final class Handler {
        final Listener listener;
        final Method method;
        final Plugin plugin;

        Handler(Listener listener, Method method, Plugin plugin) {
            this.listener = listener;
            this.method = method;
            this.plugin = plugin;
        }
    }
}
