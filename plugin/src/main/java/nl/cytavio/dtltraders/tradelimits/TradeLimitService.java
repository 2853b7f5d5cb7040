package nl.cytavio.dtltraders.tradelimits;

import java.util.HashMap;
import java.util.Map;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.guis.tradegui.items.AGUIItem;
import nl.cytavio.dtltraders.guis.tradegui.items.CommandsGUIItem;
import nl.cytavio.dtltraders.guis.tradegui.items.TradableGUIItem;
import nl.cytavio.dtltraders.guis.tradegui.items.TradeItem;

import org.bukkit.entity.Player;

/**
 * Per-player trade counts per item ID, kept in data.yml under
 * "trade-limits.(player uuid).(item id)". Counts of items registered with a reset time go back to
 * 0 once that time has passed since the first counted trade of the period.
 */
public class TradeLimitService {

    private final Main plugin;
    private final Map<Integer, Integer> resetSeconds = new HashMap<>();

    public TradeLimitService(Main plugin) {
        this.plugin = plugin;
    }

    public PlayerTradeLimits getLimits(Player p) {
        // Each call gives a new view that holds only the UUID. The counts live in the data file,
        // so a view never goes stale.
        return new PlayerTradeLimits(plugin, this, p.getUniqueId());
    }

    public void registerLimitResetItem(AGUIItem item) {
        // Items of any other type are still registered, with 0 seconds.
        int seconds = 0;
        if (item instanceof TradableGUIItem) {
            seconds = ((TradableGUIItem) item).getLimitResetSeconds();
        } else if (item instanceof CommandsGUIItem) {
            seconds = ((CommandsGUIItem) item).getLimitResetSeconds();
        } else if (item instanceof TradeItem) {
            seconds = ((TradeItem) item).getLimitResetSeconds();
        }
        // Entries are keyed by ID only, so a later item with the same ID replaces the earlier
        // entry.
        resetSeconds.put(item.getID(), seconds);
    }

    public void unregisterLimitResetItem(AGUIItem item) {
        // After this the item's counts are kept without reset.
        resetSeconds.remove(item.getID());
    }

    /**
     * The reset time of an item, or null when it keeps its counts for good.
     */
    Integer getResetSeconds(int itemId) {
        return resetSeconds.get(itemId);
    }

}
