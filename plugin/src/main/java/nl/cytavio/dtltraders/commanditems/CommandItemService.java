/*
 * Turns items into one-use command items by hiding a numeric id in the first lore line and running
 * the registered commands when a player uses the item. addIDToItem writes the id, getItemID reads
 * it back, and registerCommandsItem fills the id-to-item map that the interact listener consults.
 * The constructor registers the listener itself, so building the service is enough to make it
 * active.
 */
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
    
    /**
     * A run of four colour codes with no visible text, so the id digits that follow show as a
     * small lore line. Example: id 12 gives prefix + "12", which getItemID turns back into 12.
     */
    private static final String ID_PREFIX = ChatColor.RED.toString() + ChatColor.GREEN.toString() + ChatColor.BLUE.toString() + ChatColor.DARK_GRAY.toString();
    
    private final Main plugin;
    /**
     * Keyed by CommandsGUIItem.getID(); registering a second item with the same id replaces the
     * first.
     */
    private Map<Integer, CommandsGUIItem> commandItems = new HashMap<>();
    
    public CommandItemService(Main plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }
    
    @EventHandler
    public void onPlayerInteractEvent(PlayerInteractEvent e) {
        try {
            if(e.getHand() != EquipmentSlot.HAND) return; //Only handle the main hand
        }catch(NoSuchMethodError e1) { } //Servers without getHand()
        int id = getItemID(e.getItem());
        // Covers every miss in getItemID and any negative id, so only ids of 0 or more can fire
        // commands.
        if(id < 0) return;
        CommandsGUIItem commandsItem = commandItems.get(id);
        if(commandsItem == null) {
            e.getPlayer().sendMessage(plugin.getMessage("no-commands-found"));
            return;
        }
        // One item is used up before any command runs.
        e.getItem().setAmount(e.getItem().getAmount() - 1);
        for(CommandsGUIItem.ItemCommand cmd : commandsItem.getCommands()) {
            cmd.execute(e.getPlayer());
        }
    }
    
    public ItemStack addIDToItem(ItemStack is, int itemId) {
        is = is.clone();
        ItemMeta im = is.getItemMeta();
        List<String> newLore = new ArrayList<>();
        newLore.add(ID_PREFIX + String.valueOf(itemId));
        if(im.hasLore())
            newLore.addAll(im.getLore());
        im.setLore(newLore);
        is.setItemMeta(im);
        return is;
    }
    
    public void registerCommandsItem(CommandsGUIItem item) {
        commandItems.put(item.getID(), item);
    }
    
    public int getItemID(ItemStack is) {
        if(is == null) return -1;
        if(!is.hasItemMeta()) return -1;
        if(!is.getItemMeta().hasLore()) return -1;
        List<String> lore = is.getItemMeta().getLore();
        if(lore.size() < 1) return -1;
        final String firstLore = lore.get(0);
        // Needs at least one character after the prefix, so a bare prefix counts as no id.
        if(firstLore.length() <= ID_PREFIX.length()) return -1;
        if(!firstLore.startsWith(ID_PREFIX)) return -1;
        final String idStr = firstLore.substring(ID_PREFIX.length());
        try {
            return Integer.parseInt(idStr);
        }catch(NumberFormatException e) { }
        return -1;
    }
    
}
