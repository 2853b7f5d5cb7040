/*
 * Implements a Citizens trait that ties an NPC to a shop by name and opens that shop when the NPC
 * is clicked. Sneaking admins, and admins clicking an NPC with no working link, get the shop
 * selector instead. The link is stored under "guiName" in the NPC's data, and the string "null"
 * stands for "no shop". When loaded data contains a "type" key and no true "converted-to-v5" flag,
 * its legacy "sell" and "buy" item lists are parsed into the first page of a new TradeGUI. That
 * shop is saved under a generated "converted-..." name, and the next save writes the flag so the
 * conversion runs once. The trait takes the plugin and the hook from static fields of
 * CitizensHook, so those must be set before any trait is built.
 */
package nl.cytavio.dtltraders.citizens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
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

    //The plugin instance
    private final Main plugin;
    //Custom hook instance (to open select GUI later)
    private final CitizensHook hook;
    //The name of the linked shop
    private String guiName = "null";
    //If this NPC has been converted before
    private boolean converted = false;

    /**
     * Constructs a new TraderTrait
     */
    public TraderTrait() {
        // The name passed here matches the @TraitName value.
        super("trader");
        // The constructor has no parameters, so its dependencies come from static fields. If those
        // fields are not yet set, plugin and hook stay null and the first click or conversion
        // fails.
        plugin = CitizensHook.pluginInstance;
        hook = CitizensHook.hookInstance;
    }

    /**
     * Handles clicks on the NPC
     *
     * @param e Event
     */
    @EventHandler
    public void onNPCRightClickEvent(NPCRightClickEvent e) {
        // The handler receives clicks on every NPC. The identity check limits it to the NPC this
        // trait belongs to.
        if (e.getNPC() == getNPC()) {
            onClick(e.getClicker());
        }
    }

    /**
     * Handles left clicks on the NPC
     *
     * @param e Event
     */
    @EventHandler
    public void onNPCLeftClickEvent(NPCLeftClickEvent e) {
        // Left clicks take the same path as right clicks.
        if (e.getNPC() == getNPC()) {
            onClick(e.getClicker());
        }
    }

    /**
     * Decides what a click does. A sneaking admin always gets the selector, even when a shop is
     * linked. A sneaking non-admin falls through to the normal path. Otherwise the linked shop
     * opens, or an admin is asked to pick one and any other player gets the "no-gui-attached"
     * message.
     */
    private void onClick(Player p) {
        if(p.isSneaking()) {
            if(p.hasPermission("dtltraders.admin")) {
            p.sendMessage(ChatColor.GREEN + "Please select a shop to attach to the NPC.");
                // Shows "null" when the NPC is not linked to any shop.
                p.sendMessage(ChatColor.GREEN + "Current shop is " + ChatColor.GOLD + guiName +
                        ChatColor.GREEN + ".");
                hook.openGUISelectGUI(p, this);
                return;
            }
        }
        AGUI gui = null;
        //Get the linked GUI, if possible
        if (!guiName.equals("null")) {
            // Any AGUI type found under this name is opened, not only trade shops.
            gui = plugin.getGuiListService().getGUI(guiName);
        }
        //No gui found, let an administrator pick one or notify the player
        if (gui == null) {
            if (p.hasPermission("dtltraders.admin")) {
                p.sendMessage(ChatColor.GREEN + "Please select a shop to attach to the NPC.");
                hook.openGUISelectGUI(p, this);
            } else {
                p.sendMessage(plugin.getMessage("no-gui-attached"));
            }
            //GUI found, open it
        } else {
            gui.open(p);
        }
    }

    /**
     * Gets the linked GUI name of this NPC.
     *
     * @return The linked GUI name/ID (or Maybe "null" if it isn't attached to any GUI currently)
     */
    public String getGUIName() {
        // Never Java null, because setGUIName and load both replace null with the "null" sentinel.
        return guiName;
    }

    /**
     * Changes the linked GUI name. You shouldn't use a non-existing GUI name;
     * clicking the NPC would then behave as if no GUI is attached!
     *
     * @param guiName The new GUI name. You can mention 'null' if you don't want to attach the NPC to
     *                any GUI.
     */
    public void setGUIName(String guiName) {
        //No null name, so use the string "null" instead
        if (guiName == null) {
            // Keeping the field non-null lets onClick call equals on it without a null check.
            guiName = "null";
        }
        //Update the name
        this.guiName = guiName;
    }

    //***************Citizens-specific*************

    @Override
    public void save(DataKey data) {
        //Call super
        super.save(data);
        //Update converted status
        if (converted) {
            // The flag is written on the first save after a conversion and then cleared, so later
            // saves do not write it again.
            data.setBoolean("converted-to-v5", true);
            converted = false;
        }
        //Update gui name
        data.setString("guiName", guiName);
    }

    @Override
    public void load(DataKey data) throws NPCLoadException {
        super.load(data);
        // A "type" key marks data in the legacy trader format. Data without it only has its
        // guiName read.
        if (data.keyExists("type")) { //Old data
            //Convert the legacy traders
            if (!data.keyExists("converted-to-v5") || data.getBoolean("converted-to-v5") != true) {
                //Check this isn't corrupt-old data
                if (data.getBoolean("converted-to-v5") != true) {
                    //Data may be there, shouldn't be corrupt nor new so read it
                    if (data.keyExists("guiName")) {
                        // Conversion later overwrites this value with the generated
                        // "converted-..." name.
                        guiName = data.getString("guiName");
                    }
                }
                //Convert old data (stored in old data formats)
                convertFromOldVersion(data);
                // Makes the next save write "converted-to-v5", so the following load skips the
                // conversion.
                converted = true;
            }
            //So we are converted, we are not corrupt, so read the new updated guiName
            //(We don't want to override this!!!!!)
            if (data.keyExists("guiName")) {
                // When the data has a guiName key, this read runs after any conversion, so the
                // stored name replaces the generated one.
                guiName = data.getString("guiName");
                if (guiName == null) {
                    guiName = "null";
                }
            }
        } else {
            //Just merge all data
            if (data.keyExists("guiName")) {
                // Falls back to the "null" sentinel if the read gives null, which keeps the field
                // non-null.
                guiName = data.getString("guiName");
                if (guiName == null) {
                    guiName = "null";
                }
            }
        }
    }

    /**
     * Builds a new TradeGUI from the legacy lists and links this trait to it. The shop name is
     * "converted-" plus the NPC's lowercased full name passed through Utils.replaceCharacters.
     * Items are placed only on page 0. The shop is saved before the counts are logged.
     */
    @SuppressWarnings("unchecked")
    private void convertFromOldVersion(DataKey data) {
        //Log status
        plugin.getLogger().info("Converting NPC " + npc.getFullName() + " (" + npc.getUniqueId() +
                ") to dtlTraders 5.0.0 and above!");
        //Our new guiName for the new trade menu
        String guiName = "converted-" + Utils.replaceCharacters(npc.getFullName().toLowerCase(), 'a', 'z',
                "");
        //Gui name already exists, count up until a free name is found
        if (plugin.getGuiListService().getGUI(guiName) != null) {
            int n;
            // Counts up to the first free suffix. If "converted-bob" and "converted-bob-1" both
            // exist, n stops at 2 and the name becomes "converted-bob-2".
            for (n = 1; plugin.getGuiListService().getGUI(guiName + "-" + n) != null; n++) ;
            guiName = guiName + "-" + n;
        }
        //Finally we've got our available guiName, attach it to the new GUI
        this.guiName = guiName;
        //Create a new TradeGUI for this NPC
        final TradeGUI gui = TradeGUI.createNew(plugin);
        //Exclusively convert to the first page (since old versions didn't support multiple pages)
        TradeGUIPage page = gui.getPage(0);
        //Load buy and sell items
        int buyItemsConverted = convert((List) data.getRaw("sell"), page, true, guiName);
        // The legacy "sell" list fills the page's buy-mode items (buyMode true) and the legacy
        // "buy" list fills the other side, which matches how the counters are named.
        int sellItemsConverted = convert((List) data.getRaw("buy"), page, false, guiName);
        //Now save the GUI
        plugin.getGuiListService().saveGUI(guiName, gui);
        //Log progress
        plugin.getLogger().info("Converted NPC to dtlTraders v5.0.0 and above. Amount of buy items converted: " +
                buyItemsConverted + ", amount of sell items converted: " + sellItemsConverted);
    }

    /**
     * Walks one legacy list and returns how many entries became items. A string entry is a
     * complete item definition. A map entry pairs an item key with its lore lines, and each key is
     * rewritten into a single space-separated item string before parsing. Map keys with neither
     * ".lore" nor "n:" are skipped and not counted.
     */
    private int convert(List<Object> objects, TradeGUIPage page, boolean buyMode, String guiName) {
        int converted = 0;
        for (Object o : objects) {
            // For a plain string, the unbreakable flag is read from the text, but ".unbreakable"
            // stays in the string and later reaches the parser as an attribute.
            if (o instanceof String) {
                if (convertAndAddItem((String) o, page, buyMode, guiName,
                        ((String) o).contains(".unbreakable"))) {
                    converted++;
                }
            } else {
                LinkedHashMap<String, List<String>> loreByItem = (LinkedHashMap<String, List<String>>) o;
                for (String s : loreByItem.keySet()) {
                    List<String> loreLines = loreByItem.get(s);
                    boolean unbreakable = false;
                    if (s.contains(".unbreakable")) {
                        unbreakable = true;
                        // The marker becomes a space, so a key ending in ".lore.unbreakable" ends
                        // in ".lore " afterwards. That is why the next check accepts both endings.
                        s = s.replace(".unbreakable", " ");
                    }
                    if (s.endsWith(".lore") || s.endsWith(".lore ")) {
                        String newS = s;
                        StringBuilder sb = new StringBuilder();
                        if (s.contains("n:")) {
                            // Replaces spaces in the name with '_' so the name survives the split
                            // on spaces. The replaced range ends one character before ".lore", so
                            // "stone n:My Stone .lore" becomes "stone n:My_Stone_ .lore".
                            newS = newS.replace(s.substring(s.indexOf("n:"), s.indexOf(".lore") - 1),
                                    s.substring(s.indexOf("n:"), s.indexOf(".lore")).replace(" ", "_")) + " ";
                            // Removes the space appended on the line above, leaving newS as the
                            // replace produced it.
                            newS = newS.substring(0, newS.length() - 1);
                        }
                        // Builds "key:line1/line2/" with spaces turned into '_' and ':' into ','.
                        // convertAndAddItem splits the item on spaces and the lore on ':' and '/'.
                        // Lore ["Sharp blade"] gives ":Sharp_blade/".
                        sb.append(newS.trim()).append(":");
                        for (String lr : loreLines) {
                            if (lr.contains(" ")) {
                                lr = lr.replace(" ", "_");
                            }
                            if (lr.contains(":")) {
                                lr = lr.replace(":", ",");
                            }
                            sb.append(lr);
                            sb.append("/");
                        }
                        // newS.trim() ends in ".lore" and ':' follows directly, so the lore
                        // arrives as one ".lore:..." token, which the parser's lore branch
                        // handles.
                        if (convertAndAddItem(sb.toString(), page, buyMode, guiName, unbreakable)) {
                            converted++;
                        }
                    } else if (s.contains("n:")) {
                        // The replaced range runs from "n:" to the second-to-last character and a
                        // space is appended, so "stone n:My Stone" becomes "stone n:My_Stone ".
                        s = s.replace(s.substring(s.indexOf("n:"), s.length() - 1),
                                s.substring(s.indexOf("n:"), s.length() - 1).replace(" ", "_")) + " ";
                        if (convertAndAddItem(s, page, buyMode, guiName, unbreakable)) {
                            converted++;
                        }
                    }
                }
            }
        }
        return converted;
    }

    /**
     * Parses "material[:durability] attr attr ..." into an item placed on the page. A bad material
     * or durability throws to the outer catch, which logs the item and returns false. A bad
     * attribute is logged and skipped, and the item is still built. The defaults are price 10.0,
     * amount 1, slot 0, with no lore, name or enchantments.
     */
    private boolean convertAndAddItem(String itemStr, TradeGUIPage page, boolean buyMode, String guiName,
                                      boolean unbreakable) {
        try {
            final String[] parts = itemStr.split(" ");
            String itemName = parts[0];
            short durability = 0;
            if (itemName.contains(":")) {
                String[] itemParts = itemName.split(":");
                itemName = itemParts[0];
                durability = Short.parseShort(itemParts[1]);
            }
            Material mat = Material.getMaterial(itemName.toUpperCase());
            if (mat == null) {
                // Sent to the outer catch, so the whole item is dropped and false is returned.
                throw new IllegalStateException("Invalid item name '" + itemName + "' (gui " + guiName + ")");
            }
            double price = 10.0D;
            int amount = 1;
            int slot = 0;
            boolean sp = false;
            List<String> lore = new ArrayList<String>();
            String displayName = " ";
            Map<Enchantment, Integer> enchants = new HashMap<Enchantment, Integer>();
            for (int i = 1; i < parts.length; i++) {
                String attr = parts[i];
                try {
                    if (attr.startsWith("p:")) {
                        price = Double.parseDouble(attr.split(":")[1]);
                        // Each range check puts the default back before throwing, because the bad
                        // value is already assigned and would otherwise outlive the inner catch.
                        if (price < 0D) {
                            price = 10.0D;
                            throw new IllegalStateException("Negative price!");
                        }
                    } else if (attr.startsWith("a:")) {
                        amount = Integer.parseInt(attr.split(":")[1]);
                        // The amount must lie between 1 and the material's maximum stack size; for
                        // a material that stacks to 64, "a:65" falls back to 1.
                        if (amount < 1 || amount > mat.getMaxStackSize()) {
                            amount = 1;
                            throw new IllegalStateException("Out of bounds item amount!");
                        }
                    } else if (attr.startsWith("s:")) {
                        slot = Integer.parseInt(attr.split(":")[1]);
                        // The slot must be a valid index into the page, from 0 to getSize() - 1.
                        if (slot < 0 || slot >= page.getSize()) {
                            slot = 0;
                            throw new IllegalStateException("Out of bounds slot!");
                        }
                    } else if (attr.startsWith("e:")) {
                        // Written as name[/level] with a default level of 1. For example,
                        // "e:durability/3" resolves DURABILITY at level 3, and the enchantment is
                        // later added with the level restriction ignored.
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
                        enchants.put(ench, level);
                    } else if (attr.equals(".sp")) {
                        sp = true;
                    } else if (attr.startsWith(".lore")) {
                        // Takes only the text up to the next ':', which is why the map conversion
                        // changed ':' in lore to ','. Each '/'-separated line turns '_' into
                        // spaces, ',' back into ':' and '^' into '&' before the '&' colour codes
                        // are translated.
                        String[] newLore = attr.split(":")[1].split("/");
                        for (String s : newLore) {
                            lore.add(ChatColor.translateAlternateColorCodes('&',
                                    s.replace("_", " ").replace(",", ":").replace("^", "&")));
                        }
                    } else if (attr.startsWith("n:")) {
                        // Underscores become spaces again. The " " default at displayName acts as
                        // the marker for "no name".
                        String newName = attr.split(":")[1].replace("_", " ");
                        displayName = ChatColor.translateAlternateColorCodes('&', newName);
                    } else {
                        plugin.getLogger().warning("Ignoring item attribute '" + attr + "' of item: " + itemStr + " (gui " +
                                guiName + ")");
                    }
                } catch (Exception e) {
                    plugin.getLogger().warning("Could not convert attribute '" + attr + "' of item: " + itemStr +
                            " (gui " + guiName + ")");
                    plugin.getLogger().warning(e.toString());
                }
            }
            if (!sp) {
                // Without ".sp", the price is taken per item and multiplied by the amount, so "p:2
                // a:16" costs 32.0. With ".sp" it stays 2.0. This runs after the loop, so the
                // order of the attributes does not matter.
                price *= amount;
            }
            ItemStack is = new ItemStack(mat, amount, durability);
            ItemMeta im = is.getItemMeta();
            for (Enchantment ench : enchants.keySet()) {
                int lvl = enchants.get(ench);
                im.addEnchant(ench, lvl, true);
            }
            if (!lore.isEmpty()) {
                im.setLore(lore);
            }
            if (unbreakable) {
                im.setUnbreakable(true);
            }
            // A single space means no "n:" attribute was given, and the item keeps its default
            // name.
            if (!displayName.equals(" ")) {
                im.setDisplayName(displayName);
            }
            is.setItemMeta(im);
            //Create and insert the item into the page
            final TradableGUIItem guiItem = TradableGUIItem.createNew(plugin, page, is);
            // The price set here is the total worked out above, not a per-item price.
            guiItem.setTradePrice(price);
            // A later item with the same slot replaces an earlier one.
            page.getItems(buyMode)[slot] = guiItem;
            return true;
        } catch (Exception e) {
            plugin.getLogger().warning("Could not convert item from old dtlTraders version! Please add this manually: " +
                    itemStr + " (gui " + guiName + ")");
            plugin.getLogger().warning(e.toString());
            return false;
        }
    }

	/**
	 * Four-argument form of the same parser with the same item and range rules. Here enchantments
	 * use the "se:" prefix, while ".lore", "n:" and "e:" reach the ignored-attribute warning, so
	 * the item never gets lore, a display name or the unbreakable flag.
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
						
						if (price < 0) {
							price = 10;
							throw new IllegalStateException("Negative price!");
						}
					} else if (attr.startsWith("a:")) {
						amount = Integer.parseInt(attr.split(":")[1]);
						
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
				price *= amount;
			
			// Create the itemstack
			ItemStack is = new ItemStack(mat, amount, durability);
			
			// Add enchantments
			ItemMeta im = is.getItemMeta();
			
			for (Enchantment ench : enchants.keySet()) {
				int lvl = enchants.get(ench);
				im.addEnchant(ench, lvl, true);
			}
			
			is.setItemMeta(im);
			
			// Create a TradableGUIItem
			TradableGUIItem guiItem = TradableGUIItem.createNew(plugin, page, is);
			guiItem.setTradePrice(price);
			
			// Add GUI item
			page.getItems(buyMode)[slot] = guiItem;
			
			// A failure at any point before this leads to the catch and to the false below.
			return true;
		} catch (Exception e) {
			plugin.getLogger().warning("Could not convert item from old dtlTraders version! Please add this manually: " + s + " (gui " + guiName + ")");
			plugin.getLogger().warning(e.toString());
		}
		
		return false;
	}
}
