/*
 * Holds the items of one inventory page in three arrays indexed by slot, one per shop mode, and
 * chooses the array from the session's mode string when rendering or handling clicks. The
 * constructor, setSize and fromConfig give all three arrays the page size. toConfig writes the
 * sections that fromConfig reads back.
 */
package nl.cytavio.dtltraders.guis.tradegui;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.guis.ClickMethod;
import nl.cytavio.dtltraders.guis.tradegui.items.AGUIItem;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * One page with three parallel arrays, buy, sell and trade, indexed by inventory slot.
 */
public class TradeGUIPage {

	private TradeGUI parent;
	private int size;
	private AGUIItem[] buyItems;
	private AGUIItem[] sellItems;
	private AGUIItem[] tradeItems;

	/**
	 * Both arrays must hold exactly size entries, one per slot. The page starts with no trade
	 * items.
	 */
	public TradeGUIPage(TradeGUI parent, int size, AGUIItem[] buyItems, AGUIItem[] sellItems) {
		if (buyItems.length != size
				|| sellItems.length != size) {
			throw new IllegalArgumentException("Inventory size mismatch!");
		}

		this.parent = parent;
		this.size = size;
		this.buyItems = buyItems;
		this.sellItems = sellItems;
		this.tradeItems = new AGUIItem[size];

	}

	/**
	 * Used only by fromConfig, which sets every field itself.
	 */
	private TradeGUIPage() {
	}

	protected void onClick(TradeGUISession session, int slot, ClickMethod clickMethod) {
		// Rejects slots outside the page, which also guards the array access below.
		if (slot < 0 || slot >= size) {
			throw new IllegalArgumentException("Slot out of bounds!");
		}

		AGUIItem[] items = getItems(session.shopMode);
		// A click on an empty slot does nothing.
		if (items[slot] != null) {
			items[slot].onClick(session, slot, clickMethod);
		}
	}

	public Inventory generateInventory(TradeGUISession session, String title) {
		// A null holder makes an inventory not tied to any block or entity.
		Inventory inv = Bukkit.createInventory(null, size, title);
		AGUIItem[] items = getItems(session.shopMode);
		for (int slot = 0; slot < items.length; slot++) {
			if (items[slot] != null) {
				ItemStack display = items[slot].getDisplayItem(session);
				inv.setItem(slot, display);
			}
		}

		return inv;
	}

	public TradeGUI getParent() {
		return parent;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int newSize) {
		// Only multiples of 9 are accepted, matching whole chest rows.
		if (newSize % 9 != 0) {
			throw new IllegalArgumentException("Size must be divisible by 9!");
		}

		AGUIItem[] newBuyItems = new AGUIItem[newSize];
		AGUIItem[] newSellItems = new AGUIItem[newSize];
		AGUIItem[] newTradeItems = new AGUIItem[newSize];
		// Copies slots up to the smaller size: shrinking from 54 to 27 keeps slots 0 to 26 and
		// drops the rest, while growing leaves the new slots empty.
		for (int i = 0; i < Math.min(newSize, size); i++) {
			newBuyItems[i] = buyItems[i];
			newSellItems[i] = sellItems[i];
			newTradeItems[i] = tradeItems[i];
		}

		size = newSize;
		buyItems = newBuyItems;
		sellItems = newSellItems;
		tradeItems = newTradeItems;
	}

	public AGUIItem[] getItems(boolean buy) {
		return buy ? buyItems : sellItems;
	}

	/**
	 * The live array of a shop mode: "buy", "sell" or "trade".
	 */
	public AGUIItem[] getItems(String shopMode) {
		// Any mode other than trade or buy returns the sell array.
		return shopMode.equals("trade") ? tradeItems : getItems(shopMode.equals("buy"));
	}

	/**
	 * Covers only buy and sell; the trade array is reached through the array returned by
	 * getItems("trade").
	 */
	public void setItems(AGUIItem[] items, boolean buy) {
		if (items.length != size) {
			throw new IllegalArgumentException("Invalid array length!");
		}

		if (buy) {
			buyItems = items;
		} else {
			sellItems = items;
		}
	}

	public void toConfig(ConfigurationSection conf) {
		conf.set("size", size);
		// Only occupied slots get a section, so an empty page saves just its size.
		for (int slot = 0; slot < size; slot++) {
			if (buyItems[slot] != null) {
				buyItems[slot].toConfig(conf.createSection("buy-items.item-" + slot));
			}
			if (sellItems[slot] != null) {
				sellItems[slot].toConfig(conf.createSection("sell-items.item-" + slot));
			}
			if (tradeItems[slot] != null) {
				tradeItems[slot].toConfig(conf.createSection("trade-items.item-" + slot));
			}
		}
	}

	public static TradeGUIPage fromConfig(Main plugin, TradeGUI parent, ConfigurationSection conf) {
		TradeGUIPage page = new TradeGUIPage();
		page.parent = parent;

		int size = conf.getInt("size");
		if (size % 9 != 0) {
			plugin.getLogger().warning("GUI page size not divisible by 9! Defaulting to 27.");
			// A size that is not a multiple of 9 is replaced by 27, after a warning.
			size = 27;
		}
		// parent and size are set before the loop, so each item loaded receives a page that
		// already carries them; the arrays are assigned only after the loop.
		page.size = size;

		AGUIItem[] buyItems = new AGUIItem[size];
		AGUIItem[] sellItems = new AGUIItem[size];
		AGUIItem[] tradeItems = new AGUIItem[size];
		// Item sections for slots at or beyond the page size are never read.
		for (int i = 0; i < size; i++) {
			if (conf.contains("buy-items.item-" + i)) {
				buyItems[i] = AGUIItem.fromConfig(plugin, page, conf.getConfigurationSection("buy-items.item-" + i));
			}

			if (conf.contains("sell-items.item-" + i)) {
				sellItems[i] = AGUIItem.fromConfig(plugin, page, conf.getConfigurationSection("sell-items.item-" + i));
			}

			if (conf.contains("trade-items.item-" + i)) {
				tradeItems[i] = AGUIItem.fromConfig(plugin, page, conf.getConfigurationSection("trade-items.item-" + i));
			}
		}
		page.buyItems = buyItems;
		page.sellItems = sellItems;
		page.tradeItems = tradeItems;

		return page;
	}

}
