package nl.cytavio.dtltraders.citizens;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.trait.TraitInfo;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.adminguis.ShopEditService;
import nl.cytavio.dtltraders.guis.AGUI;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * The static fields let TraderTrait's no-argument constructor reach the plugin and hook. The
 * constructor sets them before registerTrait, so traits built after registration see non-null
 * values.
 */
public class CitizensHook implements Listener {

	protected static Main pluginInstance = null;
	protected static CitizensHook hookInstance = null;
	
	private final Main plugin;
	
	public CitizensHook(Main plugin) {
		pluginInstance = plugin;
		this.plugin = plugin;
		hookInstance = this;
		
		CitizensAPI.getTraitFactory().registerTrait(TraitInfo.create(TraderTrait.class));
		
		Bukkit.getPluginManager().registerEvents(this, plugin);
	}
	
	public void openGUISelectGUI(Player p, TraderTrait trait) {
		// The chosen GUI is stored on the trait only when the callback fires. The picker is
		// limited to TradeGUI.
		plugin.getShopEditService().selectShop(p, new ShopEditService.GUICallback() {
			@Override
			public void callback(String guiName, AGUI gui) {
				p.sendMessage(ChatColor.GREEN + "Associating this NPC with gui " + ChatColor.GOLD + guiName + ChatColor.GREEN + "!");
				trait.setGUIName(guiName);
			}
		}, TradeGUI.class);
	}
	
}
