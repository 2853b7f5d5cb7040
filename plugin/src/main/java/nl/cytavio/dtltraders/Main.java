/*
 * Starts the plugin and gives the rest of the code one place to reach its shared objects. onEnable
 * checks the plugin name and the plugin.yml version, then loads config.yml, moves an old data
 * folder aside, loads messages.yml, requires a Vault economy, builds the services and registers
 * the dtltraders command. When a check fails, it logs an error, disables the plugin and returns
 * before the later steps run, so the fields those steps would set stay null. The same object is
 * reachable through getInstance and the getters. Bukkit's config calls are routed to the Config
 * wrapper.
 */
package nl.cytavio.dtltraders;

import java.io.File;

import net.milkbowl.vault.economy.Economy;

import nl.cytavio.dtltraders.adminguis.ShopEditService;
import nl.cytavio.dtltraders.adminguis.TraitEditService;
import nl.cytavio.dtltraders.citizens.CitizensHook;
import nl.cytavio.dtltraders.commanditems.CommandItemService;
import nl.cytavio.dtltraders.commands.DtltradersCMD;
import nl.cytavio.dtltraders.config.Config;
import nl.cytavio.dtltraders.config.MessagesConfig;
import nl.cytavio.dtltraders.custominventory.DumbCustomInventoryService;
import nl.cytavio.dtltraders.custominventory.GUITextInputService;
import nl.cytavio.dtltraders.dataservice.DataService;
import nl.cytavio.dtltraders.guilist.GuiListService;
import nl.cytavio.dtltraders.guis.GuiService;
import nl.cytavio.dtltraders.tradeguicommands.TradeGUICommandService;
import nl.cytavio.dtltraders.tradelimits.TradeLimitService;
import nl.cytavio.dtltraders.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
    /**
     * Picks which plugin name onEnable expects and whether the console notice is printed after a
     * successful start.
     */
    public static final boolean PREMIUM = false;
    /**
     * Must equal the version in plugin.yml exactly, or onEnable refuses to start.
     */
    public static final String VERSION = "5.1.16";

    private static final String NON_PREMIUM_NAME = "dtlTraders";
    private static final String PREMIUM_NAME = "dtlTradersPlus";
    private static final String PIZZA = "%%__USER__%%";

    /**
     * Set as the first step of onEnable, so it is non-null even when enabling then fails; before
     * onEnable it is null.
     */
    private static Main instance;

    private Config config;
    private MessagesConfig msgConfig;

    private Economy economy;
    private DataService dataService;
    private CommandItemService commandItemService;
    private TradeLimitService tradeLimitService;
    private GuiService guiService;
    private GuiListService guiListService;
    private DumbCustomInventoryService dumbCustomInventoryService;
    private GUITextInputService guiTextInputService;
    private ShopEditService shopEditService;
    private TradeGUICommandService tradeGUICommandService;

    private CitizensHook citizensHook;
    private TraitEditService traitEditService;

    /**
     * Returns null if called before onEnable has run.
     */
    public static Main getInstance() {
        return instance;
    }

    public static String getPIZZA() {
        return "";
    }

    @Override
    public void onEnable() {
        // Assigned before the name and version checks, so getInstance works even on a run that
        // disables itself.
        instance = this;

        // Refuse to start if the plugin name was changed
        if (getName().equals((PREMIUM) ? PREMIUM_NAME : NON_PREMIUM_NAME)) {

            // Refuse to start if the version number in plugin.yml doesn't match the static version field.
            if (getDescription().getVersion().equals(VERSION)) {
                // Create config.yml
                config = new Config(this, "config.yml");

                // Add default shop selectors if they are missing
                if (!Utils.VERSION.contains("1_8") && !getConfig().contains("shop-selectors", true)) {
                    // Runs only when the section is missing and the server version string does not
                    // contain 1_8. The defaults go straight to disk through config.save(), so
                    // later loads find them.
                    getConfig().createSection("shop-selectors");
                    getConfig().set("shop-selectors.slot", 8);
                    getConfig().set("shop-selectors.position", "bottom");
                    getConfig().set("shop-selectors.buy.type", "stone");
                    getConfig().set("shop-selectors.buy.name", "&aBuy");
                    getConfig().set("shop-selectors.sell.type", "bedrock");
                    getConfig().set("shop-selectors.sell.name", "&6Sell");
                    getConfig().set("shop-selectors.trade.type", "diamond_block");
                    getConfig().set("shop-selectors.trade.name", "&bTrade");
                    config.save();
                }

                // Check if there was an old version present. If so, backup and re-create config.yml
                double configVersion = Utils.versionToDouble(getConfig().getString("version"));
                // A stored version that converts to less than 500 counts as a pre-5 install. The
                // whole data folder is renamed to a backup beside it, recreated empty, and
                // config.yml is built fresh. Any changes made above then belong to the backup.
                if (configVersion < 500) {
                    getLogger().info("Found old version of dtlTraders. Removing and backing up the old plugin folder.");

                    // Backup old plugin dir
                    getDataFolder().renameTo(new File(getDataFolder().getParentFile(), "dtlTraders (pre-v5.0.0 backup)"));

                    // Re-create the plugin dir
                    getDataFolder().mkdirs();

                    // Re-create config.yml
                    config = new Config(this, "config.yml");
                }

                // Create messages.yml
                msgConfig = new MessagesConfig(this);

                // Add new messages.yml values and save if not in config
                if (!Utils.VERSION.contains("1_8")) {
                    // The return values are discarded; these calls are made only for their effect
                    // on messages.yml.
                    getMessage("trade-item");
                    getMessage("trade-limit-reached");
                }

                // Check for a Vault Economy Provider
                RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
                // A null registration means no plugin has registered a Vault Economy; the else
                // branch then stops startup.
                if (rsp != null) {
                    economy = rsp.getProvider();

                    // Setup services
                    dataService = new DataService(this);
                    // These services are built only after the economy is known. Each one receives
                    // this plugin, so it can reach the others through the getters.
                    tradeLimitService = new TradeLimitService(this);
                    guiService = new GuiService(this);
                    guiListService = new GuiListService(this);
                    dumbCustomInventoryService = new DumbCustomInventoryService(this);
                    guiTextInputService = new GUITextInputService(this);
                    shopEditService = new ShopEditService(this);

                    // Setup Citizens related things. This service is disabled when Citizens isn't installed.
                    if (Bukkit.getPluginManager().isPluginEnabled("Citizens")) {
                        getLogger().info("Hooking into Citizens!");
                        // These two fields stay null when Citizens is not enabled at this point,
                        // so callers of their getters must handle null.
                        citizensHook = new CitizensHook(this);
                        traitEditService = new TraitEditService(this);
                    }

                    // Register command
                    //noinspection ConstantConditions
                    getCommand("dtltraders").setExecutor(new DtltradersCMD(this));

                } else {
                    getLogger().severe("No economy provider found!");
                    // Disabling and returning here skips the console notice. It also leaves every
                    // service field null, which onDisable's null checks allow for.
                    setEnabled(false);
                    return;
                }

            } else {
                getLogger().severe("Invalid version.");
                setEnabled(false);
                return;
            }
        } else {
            getLogger().severe("Invalid plugin name.");
            setEnabled(false);
            return;
        }

        // Show info based on whether this is premium or not.
        if (!Main.PREMIUM) {
            Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "dtlTraders is managed by ExampleStudio. " + ChatColor.DARK_AQUA + "www.examplestudio.example");
            Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "Unlock premium features with " + ChatColor.YELLOW + "dtlTradersPlus" + ChatColor.RED + ". Buy your copy at: " + ChatColor.AQUA + "www.examplestudio.example/dtlTradersPlus");
        }
    }

    @Override
    public void onDisable() {
        // Disable services
        if (dataService != null) dataService.onDisable();
        // Each call is guarded because onEnable may have returned before these services were
        // created. Only these four services are shut down; the rest have no shutdown step here.
        if (dumbCustomInventoryService != null) dumbCustomInventoryService.onDisable();
        if (guiTextInputService != null) guiTextInputService.onDisable();
        if (traitEditService != null) traitEditService.onDisable();
    }

    /**
     * Reloads all the plugin resources.
     */
    public void reload() {
        // Services are shut down before their config files are reloaded. The data and GUI lists
        // are then rebuilt from the new files.
        try {
            getLogger().info("Reloading dtlTraders..");

            // Disable services
            if (dataService != null) dataService.onDisable();
            if (dumbCustomInventoryService != null) dumbCustomInventoryService.onDisable();
            if (guiTextInputService != null) guiTextInputService.onDisable();
            if (traitEditService != null) traitEditService.onDisable();

            // Reload resources
            config.reload();
            // Reloads messages.yml in the same way that config.reload() reloads config.yml, so
            // getMessage reflects the new file.
            msgConfig.reload();

            // Reload services
            dataService.reload();
            // Runs after dataService.reload(), so the GUIs are rebuilt after the data reload.
            guiListService.reloadGUIs();

            getLogger().info("Done reloading!");
        } catch (Exception e) {
            // Any failure during reload disables the whole plugin and then rethrows the exception
            // to the caller.
            setEnabled(false); // Disable plugin
            throw e;
        }
    }

    public MessagesConfig getMsgConfig() {
        return msgConfig;
    }

    /**
     * The replace values are handed unchanged to MessagesConfig, which does the lookup and
     * replacement for the given path.
     */
    public String getMessage(String path, String... replace) {
        return msgConfig.getMessage(path, replace);
    }

    public Economy getEconomy() {
        return economy;
    }

    public DataService getDataService() {
        return dataService;
    }

    public CommandItemService getCommandItemService() {
        return commandItemService;
    }

    public TradeLimitService getTradeLimitService() {
        return tradeLimitService;
    }

    public GuiService getGuiService() {
        return guiService;
    }

    public GuiListService getGuiListService() {
        return guiListService;
    }

    public DumbCustomInventoryService getDumbCustomInventoryService() {
        return dumbCustomInventoryService;
    }

    public GUITextInputService getGuiTextInputService() {
        return guiTextInputService;
    }

    public ShopEditService getShopEditService() {
        return shopEditService;
    }

    public CitizensHook getCitizensHook() {
        return citizensHook;
    }

    public TraitEditService getTraitEditService() {
        return traitEditService;
    }

    @Override
    public FileConfiguration getConfig() {
        // Reads from the Config wrapper instead of JavaPlugin's own config. The wrapper is
        // assigned only after the name and version checks pass, so this depends on onEnable
        // getting that far.
        return config.get();
    }

    @Override
    public void reloadConfig() {
        // Delegates to the wrapper, so Bukkit's reloadConfig and the plugin's own reload use the
        // same file.
        config.reload();
    }

    @Override
    public void saveConfig() {
        // Writes through the same wrapper used for the shop-selectors defaults in onEnable.
        config.save();
    }

    @Override
    public void saveDefaultConfig() {
        // Delegates to the wrapper; JavaPlugin's default handling of the config resource is not
        // used.
        config.saveDefault();
    }

}
