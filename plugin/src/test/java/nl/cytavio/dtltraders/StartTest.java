/*
 * Checks the plug-in's start-up: it enables only when an economy is present and writes its config
 * and message files. It also backs up and upgrades an old config, restores a removed message and
 * answers the top-level commands.
 */
package nl.cytavio.dtltraders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void enablesWithTheEconomyAndWritesItsFiles() {
        assertTrue(Bukkit.getPluginManager().isPluginEnabled("dtlTraders"));
        assertTrue(data("config.yml").isFile());
        assertTrue(data("messages.yml").isFile());
        String out = run("dtltraders list");
        assertTrue(out.contains("All shop GUIs:") && out.contains("None."), out);
    }

    @Test
    void refusesToStartWithoutAnEconomy() {
        // The default boot already started with an economy, so the server is stopped and booted
        // again without one.
        server.stop();
        boot(false);
        assertFalse(Bukkit.getPluginManager().isPluginEnabled("dtlTraders"));
    }

    @Test
    void oldConfigIsBackedUpAndAMissingMessageComesBack() throws Exception {
        // The removed message and the config lowered to 4.9.0, below the 5.0.0 line, are both
        // handled on the next start. The old folder is copied to a backup, the version is
        // rewritten to 5.1.16, and trade-item is written back.
        YamlConfiguration messages = YamlConfiguration.loadConfiguration(data("messages.yml"));
        messages.set("trade-item", null);
        messages.save(data("messages.yml"));
        File config = data("config.yml");
        Files.write(config.toPath(), new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)
                .replace("version: 5.1.16", "version: 4.9.0").getBytes(StandardCharsets.UTF_8));
        restart();
        assertTrue(new File(folder, "plugins/dtlTraders (pre-v5.0.0 backup)/config.yml").isFile());
        assertEquals("5.1.16", YamlConfiguration.loadConfiguration(config).getString("version"));
        assertTrue(YamlConfiguration.loadConfiguration(data("messages.yml")).contains("trade-item"));
    }

    @Test
    void reloadInfoAndHelp() {
        assertTrue(run("dtltraders reload").contains("Successfully reloaded dtlTraders."));
        assertTrue(run("dtltraders").contains("dtlTraders help:"));
        // info is refused from the console and only answers a player.
        assertTrue(run("dtltraders info").contains("You need to be a player to do this!"));
        String out = run("join op admin", "as op dtltraders info");
        assertTrue(out.contains("[op] [Plugin webpages]") && out.contains("[op] Plugin: 5.1.16"), out);
        // An unknown subcommand is answered with the invalid-arguments message, not the help text.
        assertTrue(run("dtltraders nonsense").contains("Invalid arguments!"));
    }
}
