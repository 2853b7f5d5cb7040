/*
 * Plays through trades as the player sam in a one-page shop named market, written straight to its
 * YAML file and opened through an NPC trader linked by the admin. Each test checks messages, the
 * balance printed by the money line and the inventory view after each kind of click. The kinds are
 * plain, shift, right with a typed amount, and the selector in slot 53.
 */
package nl.cytavio.dtltraders;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A player trades in a shop opened through an NPC trader: slot 0 holds the item, 53 the shop
 * selector (buy, sell, trade).
 */
class TradingTest extends ServerTest {

    /**
     * Writes the shop, reloads, links a trader and opens it for sam, in that order. The picker
     * needs the shop loaded, and sam needs a linked trader.
     */
    private String open(String shopItems) throws Exception {
        shop("market", page(shopItems));
        trader();
        return run("join sam", "npc click sam 0");
    }

    @Test
    void buying() throws Exception {
        open("    buy-items:\n      item-0: " + tradable(1, "apple", 2, 3.0, -1, -1) + "\n");
        // One click buys one stack of 2 apples at 3.00: 200 − 3 = 197.
        String out = run("money sam 200", "click sam 0", "money sam", "inv sam");
        assertTrue(out.contains("[sam] You bought the item for 3.00.") && out.contains("money sam: 197.00"), out);
        assertTrue(out.contains("0: APPLE x2 [Buy price: 3.00]") && out.contains("player:\n  0: APPLE x2\n"), out);
        // A shift click buys 32 stacks at once: 32 × 3.00 = 96.00, leaving 101.00.
        out = run("click sam 0 shift", "money sam");
        assertTrue(out.contains("bought the item for 96.00.") && out.contains("money sam: 101.00"), out);
        // A right click asks for an amount. 10 apples at 3.00 per 2 cost 15.00, taking 101.00 down
        // to 86.00, and the shop opens again afterwards.
        out = run("click sam 0 right", "type sam 10", "click sam 2", "money sam", "inv sam");
        assertTrue(out.contains("money sam: 86.00") && out.contains("inv Shop (54)") && out.contains("APPLE x12"), out);
        // With 2.00 against a price of 3.00 the purchase is refused and nothing is taken.
        out = run("money sam 2", "click sam 0", "money sam");
        assertTrue(out.contains("You don't have enough money.") && out.contains("money sam: 2.00"), out);
        // Stone fills the inventory so the bought apples would not fit. The purchase is refused
        // and the 50.00 stays.
        out = run("money sam 50", "give sam apple 52", "give sam stone 2304", "click sam 0", "money sam");
        assertTrue(out.contains("Your inventory is full.") && out.contains("money sam: 50.00"), out);
    }

    @Test
    void selling() throws Exception {
        // A buy discount does not lower what a seller is paid.
        open("    sell-items:\n      item-0: " + tradable(1, "apple", 1, 2.0, -1, -1)
                .replace("trade-price", "Discount: {discount-price: 1.5}, trade-price") + "\n");
        // The 1.5 discount is on the buy side, so selling one apple still pays the full 2.00.
        String out = run("give sam apple 70", "click sam 53", "inv sam", "click sam 0", "money sam");
        assertTrue(out.contains("0: APPLE x1 [Sell reward: 2.00]") && out.contains("You sold the item for 2.00."), out);
        assertTrue(out.contains("money sam: 2.00"), out);
        // A shift sale sells 64 apples for 64 × 2.00 = 128.00, reaching 130.00. Of the 70 given,
        // 70 − 1 − 64 = 5 remain.
        out = run("click sam 0 shift", "money sam", "inv sam");
        assertTrue(out.contains("money sam: 130.00") && out.contains("player:\n  1: APPLE x5\n"), out);
        // With only 5 apples left the shift sale is refused, so it needs a full 64.
        out = run("click sam 0 shift", "money sam");
        assertTrue(out.contains("You don't have the items needed.") && out.contains("money sam: 130.00"), out);
    }

    @Test
    void theSelectorStepsThroughTheEnabledModes() throws Exception {
        open("    buy-items:\n      item-0: " + tradable(1, "apple", 1, 1.0, -1, -1) + "\n"
                + "    sell-items:\n      item-0: " + tradable(2, "bread", 1, 1.0, -1, -1) + "\n"
                + "    trade-items:\n      item-0: {id: 3, type: trade, item: {type: diamond}, trade-limit: -1}\n");
        // Each selector click moves from buy to sell to trade and then back to buy, and the
        // selector item changes with the mode.
        String out = run("inv sam", "click sam 53", "inv sam", "click sam 53", "inv sam", "click sam 53", "inv sam");
        String[] views = out.split("inv Shop");
        assertTrue(views[1].contains("0: APPLE") && views[1].contains("53: STONE x1 \"Buy\""), views[1]);
        assertTrue(views[2].contains("0: BREAD") && views[2].contains("53: BEDROCK x1 \"Sell\""), views[2]);
        assertTrue(views[3].contains("0: DIAMOND") && views[3].contains("53: DIAMOND_BLOCK x1 \"Trade\""), views[3]);
        assertTrue(views[4].contains("0: APPLE"), views[4]);
        // With sell and buy disabled only trade is left, so the shop opens on it and a selector
        // click keeps it there.
        run("close sam", "dtltraders toggle market sell", "dtltraders toggle market buy");
        out = run("npc click sam 0", "inv sam", "click sam 53", "inv sam");
        assertTrue(out.split("inv Shop")[1].contains("0: DIAMOND") && out.split("inv Shop")[2].contains("0: DIAMOND"), out);
        assertFalse(out.contains("APPLE") || out.contains("BREAD"), out);
    }

    @Test
    void tradingDropsWhatDoesNotFit() throws Exception {
        String diamonds = "{item: {'==': org.bukkit.inventory.ItemStack, type: DIAMOND, amount: 64}}";
        open("    trade-items:\n      item-0: {id: 3, type: trade, item: {type: emerald}, trade-limit: -1, needed-items: "
                + "{trade-item-0: {item: {'==': org.bukkit.inventory.ItemStack, type: BREAD, amount: 3}}}, obtainable-items: "
                + "{obtainable-item-0: " + diamonds + ", obtainable-item-1: " + diamonds + ", obtainable-item-2: " + diamonds + "}}\n");
        // Bread lands in slot 0, and the stone, 34 stacks of 64, fills slots 1 to 34. Once the
        // bread is taken, slots 0 and 35 hold two diamond stacks and the third stack is dropped.
        String out = run("give sam bread 3", "give sam stone 2176", "click sam 53", "click sam 53", "click sam 0", "inv sam");
        assertTrue(out.contains("Trade complete!") && out.contains("dropped: DIAMOND x64"), out);
        assertTrue(out.contains("  0: DIAMOND x64\n") && out.contains("  35: DIAMOND x64\n") && !out.contains("BREAD x"), out);
    }

    @Test
    void tradeLimitsRefuseSurviveARestartAndReset() throws Exception {
        open("    buy-items:\n      item-0: " + tradable(1, "apple", 1, 1.0, 2, 2) + "\n");
        // With a limit of 2 the third click is refused: two apples at 1.00 take 10.00 to 8.00.
        String out = run("money sam 10", "click sam 0", "click sam 0", "click sam 0", "money sam");
        assertTrue(out.contains("You can't buy this item any more.") && out.contains("money sam: 8.00"), out);
        restart();
        // After the restart sam's count is still at the limit, so the purchase is refused and the
        // balance stays at 10.00.
        out = run("join sam", "money sam 10", "npc click sam 0", "click sam 0", "money sam");
        assertTrue(out.contains("You can't buy this item any more.") && out.contains("money sam: 10.00"), out);
        // Waiting 2.2 seconds passes the 2-second reset, so one purchase goes through again.
        out = run("wait 2.2", "click sam 0", "money sam");
        assertTrue(out.contains("You bought the item") && out.contains("money sam: 9.00"), out);
    }
}
