/*
 * Tests NPC traders, whose trait links an NPC to a shop and opens that shop when a player clicks.
 * Admins pick the shop from a picker of paper items, and trader data in an older Citizens
 * saves.yml is converted into a shop. The /dtltraders trait admin menu is tested too. Links and
 * conversions are checked across restarts to show they are saved.
 */
package nl.cytavio.dtltraders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * NPC traders (the Citizens trait) and the admin menu of /dtltraders trait (link 10, create 12,
 * edit 14, delete 16).
 */
class TraderTest extends ServerTest {

    @Test
    void aClickOpensTheLinkedShopAndAdminsPickIt() throws Exception {
        run("npc create Bob", "npc trait 0 trader", "join sam", "join op admin");
        // Before any link, a click only tells the player there is no shop.
        assertTrue(run("npc click sam 0").contains("[sam] This trader has no shop yet."));
        shop("food", page(""));
        // An admin's click on an unlinked trader opens the picker with one paper per shop, and
        // clicking the paper links it.
        String out = run("npc click op 0", "inv op", "click op 0");
        assertTrue(out.contains("inv Please select a GUI (27)") && out.contains("0: PAPER x1 \"food\""), out);
        assertTrue(out.contains("[op] Associating this NPC with gui food!"), out);
        // A left click by a normal player opens the linked shop, titled Shop with 54 slots.
        assertTrue(run("npc click sam 0 left", "inv sam").contains("inv Shop (54)"));
        // A sneaking admin gets the picker again, with the current link shown, instead of the
        // shop.
        out = run("sneak op on", "npc click op 0", "inv op");
        assertTrue(out.contains("Current shop is food.") && out.contains("inv Please select a GUI"), out);
        restart();
        assertTrue(run("join sam", "npc click sam 0", "inv sam").contains("inv Shop (54)"));
        // The picker grows with the shops: 29 shops fill four rows.
        for (int i = 10; i < 38; i++) {
            shop("stall" + i, page(""));
        }
        out = run("join op admin", "sneak op on", "npc click op 0", "inv op", "click op 28");
        assertTrue(out.contains("inv Please select a GUI (36)") && out.contains("Associating this NPC with gui stall37!"), out);
    }

    @Test
    void oldNpcDataBecomesAConvertedShopOnce() throws Exception {
        // The server is stopped so the old trader data can be written before the plug-in reads it
        // on start.
        server.stop();
        File saves = new File(folder, "plugins/Citizens/saves.yml");
        Files.write(saves.toPath(), ("npc:\n  '0':\n    name: Old Bob\n    traits:\n      trader:\n        type: trader\n"
                + "        sell:\n        - diamond p:5 a:2 s:3\n        - notanitem p:1\n"
                + "        - {'stone n:Cool Stone .lore.unbreakable': ['line: one', two]}\n        buy:\n        - apple:2 p:1 s:4 x:1\n"
                + "        - cobblestone p:0.5 a:16 s:0\n")
                .getBytes(StandardCharsets.UTF_8));
        boot(true);
        // The converted shop is named after the NPC, in lower case and without the space.
        assertTrue(run("dtltraders list").contains(" converted-oldbob"));
        restart();
        String out = run("dtltraders list");
        // converted-to-v5 is set in saves.yml, so the second start does not convert again and no
        // -1 copy appears.
        assertFalse(out.contains("converted-oldbob-1"), out);
        assertTrue(YamlConfiguration.loadConfiguration(saves).getBoolean("npc.0.traits.trader.converted-to-v5"));
        out = run("join sam", "npc click sam 0", "inv sam");
        // Old sell lines become the new buy side. diamond p:5 a:2 s:3 gives DIAMOND x2 in slot 3
        // at 5 × 2 = 10.00.
        assertTrue(out.contains("3: DIAMOND x2 [Buy price: 10.00]"), out);
        assertTrue(out.contains("0: STONE x1 \"Cool Stone \" [Buy price: 10.00|line: one|two]"), out);
        assertTrue(new String(Files.readAllBytes(data("guis/converted-oldbob.yml").toPath()), StandardCharsets.UTF_8)
                .contains("unbreakable: true"));
        // Exactly two buy prices appear, so the notanitem line was skipped.
        assertEquals(2, out.split("Buy price").length - 1, out);
        // Old buy lines become the sell side. cobblestone p:0.5 a:16 pays 0.5 × 16 = 8.00 for 16,
        // and apple:2 p:1 s:4 sits in slot 4 at 1.00.
        out = run("give sam cobblestone 20", "click sam 53", "inv sam", "click sam 0", "money sam");
        assertTrue(out.contains("4: APPLE x1 [Sell reward: 1.00]") && out.contains("0: COBBLESTONE x16 [Sell reward: 8.00]"), out);
        assertTrue(out.contains("You sold the item for 8.00.") && out.contains("money sam: 8.00"), out);
    }

    @Test
    void theAdminMenuLinksCreatesEditsAndDeletes() {
        run("npc create Bob", "join sam", "join op admin");
        // With no NPC selected the link button (10) refuses, but the create button (12) still
        // works.
        String out = run("as op dtltraders trait", "inv op", "click op 10");
        assertTrue(out.contains("inv Trait editor (27)") && out.contains("You have no NPC selected!"), out);
        out = run("click op 12", "type op stall", "click op 2", "close op", "dtltraders list");
        assertTrue(out.contains("Successfully created a new shop GUI!") && out.contains(" stall"), out);
        // After NPC 0 is selected, link opens the picker, and slot 0 picks stall, the only shop.
        out = run("npc select op 0", "as op dtltraders trait", "click op 10", "click op 0");
        assertTrue(out.contains("Associating this NPC with gui stall!"), out);
        assertTrue(run("npc click sam 0", "inv sam").contains("inv New Shop (54)"));
        // Edit (14) and then the shop in slot 0 opens its editor; delete (16) removes the shop the
        // same way, leaving the list empty.
        assertTrue(run("as op dtltraders trait", "click op 14", "click op 0", "inv op").contains("inv Editing page 1"));
        out = run("as op dtltraders trait", "click op 16", "click op 0", "dtltraders list");
        assertTrue(out.contains("Successfully deleted that shop GUI!") && out.contains("None."), out);
    }
}
