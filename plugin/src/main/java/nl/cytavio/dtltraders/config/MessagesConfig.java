package nl.cytavio.dtltraders.config;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import nl.cytavio.dtltraders.Main;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * messages.yml. Keys the file lacks are taken from the jar's default and written into the file.
 */
public class MessagesConfig extends Config {

    public MessagesConfig(Main plugin) {
        super(plugin, "messages.yml");
    }

    /**
     * Translates '&' colour codes and puts the extra arguments in place of {0}, {1}, ... in order.
     */
    public String getMessage(String path, String... replace) {
        // Once a missing key is filled and saved it is found directly, so the jar default is read
        // at most once per key.
        if (!get().contains(path)) {
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(plugin.getResource("messages.yml"), StandardCharsets.UTF_8));
            get().set(path, defaults.getString(path));
            save();
        }

        // Colour codes are translated before placeholders are filled, so an '&' inside a
        // replacement value stays literal.
        String message = ChatColor.translateAlternateColorCodes('&', get().getString(path));
        for (int i = 0; i < replace.length; i++) {
            // The braces are part of the search, so replacing {1} leaves {10} alone. For example,
            // "Page {0} of {1}" with "2" and "5" gives "Page 2 of 5".
            message = message.replace("{" + i + "}", replace[i]);
        }
        return message;
    }

}
