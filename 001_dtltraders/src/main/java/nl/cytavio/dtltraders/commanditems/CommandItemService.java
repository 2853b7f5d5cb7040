package nl.cytavio.dtltraders.commanditems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.guis.tradegui.items.CommandsGUIItem;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CommandItemService implements Listener {

	// Color code prefix that marks a lore line as carrying a command item ID
	private static final String ID_PREFIX = ChatColor.RED.toString() + ChatColor.GREEN.toString() + ChatColor.BLUE.toString() + ChatColor.DARK_GRAY.toString();

	private final Main plugin;
	
	/**
	 * Keyed by item ID. Registering an item with an existing ID replaces the earlier item.
	 */
	private Map<Integer, CommandsGUIItem> commandItems = new HashMap<Integer, CommandsGUIItem>();
	
	public CommandItemService(Main plugin) {
		this.plugin = plugin;
		
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}
	
	@EventHandler
	public void onPlayerInteractEvent(PlayerInteractEvent e) {
		// The event can fire once per hand, so handling only the main hand keeps one click from
		// running commands twice.
		if (e.getHand() != EquipmentSlot.HAND)
			return;
		
		int id = getItemID(e.getItem());
		// A negative ID counts as "no ID". This includes a negative number read from lore.
		if (id < 0) {
			return;
		}
		
		CommandsGUIItem commandsItem = commandItems.get(id);
		if (commandsItem == null) {
			e.getPlayer().sendMessage(plugin.getMessage("no-commands-found"));
			return;
		}
		
		// Remove an item from the item stack the player used to click
		e.getItem().setAmount(e.getItem().getAmount() - 1);
		
		// Execute all commands
		for (CommandsGUIItem.ItemCommand cmd : commandsItem.getCommands()) {
			cmd.execute(e.getPlayer());
		}
	}
	
	/**
	 * Works on a copy, so the caller's stack is unchanged. Existing lore moves down one line.
	 */
	public ItemStack addIDToItem(ItemStack is, int itemId) {
		is = is.clone(); // So the reference doesn't get saved
		
		ItemMeta im = is.getItemMeta();
		List<String> newLore = new ArrayList<String>();
		
		if (im.hasLore()) newLore.addAll(im.getLore());
		
		// The ID line goes first, where getItemID looks for it
		newLore.add(0, ID_PREFIX + String.valueOf(itemId));
		
		im.setLore(newLore);
		is.setItemMeta(im);
		
		return is;
	}
	
	public void registerCommandsItem(CommandsGUIItem item) {
		commandItems.put(item.getID(), item);
	}
	
	/**
	 * Returns -1 when there is no lore, no prefix, nothing after the prefix, or a non-numeric
	 * rest.
	 */
	public int getItemID(ItemStack is) {
		if (is == null || !is.hasItemMeta() || !is.getItemMeta().hasLore())
			return -1;
		
		List<String> lore = is.getItemMeta().getLore();
		if (lore.size() < 1)
			return -1;
		
		String firstLore = lore.get(0);
		if (firstLore.length() > ID_PREFIX.length() && firstLore.startsWith(ID_PREFIX)) {
			// First lore starts with a PREFIX
			// Check if there is a number present as well
			String idStr = firstLore.substring(ID_PREFIX.length());
			try {
				return Integer.parseInt(idStr);
			} catch (NumberFormatException e) {
				// Fail silently
				return -1;
			}
		}
		
		return -1;
	}
	
}
