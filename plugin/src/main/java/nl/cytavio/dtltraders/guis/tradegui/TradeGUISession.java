package nl.cytavio.dtltraders.guis.tradegui;

import nl.cytavio.dtltraders.guis.AGUI;
import nl.cytavio.dtltraders.guis.GUISession;

import org.bukkit.entity.Player;

/**
 * buy starts true, so a shop opens in buy mode; isEditing marks editor renders.
 * shopMode ("buy", "sell" or "trade") is set through setShopMode, which keeps buy in step.
 */
public class TradeGUISession extends GUISession {

	public boolean buy = true;
	public String shopMode = "buy";
	public boolean isEditing = false;

	public TradeGUISession(Player player, AGUI gui, int pageIndex) {
		super(player, gui, pageIndex);
	}

	public void setShopMode(String shopMode) {
		this.shopMode = shopMode;
		buy = shopMode.equals("buy");
	}

}
