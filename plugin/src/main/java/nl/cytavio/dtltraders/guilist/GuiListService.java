package nl.cytavio.dtltraders.guilist;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.guis.AGUI;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUI;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The shops by name, each kept in its own file guis/(name).yml in the data folder.
 */
public class GuiListService {

    private final Main plugin;
    private final File folder;
    /**
     * A TreeMap keeps the shop names sorted. The lookups are case-sensitive.
     */
    private final Map<String, AGUI> guis = new TreeMap<>();

    public GuiListService(Main plugin) {
        this.plugin = plugin;
        this.folder = new File(plugin.getDataFolder(), "guis");
        reloadGUIs();
    }

    /**
     * Loads every shop file again. TradeGUI is the only GUI type.
     */
    public void reloadGUIs() {
        // Cleared first, so shops whose files were removed from disk disappear.
        guis.clear();
        File[] files = folder.listFiles();
        // listFiles gives null when the folder does not exist yet, which means no shops.
        if (files == null) return;
        for (File file : files) {
            String fileName = file.getName();
            if (fileName.endsWith(".yml")) {
                // For example, "market.yml" gives the shop name "market".
                String name = fileName.substring(0, fileName.length() - ".yml".length());
                guis.put(name, TradeGUI.fromConfig(plugin, YamlConfiguration.loadConfiguration(file)));
            }
        }
    }

    /**
     * Returns null when no shop has that name.
     */
    public AGUI getGUI(String name) {
        return guis.get(name);
    }

    public Collection<AGUI> getGUIs() {
        // A live view of the map's values, so later saves and deletes show up in it.
        return guis.values();
    }

    /**
     * The shops in name order.
     */
    public Map<String, AGUI> getGUIsWithNames() {
        // The map itself, not a copy, in case-sensitive name order.
        return guis;
    }

    /**
     * Stores the shop under the name and writes its file. A null GUI deletes the shop and its file.
     */
    public void saveGUI(String name, AGUI gui) {
        // The name is used unchanged as the file name.
        File file = new File(folder, name + ".yml");
        if (gui == null) {
            guis.remove(name);
            file.delete();
            return;
        }

        guis.put(name, gui);
        YamlConfiguration conf = new YamlConfiguration();
        ((TradeGUI) gui).toConfig(conf);
        // Creates the folder on first save, since reloadGUIs may have found none.
        folder.mkdirs();
        try {
            conf.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save GUI " + name + ": " + e);
        }
    }

    /**
     * Saves the shop under the name it is stored by.
     */
    public void saveGUI(AGUI gui) {
        // Matched by identity, not equals. A GUI held under no name is not saved, and for one held
        // under several names the last in name order is used.
        String name = null;
        for (Map.Entry<String, AGUI> entry : guis.entrySet()) {
            if (entry.getValue() == gui) {
                name = entry.getKey();
            }
        }
        if (name != null) {
            saveGUI(name, gui);
        }
    }

}
