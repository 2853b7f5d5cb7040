package nl.cytavio.dtltraders.tradelimits;

import java.util.UUID;

import nl.cytavio.dtltraders.Main;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * One player's trade counts, read from and written to DataService's YAML on every call.
 */
public class PlayerTradeLimits {

    private final Main plugin;
    private final TradeLimitService service;
    private final UUID uuid;

    PlayerTradeLimits(Main plugin, TradeLimitService service, UUID uuid) {
        this.plugin = plugin;
        this.service = service;
        this.uuid = uuid;
    }

    public int getItemTradeAmount(int itemId) {
        // The reset runs before the read, so an expired period reads as 0. A missing amount also
        // reads as 0.
        checkReset(itemId);
        return data().getInt(path(itemId) + ".amount");
    }

    public void addItemTradeAmount(int itemId, int amount) {
        // Resetting first means an expired count is never added onto, and the add below then
        // starts a new period.
        checkReset(itemId);
        String path = path(itemId);
        // The first counted trade starts the period.
        if (!data().contains(path + ".start")) {
            data().set(path + ".start", now());
        }
        data().set(path + ".amount", data().getInt(path + ".amount") + amount);
        plugin.getDataService().save();
    }

    /**
     * Drops the count once the item's reset time has passed since the period started.
     */
    private void checkReset(int itemId) {
        Integer seconds = service.getResetSeconds(itemId);
        String path = path(itemId);
        if (seconds != null && data().contains(path + ".start")
                && now() >= data().getLong(path + ".start") + seconds) {
            // Removing the whole item section also drops "start", so the next counted trade starts
            // a fresh period.
            data().set(path, null);
            plugin.getDataService().save();
        }
    }

    private String path(int itemId) {
        return "trade-limits." + uuid + "." + itemId;
    }

    private FileConfiguration data() {
        return plugin.getDataService().get();
    }

    private static long now() {
        // Whole seconds, the same unit as the registered reset times.
        return System.currentTimeMillis() / 1000;
    }

}
