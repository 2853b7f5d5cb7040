/*
 * Draws one of two items into fixed columns of one row of an inventory and reports whether a
 * clicked slot is one of them. Slots are stored relative to the row and shifted by the position's
 * offset on each call, so insert and isInSlot agree for any inventory size. getByConfig reads the
 * slots, position and items from a config section.
 */
package nl.cytavio.dtltraders.guis.tradegui;

import java.util.ArrayList;
import java.util.List;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.utils.Utils;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Selector {

	/**
	 * Column offsets within the row; entries from the slots list are kept only when they are 0 to
	 * 8.
	 */
	private List<Integer> relativeSlots;
	private SelectorPosition position;
	private ItemStack active;
	private ItemStack notActive;

	public Selector(List<Integer> relativeSlots, SelectorPosition position, ItemStack active, ItemStack notActive) {
		this.relativeSlots = relativeSlots;
		this.position = position;
		this.active = active;
		this.notActive = notActive;
	}

	public void insert(Inventory inv, boolean isActive) {
		ItemStack item = getItem(isActive);

		// With BOTTOM on a 54-slot inventory the offset is 45, so relative slot 4 lands on real
		// slot 49.
		int addition = position.calculateSlotAddition(inv.getSize());
		for (Integer slot : relativeSlots) {
			int realSlot = slot + addition;
			// Each slot gets its own clone, so the stacks placed in the inventory are separate
			// objects.
			inv.setItem(realSlot, item.clone());
		}
	}

	public boolean isInSlot(int inventorySize, int slotToCheck) {
		int addition = position.calculateSlotAddition(inventorySize);
		for (Integer slot : relativeSlots) {
			int realSlot = slot + addition;
			if (realSlot == slotToCheck) {
				return true;
			}
		}

		return false;
	}

	public boolean isActive(ItemStack item) {
		// isSimilar compares type and meta but not amount, so the stack size does not affect the
		// result.
		return item.isSimilar(active);
	}

	public ItemStack getItem(boolean isActive) {
		// Without a not-active item, the active one is drawn in both states.
		return (isActive || notActive == null) ? active.clone() : notActive.clone();
	}

	public static Selector getByConfig(Main plugin, ConfigurationSection conf, String activeConfName, String notActiveConfName) {
		List<Integer> relativeSlots = new ArrayList<Integer>();
		if (conf.contains("slots")) {
			conf.getIntegerList("slots").forEach(slot -> {
				if (slot >= 0 && slot < 9) {
					relativeSlots.add(slot);
				} else {
					plugin.getLogger().warning("Invalid slot " + slot + ", the value must be between 0 and 9.");
				}
			});
		} else if (conf.contains("slot")) {
			relativeSlots.add(conf.getInt("slot"));
		}

		SelectorPosition position = SelectorPosition.getByConfigName(conf.getString("position"));
		if (position == null) {
			// An absent or unknown position name puts the selector on the last row.
			position = SelectorPosition.BOTTOM;
		}

		ItemStack active = Utils.itemstackFromConfig(conf.getConfigurationSection(activeConfName));
		ItemStack notActive = null;
		if (conf.contains(notActiveConfName)) {
			notActive = Utils.itemstackFromConfig(conf.getConfigurationSection(notActiveConfName));
		}

		return new Selector(relativeSlots, position, active, notActive);
	}

	public static Selector getByConfig(Main plugin, ConfigurationSection conf) {
		return getByConfig(plugin, conf, "active", "not-active");
	}

}
