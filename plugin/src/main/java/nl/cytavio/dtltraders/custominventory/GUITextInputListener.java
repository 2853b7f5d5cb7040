package nl.cytavio.dtltraders.custominventory;

/**
 * Receives the clicks and the close of a text input opened through GUITextInputService.
 */
public interface GUITextInputListener {

    /**
     * Called once when the anvil view closes. No text is passed, so the last text from onClick has
     * to be kept.
     */
    void onClose();

    /**
     * Called for every click in the view with the typed text; anvilSlot 2 is the result slot.
     */
    void onClick(String text, int anvilSlot, boolean clickedInGUI);

}
