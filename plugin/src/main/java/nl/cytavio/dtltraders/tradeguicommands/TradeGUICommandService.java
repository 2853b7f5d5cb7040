package nl.cytavio.dtltraders.tradeguicommands;

/**
 * Opening a shop through its own command is a premium feature (TradeGUI.setShopCommand refuses),
 * so this service is empty and never created. It only exists so Main compiles.
 */
public class TradeGUICommandService {
}
