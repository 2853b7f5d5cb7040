package nl.cytavio.dtltraders.guis;

/**
 * How a GUI slot was clicked. SHIFT_CLICK is a shift click of either button.
 */
public enum ClickMethod {
    /**
     * Middle clicks and number-key presses also arrive as LEFT, since GuiService maps anything not
     * shift or right to it.
     */
    LEFT, RIGHT, SHIFT_CLICK
}
