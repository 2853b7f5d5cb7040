/*
 * Unit checks, run on a booted server, for the helpers the shop logic rests on. They cover time
 * and version parsing and item comparison in Utils, and colour codes through YAML. They also cover
 * discount prices, selector slot placement, page loading in TradeGUI and the text form of times in
 * TimeUtils. Each test builds its objects directly or from YAML strings rather than by clicking
 * through menus.
 */
package nl.cytavio.dtltraders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.time.LocalDateTime;
import java.util.Arrays;

import nl.cytavio.dtltraders.guis.tradegui.Selector;
import nl.cytavio.dtltraders.guis.tradegui.SelectorPosition;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUI;
import nl.cytavio.dtltraders.guis.tradegui.items.TradableGUIItem;
import nl.cytavio.dtltraders.utils.TimeUtils;
import nl.cytavio.dtltraders.utils.Utils;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on, grouped by class; Utils needs the server for its version.
 */
class RulesTest extends ServerTest {

    @Test
    void utilsParsesTimesAndVersions() {
        // parseTime returns seconds: 5m is 300 and 1.5h is 1.5 × 3600 = 5400, while an unknown
        // unit such as w or a missing number gives -1.
        assertEquals(300, Utils.parseTime("5m"));
        assertEquals(5400, Utils.parseTime("1.5h"));
        assertEquals(7 * 86400, Utils.parseTime("7d"));
        assertEquals(-1, Utils.parseTime("8w"));
        assertEquals(-1, Utils.parseTime("h"));
        // 1.12.2 maps to 112.2 and 1.8 to 180.0. The 500 mark separates 4.9.0 from 5.1.16, the
        // same split StartTest checks with a 4.9.0 config.
        assertEquals(112.2, Utils.versionToDouble("1.12.2"));
        assertEquals(180.0, Utils.versionToDouble("1.8"));
        assertTrue(Utils.versionToDouble("4.9.0") < 500 && Utils.versionToDouble("5.1.16") >= 500);
        assertEquals("v1_12_R1", Utils.VERSION);
    }

    @Test
    void utilsComparesOnlyTheAskedAttributes() {
        ItemStack a = Utils.createItem(Material.DIAMOND_SWORD, 1, 0, "Blade", Arrays.asList("sharp"));
        ItemStack b = a.clone();
        b.setAmount(2);
        // Only the listed attributes are compared: a and b differ only in amount, so they match
        // unless CHECK_AMOUNT is asked for.
        assertTrue(Utils.isSimilar(a, b, Utils.CHECK_MATERIAL, Utils.CHECK_NAME, Utils.CHECK_LORE));
        assertFalse(Utils.isSimilar(a, b, Utils.CHECK_AMOUNT));
        ItemMeta im = b.getItemMeta();
        im.addEnchant(Enchantment.DAMAGE_ALL, 2, true);
        b.setItemMeta(im);
        // An added enchant is ignored by a name check but fails an enchant check.
        assertTrue(Utils.isSimilar(a, b, Utils.CHECK_NAME));
        assertFalse(Utils.isSimilar(a, b, Utils.CHECK_ENCHANTS));
        ItemStack c = a.clone();
        im = c.getItemMeta();
        im.addEnchant(Enchantment.DAMAGE_ALL, 1, true);
        c.setItemMeta(im);
        // b and c carry the same enchant at levels 2 and 1. They match on enchants alone and
        // differ once levels are checked too.
        assertTrue(Utils.isSimilar(b, c, Utils.CHECK_ENCHANTS));
        assertFalse(Utils.isSimilar(b, c, Utils.CHECK_ENCHANTS, Utils.CHECK_ENCHANT_LEVELS));
        // Two nulls count as similar; an item against null does not.
        assertTrue(Utils.isSimilar(null, null) && !Utils.isSimilar(a, null));
        assertEquals("Diamond Sword", Utils.getItemName(new ItemStack(Material.DIAMOND_SWORD)));
        ItemStack head = new ItemStack(Material.SKULL_ITEM);
        // A plain head has no encoded texture, and two plain heads still compare equal on head
        // owner.
        assertNull(Utils.getEncodedTexture(head));
        assertTrue(Utils.isSimilar(head, head.clone(), Utils.CHECK_HEAD_OWNER));
    }

    @Test
    void utilsSavesColourCodesAsAmpersands() {
        YamlConfiguration conf = YamlConfiguration.loadConfiguration(new StringReader("type: apple\nname: '&2Fruit'\nlore: ['&7fresh']\n"));
        YamlConfiguration saved = new YamlConfiguration();
        // Reading an item and writing it back keeps the & colour codes in both name and lore.
        Utils.itemstackToConfig(Utils.itemstackFromConfig(conf), saved);
        assertEquals("&2Fruit", saved.getString("name"));
        assertEquals(Arrays.asList("&7fresh"), saved.getStringList("lore"));
    }

    @Test
    void discountsTakeTheirPercentageOff() {
        TradableGUIItem item = TradableGUIItem.createNew(Main.getInstance(), TradeGUI.createNew(Main.getInstance()).getPage(0),
                new ItemStack(Material.APPLE));
        // A 20% discount gives 8.0, so a fresh tradable item starts at 10.0: 10 × (1 − 0.20) = 8.
        item.setDiscountPercentage(20);
        assertEquals(8.0, item.getDiscountPrice(), 1e-9);
    }

    @Test
    void selectorsPlaceTheirSlotsInTheirRow() {
        // calculateSlotAddition gives the first slot of the row. In 54 slots the bottom row starts
        // at 45 (54 − 9), and the top row starts at 0.
        assertEquals(45, SelectorPosition.BOTTOM.calculateSlotAddition(54));
        assertEquals(0, SelectorPosition.getByConfigName("TOP").calculateSlotAddition(27));
        // middle is not a known position name, so the lookup gives null.
        assertNull(SelectorPosition.getByConfigName("middle"));
        YamlConfiguration conf = YamlConfiguration.loadConfiguration(new StringReader(
                "slots: [1, 9, 3]\nposition: nowhere\nactive: {type: stone}\nnot-active: {type: dirt}\n"));
        // The unknown position nowhere still loads. In 27 slots, slots 1 and 3 become 19 and 21,
        // which is the bottom row starting at 18; slot 9 does not land on 27.
        Selector selector = Selector.getByConfig(Main.getInstance(), conf);
        assertTrue(selector.isInSlot(27, 19) && selector.isInSlot(27, 21));
        assertFalse(selector.isInSlot(27, 1) || selector.isInSlot(27, 27));
        // getItem(false) gives the not-active item, dirt here.
        assertEquals(Material.DIRT, selector.getItem(false).getType());
    }

    @Test
    void shopsKeepTheirLowestValidPage() {
        YamlConfiguration conf = YamlConfiguration.loadConfiguration(new StringReader("title: '&aShop'\npages:\n"
                + "  page-3: {size: 45}\n  page-x: {size: 9}\n  page-1: {size: 20}\n"));
        // Only one page is kept. Its size of 27 is page-1's 20 rounded up to whole rows of 9, so
        // page-3 and the unnumbered page-x are not loaded; the &a in the title becomes a
        // section-sign colour code.
        TradeGUI gui = TradeGUI.fromConfig(Main.getInstance(), conf);
        assertEquals(1, gui.getPageAmount());
        assertEquals(27, gui.getPage(0).getSize());
        assertEquals("\u00a7aShop", gui.getTitle());
        conf = YamlConfiguration.loadConfiguration(new StringReader("title: Empty\npages:\n  page-0: nothing\n"));
        // A page whose section is not a map still gives a page, at the full 54 slots.
        assertEquals(54, TradeGUI.fromConfig(Main.getInstance(), conf).getPage(0).getSize());
    }

    @Test
    void timesKeepOneTextForm() {
        // Times are written as year-month-day hours:minutes:seconds. Adding 60 seconds to 23:59:30
        // on 31 January rolls over into 1 February, and getEnd gives the same text from a
        // LocalDateTime or from its serialized string.
        LocalDateTime start = LocalDateTime.of(2020, 1, 31, 23, 59, 30);
        assertEquals("2020-01-31 23:59:30", TimeUtils.serialize(start));
        assertEquals("2020-02-01 00:00:30", TimeUtils.getEnd(start, 60));
        assertEquals("2020-02-01 00:00:30", TimeUtils.getEnd("2020-01-31 23:59:30", 60));
    }
}
