/*
 * Exercises the in-game shop editor by clicking raw inventory slots and typing answers to chat
 * prompts, then checks what a buyer sees through an NPC trader and what is saved to data.yml. Each
 * test starts from the shop food, created in createShop by an admin holding 5 apples and 3 bread.
 * The create command leaves the editor open on page 1, so every slot number below depends on that
 * starting menu.
 */
package nl.cytavio.dtltraders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The shop editor: page menu (title 10, contents 12, functions 14), item function menu (type 10,
 * price 28, back 40), item type menu (tradable 12, commands 14, trade 16, back 22).
 */
class EditorTest extends ServerTest {

    @BeforeEach
    void createShop() {
        run("join op admin", "as op dtltraders create food", "give op apple 5", "give op bread 3");
    }

    @Test
    void titleContentsAndPriceAreKeptAfterARestart() {
        // Slot 10 asks for a title in chat; &2Fruit is typed and slot 2 confirms it, and a buyer
        // later sees the title as Fruit.
        run("click op 10", "type op &2Fruit", "click op 2");
        // Contents editor: the player's slots 0 and 1 are raw slots 54 and 55.
        String out = run("click op 12", "click op 54", "click op 0", "click op 55", "click op 1", "close op");
        assertFalse(out.contains("Exception"), out);
        // Reopens the editor and goes to the functions menu for the item in slot 0. It switches
        // the type to tradable (type 10, tradable 12, back 22), then sets the price at 28; the
        // typed 2,5 is read with a comma and shows as 2.50.
        out = run("as op dtltraders edit food", "click op 14", "click op 0", "click op 10", "click op 12", "click op 22",
                "click op 28", "type op 2,5", "click op 2", "inv op");
        assertTrue(out.contains("Current type: Tradable item") && out.contains("Current trade price: 2.50"), out);
        // The item-id counter is read before the restart so that an item added afterwards can be
        // checked against it.
        int nextItemID = YamlConfiguration.loadConfiguration(data("data.yml")).getInt("next-item-id");
        restart();
        trader();
        out = run("join sam", "npc click sam 0", "inv sam");
        assertTrue(out.contains("inv Fruit (54)"), out);
        // The apple carries its tradable type and price, while the bread was never given one and
        // shows no price line at all.
        assertTrue(out.contains("0: APPLE x5 [Buy price: 2.50]") && out.contains("1: BREAD x3\n"), out);
        // Item ids keep counting up after the restart.
        run("give op egg 1", "as op dtltraders edit food", "click op 12", "click op 54", "click op 2", "close op");
        // One egg added after the restart raises next-item-id by exactly one, so the counter was
        // reloaded rather than starting over.
        assertEquals(nextItemID + 1, YamlConfiguration.loadConfiguration(data("data.yml")).getInt("next-item-id"));
    }

    @Test
    void closingTheSellSideKeepsThePrices() {
        // Contents editor, selector to sell, place the apple, make it tradable, close the sell side again.
        run("click op 12", "click op 53", "click op 54", "click op 0", "close op");
        run("as op dtltraders edit food", "click op 14", "click op 53", "click op 0", "click op 10", "click op 12", "close op");
        String out = run("as op dtltraders edit food", "click op 12", "click op 53", "inv op", "close op");
        // After the sell side is closed and reopened, the apple still shows its reward, and its
        // type is still tradable.
        assertTrue(out.contains("Edit contents of page 1 (SELL)") && out.contains("0: APPLE x5 [Sell reward: 10.00]"), out);
        out = run("as op dtltraders edit food", "click op 14", "click op 53", "click op 0", "inv op");
        assertTrue(out.contains("Current type: Tradable item"), out);
    }

    @Test
    void tradeItemTakesTheNeededItemsAndGivesTheObtainable() {
        // Two selector clicks move the contents editor from buy through sell to trade, and the
        // apple becomes the trade side's slot 0 item.
        run("give op diamond 1", "click op 12", "click op 53", "click op 53", "click op 54", "click op 0", "close op");
        // Functions of the trade side: type trade, then its needed (28) and obtainable (29) items.
        run("as op dtltraders edit food", "click op 14", "click op 53", "click op 53", "click op 0",
                "click op 10", "click op 16", "click op 22", "click op 28", "click op 55", "click op 0", "close op");
        // Slot 29 takes the obtainable item; raw 56 is the player's slot 2, which holds the
        // diamond.
        run("as op dtltraders edit food", "click op 14", "click op 53", "click op 53", "click op 0", "click op 29",
                "click op 56", "click op 0", "close op");
        trader();
        run("join sam", "give sam bread 3", "npc click sam 0", "click sam 53", "click sam 53");
        String out = run("inv sam");
        // sam pays the 3 bread and receives the diamond, and the selector shows DIAMOND_BLOCK
        // while the trade side is open.
        assertTrue(out.contains("0: APPLE x5 [Obtainable items: |- Diamond x1|Needed items: |- Bread x3]"), out);
        assertTrue(run("click sam 0").contains("[sam] Trade complete!"));
        out = run("inv sam");
        assertTrue(out.contains("53: DIAMOND_BLOCK"), out);
        assertTrue(out.contains("player:\n  0: DIAMOND x1\n") && !out.contains("BREAD x"), out);
        // A second trade is refused because the bread was used up by the first.
        assertTrue(run("click sam 0").contains("[sam] You don't have the items needed."));
    }

    @Test
    void premiumButtonsAnswerWithThePremiumMessage() {
        // Slots 28 and 30 of the page menu are premium-only and answer with a message instead of
        // opening a menu.
        assertTrue(run("click op 28").contains("Unlock this feature with dtlTradersPlus!"));
        assertTrue(run("click op 30").contains("Unlock this feature with dtlTradersPlus!"));
        run("click op 12", "click op 54", "click op 0", "close op");
        String out = run("as op dtltraders edit food", "click op 14", "click op 0", "click op 10", "click op 14", "inv op");
        // Choosing commands (14) in the type menu gives the premium message, and the item keeps
        // its static type.
        assertTrue(out.contains("Unlock this feature with dtlTradersPlus!") && out.contains("Static item [SELECTED]"), out);
    }
}
