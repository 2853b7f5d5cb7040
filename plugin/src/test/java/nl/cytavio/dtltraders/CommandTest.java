/*
 * Drives the /dtltraders command from the console and as players, checking the printed messages
 * and the shop files under the plug-in's data folder. It covers creating, listing, deleting and
 * toggling shops. Each test starts from a fresh server booted by ServerTest, so shops made in one
 * test never reach another.
 */
package nl.cytavio.dtltraders;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandTest extends ServerTest {

    @Test
    void createListAndDelete() {
        // Creating a shop as an admin opens its editor straight away, which is why the inventory
        // view already shows page 1 being edited.
        String out = run("join op admin", "as op dtltraders create food", "as op dtltraders create drinks", "inv op");
        assertTrue(out.contains("Successfully created a new shop GUI!") && out.contains("inv Editing page 1"), out);
        assertTrue(data("guis/food.yml").isFile());
        assertTrue(run("as op dtltraders create food").contains("A shop already exists with that name!"));
        assertTrue(run("as op dtltraders create").contains("Usage: /dtltraders create <shop name>"));
        assertTrue(run("dtltraders delete").contains("Usage: /dtltraders delete <shop name>"));
        assertTrue(run("dtltraders delete nothing").contains("Couldn't find a shop with that name!"));
        out = run("dtltraders list");
        // drinks is listed before food although food was made first, so the list is not in
        // creation order.
        assertTrue(out.indexOf(" drinks") < out.indexOf(" food"), out);
        // sam joins without the admin flag, so even the read-only list subcommand is refused.
        assertTrue(run("join sam", "as sam dtltraders list").contains("[sam] You don't have permission to do that."));
        assertTrue(run("dtltraders delete food").contains("Successfully deleted that shop GUI!"));
        assertFalse(data("guis/food.yml").exists());
        assertFalse(run("dtltraders list").contains("food"));
    }

    @Test
    void toggleShowsFlipsAndKeepsTheModes() {
        run("join op admin", "as op dtltraders create food", "close op");
        String out = run("dtltraders toggle food");
        assertTrue(out.contains("Buy shop: ENABLED") && out.contains("Sell shop: ENABLED") && out.contains("Trade shop: ENABLED"), out);
        // The mode name is taken in upper case here; TradingTest gives it in lower case.
        assertTrue(run("dtltraders toggle food SELL").contains("Sell shop DISABLED"));
        // The restart shows that the disabled sell mode is written out and read back, while the
        // other two modes stay enabled.
        restart();
        out = run("dtltraders toggle food");
        assertTrue(out.contains("Sell shop: DISABLED") && out.contains("Trade shop: ENABLED"), out);
        assertTrue(run("dtltraders toggle food gift").contains("Choose the right type!"));
        assertTrue(run("dtltraders toggle nothing").contains("Invalid GUI name!"));
        assertTrue(run("dtltraders toggle").contains("Insufficient arguments"));
    }
}
