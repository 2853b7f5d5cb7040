package nl.cytavio.dtltraders.dataservice;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.config.Config;

/**
 * data.yml: the next item ID and, under "trade-limits", the trade limit counts (see
 * TradeLimitService), all saved and reloaded together.
 */
public class DataService extends Config {

    /**
     * No initializer on purpose: Config's constructor calls reload(), which sets it before this
     * class's field initializers would run.
     */
    public int nextItemID;

    public DataService(Main plugin) {
        super(plugin, "data.yml");
    }

    /**
     * data.yml has no default in the jar, a missing file starts empty.
     */
    @Override
    public void saveDefault() {
    }

    @Override
    public void reload() {
        super.reload();
        // getInt gives 0 when the key is absent, so a new data.yml starts item IDs at 0.
        nextItemID = get().getInt("next-item-id");
    }

    @Override
    public void save() {
        get().set("next-item-id", nextItemID);
        super.save();
    }

    public void onDisable() {
        // Saves the trade-limit counts along with the next item ID, since both live in this file.
        save();
    }

}
