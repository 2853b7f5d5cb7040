package nl.cytavio.dtltraders.guis.tradegui;

import nl.cytavio.dtltraders.guis.AGUI;
import nl.cytavio.dtltraders.guis.GUISession;

import org.bukkit.entity.Player;

/**
 * buy starts true, so a shop opens in buy mode; isEditing marks editor renders.
 */
public class TradeGUISession extends GUISession {

	public boolean buy = true;
	public boolean isEditing = false;

	public TradeGUISession(Player player, AGUI gui, int pageIndex) {
		super(player, gui, pageIndex);
	}

}
