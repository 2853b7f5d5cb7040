package nl.cytavio.dtltraders.guis.tradegui.items;

import java.util.ArrayList;
import java.util.List;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.guis.ClickMethod;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUIPage;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUISession;
import nl.cytavio.dtltraders.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A purchasable item that either runs its commands at once or hands the player an id-tagged copy
 * to redeem later, with optional per-player trade limits.
 */
public class CommandsGUIItem extends AGUIItem {

    /**
     * The plugin
     */
    private Main plugin;
    
    /**
     * The parent page of this item
     */
    private TradeGUIPage parent;

    /**
     * The item that is displayed in the inventory
     */
    private ItemStack item;

    /**
     * The custom display name for this item, if not null
     */
    private String displayName;

    /**
     * The custom display lore for this item, if not null
     */
    private List<String> displayLore;

    /**
     * The mode this item runs in
     */
    private RunMode runMode;

    /**
     * The commands that run when item is bought
     */
    private List<ItemCommand> commands;

    /**
     * The price to pay for the item
     */
    private double tradePrice;

    /**
     * Should the price be shown above the lore?
     */
    private boolean showPrice;

    /**
     * The trade limit for this item
     */
    private int tradeLimit;

    /**
     * The seconds before limit is reset, or -1 for lifetime
     */
    private int limitResetSeconds;

    /**
     * The types of commands that can be run from items
     */
    public static enum ItemCommandExecutor {
        PLAYER, CONSOLE;
    }

    /**
     * The mode this item runs in
     */
    public static enum RunMode {
        /**
         * The command(s) will run as soon as you buy the item
         */
        BUY_AND_RUN,
        /**
         * The item ID will be attached to the item, making it a valuable token,
         * which you can use to run certain commands.
         */
        BUY_AND_KEEP
    }

    public CommandsGUIItem(int id, Main plugin, TradeGUIPage parent, ItemStack item, String displayName,
            List<String> displayLore, RunMode runMode,
            List<ItemCommand> commands, double tradePrice, boolean showPrice,
            int tradeLimit, int limitResetSeconds) {
        super(id);
        this.plugin = plugin;
        this.parent = parent;
        this.item = item;
        this.displayName = displayName;
        this.displayLore = displayLore;
        this.runMode = runMode;
        this.commands = commands;
        this.tradePrice = tradePrice;
        this.showPrice = showPrice;
        this.tradeLimit = tradeLimit;
        this.limitResetSeconds = limitResetSeconds;

        // Only a positive reset interval is registered; -1 means the limit, if any, is lifetime
        // and never reset.
        if (hasLimitResetSeconds()) {
            plugin.getTradeLimitService().registerLimitResetItem(this);
        }
        // Every instance registers itself, including ones built by fromConfig_commands, so a
        // reload creates a fresh registration per item.
        plugin.getCommandItemService().registerCommandsItem(this);
    }

    @Override
    public ItemStack getDisplayItem(TradeGUISession session) {
        // The stored item is cloned so the name, lore and price changes below never alter the
        // template.
        ItemStack item = this.item.clone();
        // In editing mode the raw item is shown so the editor sees exactly what gets saved.
        if (session.isEditing) {
            return item;
        }

        ItemMeta im = item.getItemMeta();
        if (displayName != null) {
            im.setDisplayName(displayName);
        }
        if (displayLore != null) {
            im.setLore(displayLore);
        }
        if (showPrice) {
            // The price line always goes first, ahead of any custom or existing lore.
            List<String> newLore = new ArrayList<>();

            String price = parent.getParent().getPriceFormat(session.buy)
                    .replace("%price%", Utils.formatPrice(tradePrice));
            newLore.add(price);
            if (im.hasLore()) {
                for (String l : im.getLore()) {
                    newLore.add(l);
                }
            }
            im.setLore(newLore);
            item.setItemMeta(im);
        }
        item.setItemMeta(im);

        return item;
    }

    @Override
    public void onClick(TradeGUISession session, int slot, ClickMethod clickMethod) {
        // Limits are checked before funds so a capped player is refused even with enough money.
        if (hasTradeLimit()) {
            int itemsTraded = plugin.getTradeLimitService().getLimits(
                session.getPlayer()).getItemTradeAmount(id);
            // With tradeLimit 3 and 3 trades recorded, further clicks are refused.
            if (itemsTraded >= tradeLimit) {
                session.getPlayer().sendMessage(
                    plugin.getMessage(session.buy ? "buy-limit-reached"
                        : "sell-limit-reached"));
                return;
            }
        }
        // Only buying does anything; sell clicks pass the limit check and then stop without
        // effect.
        if (session.buy) {
            /* Check if enough money */
            if (plugin.getEconomy().getBalance(session.getPlayer()) < tradePrice) {
                session.getPlayer().sendMessage(
                    plugin.getMessage("insufficient-funds"));
                return;
            }

            /* check mode */
            if (runMode == RunMode.BUY_AND_RUN) {
                for (ItemCommand cmd : commands) {
                    cmd.execute(session.getPlayer());
                }
            } else if (runMode == RunMode.BUY_AND_KEEP) {
                /* Check if enough space in inventory */
                if (session.getPlayer().getInventory().firstEmpty() == -1) {
                    session.getPlayer().sendMessage(
                        plugin.getMessage("no-inventory-space"));
                    return;
                }
                ItemStack itemWithId = plugin.getCommandItemService().addIDToItem(item, id);
                session.getPlayer().getInventory().addItem(itemWithId);
            }

            /* withdraw money */

            plugin.getEconomy().withdrawPlayer(session.getPlayer(), tradePrice);
            session.getPlayer().sendMessage(
                plugin.getMessage("bought-item",
                    Utils.formatPrice(tradePrice)));

            // The trade count grows by one per purchase, only when a limit is set.
            if (hasTradeLimit()) {
                plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(id, 1);
            }
        }
    }

    public RunMode getRunMode() {
        return runMode;
    }

    public void setRunMode(RunMode runMode) {
        this.runMode = runMode;
    }

    public List<ItemCommand> getCommands() {
        return commands;
    }

    public double getTradePrice() {
        return tradePrice;
    }

    public void setTradePrice(double tradePrice) {
        this.tradePrice = tradePrice;
    }

    public boolean isShowPrice() {
        return showPrice;
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    public int getTradeLimit() {
        return tradeLimit;
    }

    public void setTradeLimit(int tradeLimit) {
        this.tradeLimit = tradeLimit;
    }

    public boolean hasTradeLimit() {
        // Zero counts as a limit, so a tradeLimit of 0 blocks every purchase; -1 disables it.
        if (this.tradeLimit >= 0) {
            return true;
        }
        return false;
    }

    public int getLimitResetSeconds() {
        return limitResetSeconds;
    }

    public void setLimitResetSeconds(int limitResetSeconds) {
        this.limitResetSeconds = limitResetSeconds;
        // The setter keeps the reset registry in step with the value, matching
        // hasLimitResetSeconds.
        if (this.limitResetSeconds > 0) {
            plugin.getTradeLimitService().registerLimitResetItem(this);
        } else {
            plugin.getTradeLimitService().unregisterLimitResetItem(this);
        }
    }

    public boolean hasLimitResetSeconds() {
        if (this.limitResetSeconds > 0) {
            return true;
        }
        return false;
    }

    @Override
    public ItemStack getMainItem() {
        return item.clone();
    }

    @Override
    public void setMainItem(ItemStack item) {
        this.item = item;
    }

    @Override
    public String getDisplayName() {
        if (this.displayName != null) {
            return this.displayName;
        }
        // An empty string stands in for no custom name so callers need no null check.
        return "";
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getDescription() {
        return "Command(s) item";
    }

    @Override
    public void toConfig(ConfigurationSection conf) {
        conf.set("id", id);
        conf.set("type", "commands");
        conf.set("item", item);

        if (displayName != null) {
            // Section signs are turned back into '&' so the file keeps the same colour codes that
            // fromConfig_commands translates on load.
            conf.set("display-name", displayName.replace("§", "&"));
        }

        if (displayLore != null) {
            List<String> confDisplayLore = new ArrayList<>(displayLore);
            confDisplayLore.replaceAll(s -> s.replace("§", "&"));
            conf.set("display-lore", confDisplayLore);
        }

        conf.set("run-mode", runMode.toString());
        // Commands are written under indices 0, 1, 2 and so on, preserving list order for reload.
        for (int i = 0; i < commands.size(); i++) {
            ItemCommand cmd = commands.get(i);
            conf.set("commands." + i + ".executor", cmd.executor.toString());
            conf.set("commands." + i + ".command", cmd.command);
        }

        conf.set("trade-price", tradePrice);
        conf.set("show-price", showPrice);
        conf.set("trade-limit", tradeLimit);
        conf.set("limit-reset-seconds", limitResetSeconds);
    }

    public static CommandsGUIItem fromConfig_commands(Main plugin,
            TradeGUIPage parent, ConfigurationSection conf) {
        int id = conf.getInt("id");

        ItemStack item;
        // Accepts either a serialized ItemStack or a section in the custom item layout.
        if (conf.isItemStack("item")) {
            item = conf.getItemStack("item");
        } else {
            item = Utils.itemstackFromConfig(conf.getConfigurationSection("item"));
        }

        String displayName = conf.getString("display-name");
        if (displayName != null) {
            displayName = ChatColor.translateAlternateColorCodes('&', displayName);
        }

        // getStringList returns an empty list when the key is absent, so an unset lore loads as
        // empty lore rather than null and replaces any lore the item had.
        List<String> displayLore = conf.getStringList("display-lore");
        if (displayLore != null) {
            displayLore.replaceAll(s -> ChatColor.translateAlternateColorCodes('&', s));
        }

        // The stored name must match a RunMode constant exactly; a missing or unknown value makes
        // valueOf throw.
        RunMode runMode = RunMode.valueOf(conf.getString("run-mode"));
        List<ItemCommand> commands = new ArrayList<>();
        if (conf.contains("commands")) {
            for (String key : conf.getConfigurationSection("commands").getKeys(false)) {
                // Executor names must match PLAYER or CONSOLE exactly or valueOf throws.
                ItemCommandExecutor executor = ItemCommandExecutor.valueOf(conf.getString("commands." + key + ".executor"));
                String command = conf.getString("commands." + key + ".command");
                commands.add(new ItemCommand(executor, command));
            }
        }

        double tradePrice = conf.getDouble("trade-price");
        boolean showPrice = conf.getBoolean("show-price");
        int tradeLimit = conf.getInt("trade-limit");
        int limitResetSeconds = conf.getInt("limit-reset-seconds");

        return new CommandsGUIItem(id, plugin, parent, item, displayName, displayLore, runMode, commands, tradePrice, showPrice, tradeLimit, limitResetSeconds);
    }

    public static CommandsGUIItem createNew(Main plugin, TradeGUIPage parent,
            ItemStack item) {
        // New items default to immediate run, a price of 10.0 shown on the item, and no limit or
        // reset.
        return new CommandsGUIItem(generateNextItemID(plugin), plugin, parent, item, null, null, RunMode.BUY_AND_RUN,
                new ArrayList<>(), 10.0d, true, -1, -1);
    }

    /**
     * Represents a single command ran by an item
     */
    public static class ItemCommand {

        private ItemCommandExecutor executor;
        private String command;

        public ItemCommand(ItemCommandExecutor executor, String command) {
            this.executor = executor;
            this.command = command;
        }

        /**
         * Runs the command
         */
        public void execute(Player p) {
            CommandSender sender = null;
            switch (executor) {
            case PLAYER:
                sender = p;
                break;
            case CONSOLE:
                sender = Bukkit.getConsoleSender();
                break;
            default:
                break;
            }

            String cmd = command;
            // Every "%player%" in the command is replaced with the buyer's name before dispatch.
            cmd = cmd.replace("%player%", p.getName());
            Bukkit.dispatchCommand(sender, cmd);
        }
        
        public ItemCommandExecutor getExecutor() {
            return executor;
        }

        public void setExecutor(ItemCommandExecutor executor) {
            this.executor = executor;
        }

        public String getCommand() {
            return command;
        }

        public void setCommand(String command) {
            this.command = command;
        }
    }
}
