// Stand-in for the Bukkit API, written for this project.
package org.bukkit.command;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    /**
     * This is null until set, while Bukkit defaults the executor to the owning plug-in.
     */
    private CommandExecutor executor;

    public PluginCommand(String name, String usage, String permission, List<String> aliases, Plugin owner) {
        super(name, usage, permission, aliases);
        this.owner = owner;
    }

    public Plugin getPlugin() {
        return owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    /** Runs the executor; a false result sends the usage, an exception is reported and printed. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit throws CommandException here and when the executor throws, and it checks the
        // permission before running; this stub does neither.
        if (!owner.isEnabled()) {
            sender.sendMessage(ChatColor.RED + "Cannot execute command '" + label + "' in plugin "
                    + owner.getDescription().getFullName() + " - plugin is disabled.");
            return true;
        }
        boolean ok = false;
        try {
            ok = executor != null && executor.onCommand(sender, this, label, args);
        } catch (Throwable t) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            owner.getServer().getLogger().log(java.util.logging.Level.SEVERE,
                    "Unhandled exception executing command '" + label + "' in plugin " + owner.getName(), t);
            return true;
        }
        if (!ok && getUsage() != null && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return ok;
    }
}
