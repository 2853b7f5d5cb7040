package nl.cytavio.dtltraders.citizens;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.citizensnpcs.api.event.NPCLeftClickEvent;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.exception.NPCLoadException;
import net.citizensnpcs.api.trait.Trait;
import net.citizensnpcs.api.trait.TraitName;
import net.citizensnpcs.api.util.DataKey;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.guis.AGUI;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUI;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUIPage;
import nl.cytavio.dtltraders.guis.tradegui.items.TradableGUIItem;
import nl.cytavio.dtltraders.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

@TraitName("trader")
public class TraderTrait extends Trait {

	private final Main plugin;
	private final CitizensHook hook;
	
	/**
	 * The string "null" marks "no GUI attached". The setter and load map Java null to it, so this
	 * field is never null.
	 */
	private String guiName = "null";
	
	/**
	 * Set only when load converts old data, so the next save writes the conversion marker once.
	 */
	private boolean converted = false;
	
	public TraderTrait() {
		super("trader");
		plugin = CitizensHook.pluginInstance;
		hook = CitizensHook.hookInstance;
	}
	
	@EventHandler
	public void onNPCRightClickEvent(NPCRightClickEvent e) {
		// Only react to clicks on the NPC this trait belongs to.
		if (e.getNPC() == getNPC()) {
			onClick(e.getClicker());
		}
	}
	
	@EventHandler
	public void onNPCLeftClickEvent(NPCLeftClickEvent e) {
		if (e.getNPC() == getNPC()) {
			onClick(e.getClicker());
		}
	}
	
	private void onClick(Player p) {
		// A sneaking admin always gets the picker, even when a shop is already attached.
		if (p.isSneaking() && p.hasPermission("dtltraders.admin")) {
			p.sendMessage(ChatColor.GREEN + "Please select a shop to attach to the NPC.");
			p.sendMessage(ChatColor.GREEN + "Current shop is " + ChatColor.GOLD + guiName + ChatColor.GREEN + ".");
			hook.openGUISelectGUI(p, this);
			return;
		}
		
		// Get the AGUI
		AGUI gui = null;
		if (!guiName.equals("null")) {
			gui = plugin.getGuiListService().getGUI(guiName);
		}
		
		// This covers both an unset name and a name the lookup does not resolve.
		if (gui == null) {
			if (p.hasPermission("dtltraders.admin")) {
				p.sendMessage(ChatColor.GREEN + "Please select a shop to attach to the NPC.");
				hook.openGUISelectGUI(p, this);
			} else {
				p.sendMessage(plugin.getMessage("no-gui-attached"));
			}
			return;
		}
		
		gui.open(p);
	}
	
	public String getGUIName() {
		return guiName;
	}
	
	public void setGUIName(String guiName) {
		if (guiName == null) {
			guiName = "null";
		}
		
		this.guiName = guiName;
	}
	
	@Override
	public void save(DataKey data) {
		super.save(data);
		
		// The marker stops later loads from converting this NPC again.
		if (converted) {
			data.setBoolean("converted-to-v5", true);
			converted = false;
		}
		
		data.setString("guiName", guiName);
	}
	
	@Override
	public void load(DataKey data) throws NPCLoadException {
		super.load(data);
		
		// A "type" key marks the old data format. Such data skips the guiName read below.
		if (data.keyExists("type")) {
			// Convert it!
			
			// Only convert once
			if (!data.keyExists("converted-to-v5") || !data.getBoolean("converted-to-v5")) {
				convertFromOldVersion(data);
				converted = true;
			}
			
			return;
		}
		
		// Set GUI name
		if (data.keyExists("guiName")) {
			this.guiName = data.getString("guiName");
			if (guiName == null) {
				guiName = "null";
			}
		}
	}
	
	private void convertFromOldVersion(DataKey data) {
		plugin.getLogger().info("Converting NPC " + npc.getFullName() + " (" + npc.getUniqueId() + ") to dtlTraders 5.0.0 and above!");
		
		// Find a gui name
		String guiName = "converted-" + Utils.replaceCharacters(npc.getFullName().toLowerCase(), 'a', 'z', "");
		
		// Try suffixes from -1 upward until one is free. For example, if "converted-x" and
		// "converted-x-1" exist, the result is "converted-x-2".
		if (plugin.getGuiListService().getGUI(guiName) != null) {
			// There is already a gui with that gui name!
			int n = 1;
			while(plugin.getGuiListService().getGUI(guiName + "-" + n) != null) {
				n++;
			}
			
			guiName += "-" + n;
		}
		
		this.guiName = guiName;
		
		// Create a gui to save the items to
		TradeGUI gui = TradeGUI.createNew(plugin);
		
		// Now add items
		TradeGUIPage page = gui.getPage(0);
		
		// Only entries for which convertAndAddItem returned true are counted.
		int buyItemsConverted = 0,
			sellItemsConverted = 0;
		
		// Setup buy items
		for (String s : (List<String>)data.getRaw("sell")) {
			if (convertAndAddItem(s, page, true, guiName)) {
				buyItemsConverted++;
			}
		}
		
		// Setup sell items
		for (String s : (List<String>)data.getRaw("buy")) {
			if (convertAndAddItem(s, page, false, guiName)) {
				sellItemsConverted++;
			}
		}
		
		// Save the gui
		plugin.getGuiListService().saveGUI(guiName, gui);
		
		plugin.getLogger().info("Converted NPC to dtlTraders v5.0.0 and above. Amount of buy items converted: " + buyItemsConverted + ", amount of sell items converted: " + sellItemsConverted);
	}
	
	/**
	 * Entry format is "name[:durability]" followed by space-separated attributes: p:price,
	 * a:amount, s:slot, se:enchant[/level], .sp. A bad name or durability drops the whole entry
	 * and returns false. A bad attribute is only logged, and the entry is still added.
	 */
	private boolean convertAndAddItem(String s, TradeGUIPage page, boolean buyMode, String guiName) {
		try {
			String[] parts = s.split(" ");
			
			String itemName = parts[0];
			short durability = 0;
			if (itemName.contains(":")) {
				String[] sParts = itemName.split(":");
				itemName = sParts[0];
				durability = Short.parseShort(sParts[1]);
			}
			
			Material mat = Material.getMaterial(itemName.toUpperCase());
			if (mat == null) {
				throw new IllegalStateException("Invalid item name '" + itemName + "' (gui " + guiName + ")");
			}
			
			// Create values
			double price = 10.0;
			int amount = 1;
			int slot = 0;
			boolean sp = false;
			
			Map<Enchantment, Integer> enchants = new HashMap<>();
			
			for (int i = 1; i < parts.length; i++) {
				String attr = parts[i];
				
				try {
					if (attr.startsWith("p:")) {
						price = Double.parseDouble(attr.split(":")[1]);
						
						// The default is restored before throwing so the rejected value is not
						// kept. Amount and slot work the same way.
						if (price < 0) {
							price = 10;
							throw new IllegalStateException("Negative price!");
						}
					} else if (attr.startsWith("a:")) {
						amount = Integer.parseInt(attr.split(":")[1]);
						
						// The amount must fit in one stack of this material.
						if (amount < 1 || amount > mat.getMaxStackSize()) {
							amount = 1;
							
							throw new IllegalStateException("Out of bounds item amount!");
						}
					} else if (attr.startsWith("s:")) {
						slot = Integer.parseInt(attr.split(":")[1]);
						
						if (slot < 0 || slot >= page.getSize()) {
							slot = 0;
							
							throw new IllegalStateException("Out of bounds slot!");
						}
					} else if (attr.startsWith("se:")) {
						String enchStr = attr.split(":")[1];
						int level = 1;
						if (enchStr.contains("/")) {
							String[] enchParts = enchStr.split("/");
							enchStr = enchParts[0];
							level = Integer.parseInt(enchParts[1]);
						}
						
						Enchantment ench = Enchantment.getByName(enchStr.toUpperCase());
						if (ench == null) {
							throw new IllegalStateException("Invalid enchant!");
						}
						
						// A repeated enchantment keeps the last level given.
						enchants.put(ench, level);
					} else if (attr.equals(".sp")) {
						sp = true;
					} else {
						// Ignore the attribute
						plugin.getLogger().warning("Ignoring item attribute '" + attr + "' of item: " + s + " (gui " + guiName + ")");
					}
				} catch (Exception e) {
					plugin.getLogger().warning("Could not convert attribute '" + attr + "' of item: " + s + " (gui " + guiName + ")");
					plugin.getLogger().warning(e.toString());
				}
			}
			
			// Create a price
			if (!sp)
				price *= (double)amount;
			
			// Create the itemstack
			ItemStack is = new ItemStack(mat, amount, durability);
			
			// Add enchantments
			ItemMeta im = is.getItemMeta();
			
			for (Enchantment ench : enchants.keySet()) {
				int lvl = enchants.get(ench);
				// Passing true lets levels above the enchantment's usual maximum stay.
				im.addEnchant(ench, lvl, true);
			}
			
			is.setItemMeta(im);
			
			// Create a TradableGUIItem
			TradableGUIItem guiItem = TradableGUIItem.createNew(plugin, page, is);
			// Unless .sp was given, the price was multiplied by the amount. For example, "p:2.5
			// a:4" trades for 10.0.
			guiItem.setTradePrice(price);
			
			// Add GUI item
			page.getItems(buyMode)[slot] = guiItem;
			
			return true;
		} catch (Exception e) {
			plugin.getLogger().warning("Could not convert item from old dtlTraders version! Please add this manually: " + s + " (gui " + guiName + ")");
			plugin.getLogger().warning(e.toString());
		}
		
		return false;
	}
	
}
