/*
 * Holds, unchanged after construction, the player, GUI and page index of one open view;
 * AGUI.generateSession creates it, and GuiService keeps it per player until the view closes.
 */
package nl.cytavio.dtltraders.guis;

import org.bukkit.entity.Player;

/**
 * One player viewing one page of a GUI.
 */
public class GUISession {

    private final Player player;
    private final AGUI gui;
    private final int pageIndex;

    public GUISession(Player player, AGUI gui, int pageIndex) {
        this.player = player;
        this.gui = gui;
        this.pageIndex = pageIndex;
    }

    public Player getPlayer() {
        return player;
    }

    public AGUI getGUI() {
        return gui;
    }

    public int getPageIndex() {
        return pageIndex;
    }

}
