/*
 * Represents a shop GUI item that is never traded: it is built from a config section or from a
 * held item, drawn with its configured description above its own lore, and ignores clicks. Its
 * state is the wrapped ItemStack, an optional description list and a flag that decides whether
 * that list is drawn. toConfig writes the same keys that fromConfig reads, with the type set to
 * static.
 */
package nl.cytavio.dtltraders.guis.tradegui.items;

import java.util.ArrayList;
import java.util.List;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.guis.ClickMethod;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUISession;
import nl.cytavio.dtltraders.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StaticGUIItem extends AGUIItem {
    
    private ItemStack item;
    /**
     * May be null for items made by createNew or by the two-argument constructor. getDisplayItem,
     * getItemDescription and toConfig each handle null.
     */
    private List<String> description;
    private boolean showDescription;
    
    /**
     * The showDescription flag goes to the base class and is also kept in this class's own field,
     * which the setter below updates.
     */
    public StaticGUIItem(int id, ItemStack item, List<String> description, boolean showDescription) {
        super(id, showDescription);
        this.item = item;
        this.description = description;
        this.showDescription = showDescription;
    }
    
    public static StaticGUIItem fromConfig(ConfigurationSection conf) {
        int id = conf.getInt("id");
        ItemStack item;
        // The item is stored either as a serialized ItemStack or as a plain section that
        // Utils.itemstackFromConfig builds. The serialized form is checked first.
        if (conf.isItemStack("item")) {
            item = conf.getItemStack("item");
        } else {
            item = Utils.itemstackFromConfig(conf.getConfigurationSection("item"));
        }
        
        // A missing description key gives an empty list rather than null, so a loaded item always
        // has a list.
        List<String> description = new ArrayList<>();
        if (conf.contains("description")) {
            for (String s : conf.getStringList("description")) {
                description.add(s);
            }
        }
        // getBoolean returns false when show-description is absent.
        boolean showDescription = conf.getBoolean("show-description");
        
        return new StaticGUIItem(id, item, description, showDescription);
    }
    
    public static StaticGUIItem createNew(Main plugin, ItemStack item) {
        if (item != null) {
            ItemMeta im = item.getItemMeta();
            // Only the first lore line is checked. When its color-stripped text contains Buy price
            // or Sell reward, it is dropped and the rest of the lore stays as it was.
            if (im.hasLore()) {
                List<String> lore = im.getLore();
                if (ChatColor.stripColor(lore.get(0)).contains("Buy price") || ChatColor.stripColor(lore.get(0)).contains("Sell reward"))
                    lore.remove(0);
                im.setLore(lore);
            }
            item.setItemMeta(im);
        }
        // A new item starts with no description and showDescription set to true. Its id is the
        // next one from AGUIItem.generateNextItemID.
        return new StaticGUIItem(AGUIItem.generateNextItemID(plugin), item, null, true);
    }
    
    @Override
    public ItemStack getDisplayItem(TradeGUISession session) {
        // Drawing works on a clone, so the stored item's lore is never changed. Description lines
        // come first with & color codes translated, and the item's own lore follows. For example,
        // description [&aHello] on an item with lore [Old] draws as [§aHello, Old].
        ItemStack is = item.clone();
        ItemMeta im = is.getItemMeta();
        List<String> newLore = new ArrayList<>();
        if (description != null && !description.isEmpty() && showDescription) {
            for (String s : description) {
                newLore.add(ChatColor.translateAlternateColorCodes('&', s));
            }
        }
        if (im.hasLore()) {
            for (String l : im.getLore()) {
                newLore.add(l);
            }
        }
        im.setLore(newLore);
        is.setItemMeta(im);
        return is;
    }
    
    @Override
    public void onClick(TradeGUISession session, int slot, ClickMethod clickMethod) { }
    
    @Override
    public ItemStack getMainItem() {
        return item.clone();
    }
    
    @Override
    public void setMainItem(ItemStack item) {
        // Applies the same removal of a leading price line as createNew before the item is stored.
        // A null item is stored as it is.
        if (item != null) {
            ItemMeta im = item.getItemMeta();
            if (im.hasLore()) {
                List<String> lore = im.getLore();
                if (ChatColor.stripColor(lore.get(0)).contains("Buy price") || ChatColor.stripColor(lore.get(0)).contains("Sell reward"))
                    lore.remove(0);
                im.setLore(lore);
            }
            item.setItemMeta(im);
        }
        this.item = item;
    }
    
    @Override
    public String getDisplayName() {
        if (item.getItemMeta().hasDisplayName())
            return item.getItemMeta().getDisplayName();
        return "";
    }
    
    @Override
    public void setDisplayName(String displayName) {
        ItemMeta im = item.getItemMeta();
        im.setDisplayName(displayName);
        item.setItemMeta(im);
    }
    
    @Override
    public String getDescription() {
        return "Static item";
    }
    
    public void setDescription(List<String> description) {
        this.description = description;
    }
    
    @Override
    public List<String> getItemDescription() {
        if (description == null)
            return new ArrayList<>();
        return description;
    }
    
    @Override
    public boolean isShowDescription() {
        return showDescription;
    }
    
    @Override
    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
    }
    
    @Override
    public void toConfig(ConfigurationSection conf) {
        // Writes the keys that fromConfig reads. The description is left out when null, and
        // fromConfig turns a missing description into an empty list.
        conf.set("id", this.id);
        conf.set("type", "static");
        conf.set("item", item.clone());
        conf.set("show-description", showDescription);
        if (description != null)
            conf.set("description", description);
    }

    /**
     * This constructor leaves description null and showDescription false.
     */
    public StaticGUIItem(int id, ItemStack item) {
        super(id);
        this.item = item;
    }
}
