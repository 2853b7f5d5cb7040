package nl.cytavio.dtltraders.citizens;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.trait.TraitInfo;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.adminguis.ShopEditService;
import nl.cytavio.dtltraders.guis.AGUI;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUI;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Hooks into Citizens: registers the trader trait and lets admins link an NPC to a shop
 */
public class CitizensHook {

    /**
     * Static so TraderTrait's no-argument constructor, which Citizens calls, can reach the plugin
     * and this hook.
     */
    protected static Main pluginInstance;
    protected static CitizensHook hookInstance;
    private final Main plugin;

    /**
     * Constructs a new CitizensHook for this specific Trader plugin
     *
     * @param plugin Trader instance
     */
    public CitizensHook(Main plugin) {
        pluginInstance = plugin;
        this.plugin = plugin;
        hookInstance = this;
        // Registered last, after both statics are set, so any trait Citizens creates from here on
        // sees them.
        CitizensAPI.getTraitFactory().registerTrait(TraitInfo.create(TraderTrait.class));
    }

    /**
     * Only TradeGUI shops are offered; the trait keeps just the chosen name.
     */
    public void openGUISelectGUI(Player p, TraderTrait trait) {
        plugin.getShopEditService().selectShop(p, new ShopEditService.GUICallback() {
            @Override
            public void callback(String guiName, AGUI gui) {
                p.sendMessage(ChatColor.GREEN + "Associating this NPC with gui " + ChatColor.GOLD + guiName + ChatColor.GREEN + "!");
                trait.setGUIName(guiName);
            }
        }, TradeGUI.class);
    }

}
