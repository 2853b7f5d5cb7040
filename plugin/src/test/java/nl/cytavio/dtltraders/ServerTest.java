package nl.cytavio.dtltraders;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Boots the stand-in server in a fresh folder with the plug-in loaded from its plugin.yml on the
 * class path, and drives it through console lines as a console, player or admin would.
 */
abstract class ServerTest {

    /**
     * JUnit gives each test a new empty folder, so no shop or data file carries over between
     * tests.
     */
    @TempDir
    File folder;
    CraftServer server;
    private ByteArrayOutputStream out;

    @BeforeEach
    void boot() {
        boot(true);
    }

    void boot(boolean economy) {
        out = new ByteArrayOutputStream();
        // Auto-flush is on so that run() sees every printed line straight away.
        server = new CraftServer(folder, new PrintStream(out, true));
        // The flag decides whether an economy is provided, and boot(false) runs without one.
        server.start(economy, null);
    }

    void restart() {
        // The server is stopped first so the plug-in can save. The new server then reads the same
        // folder.
        server.stop();
        boot(true);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Runs console lines and returns what they printed.
     */
    String run(String... lines) {
        // The buffer is cleared first so that each call returns only its own output.
        out.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    File data(String path) {
        // All plug-in data lives under plugins/dtlTraders inside the test folder.
        return new File(folder, "plugins/dtlTraders/" + path);
    }

    /**
     * Writes a shop's file as the plug-in saves it, and reloads so the plug-in reads it.
     */
    void shop(String name, String yaml) throws IOException {
        data("guis").mkdirs();
        Files.write(data("guis/" + name + ".yml").toPath(), yaml.getBytes(StandardCharsets.UTF_8));
        // Without the reload, the running plug-in would not see the written file.
        run("dtltraders reload");
    }

    /**
     * A one-page shop file whose buy, sell and trade sections are given.
     */
    static String page(String items) {
        return "title: Shop\npages:\n  page-0:\n    size: 54\n" + items;
    }

    /**
     * A tradable item's section, with a price per item stack and a trade limit (-1 for none).
     */
    static String tradable(int id, String type, int amount, double price, int limit, int resetSeconds) {
        // The section is a single-line YAML flow map so that it can follow a key inside page(...).
        return "{id: " + id + ", type: tradable, item: {type: " + type + ", amount: " + amount + "}, trade-price: " + price
                + ", show-price: true, custom-input: true, stack-sale-enabled: true, trade-limit: " + limit
                + ", limit-reset-seconds: " + resetSeconds + "}";
    }

    /**
     * An NPC trader linked by the admin "op" to the first shop in the picker; returns the NPC id line.
     */
    void trader() {
        // In a fresh server the first NPC created has id 0, and clicking slot 0 picks the first
        // shop.
        run("join op admin", "npc create Trader", "npc trait 0 trader", "npc click op 0", "click op 0", "close op");
    }
}
