package nl.cytavio.dtltraders.guis.tradegui.items;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.guis.ClickMethod;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUIPage;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUISession;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public abstract class AGUIItem {
    
    /**
     * List with all available GUIItem types in the file
     */
    public static final List<String> TYPES = Collections.unmodifiableList(Arrays.asList("static"));
    
    /**
     * The ID of this item
     */
    protected final int id;
    
    public AGUIItem(int id) {
        this.id = id;
    }
    
    /**
     * The subclasses keep showDescription themselves
     */
    public AGUIItem(int id, boolean showDescription) {
        this(id);
    }
    
    /**
     * Gets the ID of this item
     */
    public int getID() {
        return id;
    }
    
    /**
     * Gets the display item, used when opening inventory
     */
    public abstract ItemStack getDisplayItem(TradeGUISession session);
    
    /**
     * Called when GUI item is clicked
     * @param slot The slot that is clicked
     */
    public abstract void onClick(TradeGUISession session, int slot, ClickMethod clickMethod);
    
    /**
     * Writes the information of this item to given ConfigurationSection
     */
    public abstract void toConfig(ConfigurationSection conf);
    
    /**
     * Gets the item that is used in file/editing
     */
    public abstract ItemStack getMainItem();
    
    /**
     * Sets the item that is used in file/editing
     */
    public abstract void setMainItem(ItemStack item);
    
    /**
     * Gets the display name
     */
    public abstract String getDisplayName();
    
    /**
     * Sets the display name
     */
    public abstract void setDisplayName(String displayName);
    
    /**
     * Gets the description
     */
    public abstract String getDescription();
    
    /**
     * Gets the description lines shown in the item's lore
     */
    public abstract List<String> getItemDescription();
    
    /**
     * Whether the description lines are shown
     */
    public abstract boolean isShowDescription();
    
    public abstract void setShowDescription(boolean showDescription);
    
    /**
     * Creates a GUI item from config
     */
    public static AGUIItem fromConfig(Main plugin, TradeGUIPage parent, ConfigurationSection conf) {
        // The type is lower-cased before matching, so "Static" and "STATIC" both select the static
        // item; a missing type key fails here before the id check.
        String type = conf.getString("type").toLowerCase();
        // Items without an id are skipped rather than given a generated one, because the id keys
        // trade limits and command tokens and must stay stable across reloads.
        if(!conf.contains("id")) {
            plugin.getLogger().warning("No UNIQUE id provided for item! Please manually add one in the config.");
            return null;
        }
        
        // Only "static", "tradable" and "trade" are built here; any other type yields null, which
        // callers must handle. "commands" gives null too: command items are premium.
        if(type.equals("static")) {
            return StaticGUIItem.fromConfig(conf);
        }
        else if(type.equals("tradable")) {
            return TradableGUIItem.fromConfig(plugin, parent, conf);
        }
        else if(type.equals("trade")) {
            return TradeItem.fromConfig(plugin, parent, conf);
        }
        else {
            return null;
        }
    }
    
    /**
     * Generates the next item ID
     */
    protected static int generateNextItemID(Main plugin) {
        // The counter is advanced and saved before the id is handed out, so an id is never reused
        // even if the new item is later discarded.
        int id = plugin.getDataService().nextItemID++;
        plugin.getDataService().save();
        return id;
    }
}
