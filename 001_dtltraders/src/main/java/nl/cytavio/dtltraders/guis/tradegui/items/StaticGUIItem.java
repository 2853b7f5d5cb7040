package nl.cytavio.dtltraders.guis.tradegui.items;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.guis.ClickMethod;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUISession;
import nl.cytavio.dtltraders.utils.Utils;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A decorative item with no click action; its display name lives in the item meta rather than a
 * separate field.
 */
public class StaticGUIItem extends AGUIItem {

    private ItemStack item;
    
    public StaticGUIItem(int id, ItemStack item) {
        super(id);
        this.item = item;
    }
    
    @Override
    public ItemStack getDisplayItem(TradeGUISession session) {
        // Returns a copy so changes to the shown item cannot alter the stored one.
        return item.clone();
    }

    @Override
    public void onClick(TradeGUISession session, int slot, ClickMethod clickMethod) {}
    
    @Override
    public ItemStack getMainItem() {
        return item.clone();
    }

    @Override
    public void setMainItem(ItemStack item) {
        this.item = item;
    }

    @Override
    public String getDisplayName() {
        // An item without a custom name reports an empty string rather than null.
        if(item.getItemMeta().hasDisplayName()) {
            return item.getItemMeta().getDisplayName();
        }
        return "";
    }

    @Override
    public void setDisplayName(String displayName) {
        ItemMeta im = item.getItemMeta();
        // The name is written straight into the stored item's meta, so it is saved with the item
        // in toConfig.
        im.setDisplayName(displayName);
        item.setItemMeta(im);
    }

    @Override
    public String getDescription() {
        return "Static item";
    }

    @Override
    public void toConfig(ConfigurationSection conf) {
        conf.set("id", id);
        conf.set("type", "static");
        conf.set("item", item);
    }

    public static StaticGUIItem fromConfig_static(ConfigurationSection conf) {
        int id = conf.getInt("id");
        
        ItemStack item;
        if(conf.isItemStack("item")) {
            item = conf.getItemStack("item");
        }
        else {
            item = Utils.itemstackFromConfig(conf.getConfigurationSection("item"));
        }
        return new StaticGUIItem(id, item);
    }

    public static StaticGUIItem createNew(Main plugin, ItemStack item) {
        return new StaticGUIItem(generateNextItemID(plugin), item);
    }
}
