/*
 * Handles the /dtltraders admin command: after a permission check, the first argument picks a
 * subcommand, and each branch looks up shop GUIs through the plugin's GUI list service, changes or
 * reports them, and answers the sender in chat. Toggle and create write changes back through
 * saveGUI, and delete saves null under the name. Edit, create and trait pass the player on to the
 * shop-edit or trait-edit services. Subcommands that open an inventory call checkPlayer first, so
 * console senders are refused there. Subcommand words are matched ignoring case, and every path
 * returns true.
 */
package nl.cytavio.dtltraders.commands;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.adminguis.ShopEditService;
import nl.cytavio.dtltraders.guis.AGUI;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUI;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DtltradersCMD implements CommandExecutor {
    
    private final Main plugin;
    public DtltradersCMD(Main plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The permission check comes before everything else, so without it even the help list is
        // refused.
        if(!sender.hasPermission("dtltraders.admin")) {
            sender.sendMessage(plugin.getMessage("no-permissions"));
            return true;
        }
        if(args.length == 0) {
            sender.sendMessage(ChatColor.BLUE + "dtlTraders help:");
            sender.sendMessage(ChatColor.YELLOW + "/dtltraders trait" + ChatColor.GOLD + " - Open the trait (One GUI)");
            sender.sendMessage("");
            sender.sendMessage(ChatColor.BLUE +"List of commands instead of using the \"ONE GUI\":");
            sender.sendMessage(ChatColor.YELLOW + "/dtltraders edit [shop]" + ChatColor.GOLD + " - Edit a shop GUI");
            sender.sendMessage(ChatColor.YELLOW + "/dtltraders create <shop name>" + ChatColor.GOLD + " - Create a shop GUI");
            sender.sendMessage(ChatColor.YELLOW + "/dtltraders delete <shop name>" + ChatColor.GOLD + " - Delete a shop GUI");
            sender.sendMessage(ChatColor.YELLOW + "/dtltraders list" + ChatColor.GOLD + " - List all shop GUIs");
            sender.sendMessage(ChatColor.YELLOW + "/dtltraders reload" + ChatColor.GOLD + " - Reloads the plugin configuration files");
            sender.sendMessage(ChatColor.YELLOW + "/dtltraders info" + ChatColor.GOLD + " - Link en details about the plugin and support");
            sender.sendMessage(ChatColor.YELLOW + "/dtltraders toggle <shop name>" + ChatColor.GOLD + " - Shows the status of the shops");
            sender.sendMessage(ChatColor.YELLOW + "/dtltraders toggle <shop name> <shop type>" + ChatColor.GOLD + " - Toggles the type shop (buy, sell, trade)");
            return true;
        }
        // The argument count picks the mode: three arguments flip one shop type and save, two only
        // print the status, and any other count gives a short error.
        if(args[0].equalsIgnoreCase("toggle")){
            if(args.length == 3){
                String shopName = args[1];
                String shopType = args[2];
                AGUI gui = plugin.getGuiListService().getGUI(shopName);
                if(gui == null){
                    sender.sendMessage(ChatColor.RED + "Invalid GUI name!");
                    return true;
                }
                if(!(gui instanceof TradeGUI)){
                    sender.sendMessage(ChatColor.RED + "That is not a shop GUI!");
                    return true;
                }
                TradeGUI tradeGui = (TradeGUI)gui;
                // Lower-casing makes "Buy" and "BUY" match. An unknown type only sends a message
                // and saves nothing.
                switch(shopType.toLowerCase()){
                    case "buy":
                        tradeGui.setBuyShopEnabled(!tradeGui.isBuyShopEnabled());
                        // The flag is read again after the flip, so the message shows the new
                        // state, and the save that follows makes it last.
                        sender.sendMessage(ChatColor.GRAY + "Buy shop " + (tradeGui.isBuyShopEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                        plugin.getGuiListService().saveGUI(tradeGui);
                        break;
                    case "sell":
                        tradeGui.setSellShopEnabled(!tradeGui.isSellShopEnabled());
                        sender.sendMessage(ChatColor.GRAY + "Sell shop " + (tradeGui.isSellShopEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                        plugin.getGuiListService().saveGUI(tradeGui);
                        break;
                    case "trade":
                        tradeGui.setTradeShopEnabled(!tradeGui.isTradeShopEnabled());
                        sender.sendMessage(ChatColor.GRAY + "Trade shop " + (tradeGui.isTradeShopEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                        plugin.getGuiListService().saveGUI(tradeGui);
                        break;
                    default:
                        sender.sendMessage(ChatColor.RED + "Choose the right type! (Buy, Sell, Trade)");
                }
                return true;
            }else if(args.length == 2){
                String shopName = args[1];
                AGUI gui = plugin.getGuiListService().getGUI(shopName);
                if(gui == null){
                    sender.sendMessage(ChatColor.RED + "Invalid GUI name!");
                    return true;
                }
                if(!(gui instanceof TradeGUI)){
                    sender.sendMessage(ChatColor.RED + "That is not a shop GUI!");
                    return true;
                }
                TradeGUI tradeGui = (TradeGUI)gui;
                // Status mode reads the three flags and saves nothing.
                sender.sendMessage(ChatColor.GOLD + tradeGui.getTitle() + " shops status:");
                sender.sendMessage(ChatColor.GRAY + "Buy shop: " + (tradeGui.isBuyShopEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                sender.sendMessage(ChatColor.GRAY + "Sell shop: " + (tradeGui.isSellShopEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                sender.sendMessage(ChatColor.GRAY + "Trade shop: " + (tradeGui.isTradeShopEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                return true;
            }else{
                sender.sendMessage("Insufficient arguments");
                return true;
            }
        }
        if(args[0].equalsIgnoreCase("edit")) {
            // The player check runs before the argument count, so a console sender is refused
            // whatever the arguments.
            Player p = checkPlayer(sender);
            if(p == null) return true;
            if(args.length == 3) {
                final String shopName = args[1];
                final String pageNumberText = args[2];
                try {
                    // The page number is 1-based and clamped to 1 up to the page count. For example, 7 on
                    // a 3-page shop opens index 2. Text that is not a number goes to the catch
                    // below, which prints a stack trace and tells the sender nothing.
                    int pageNumber = Integer.parseInt(pageNumberText);
                    AGUI gui = plugin.getGuiListService().getGUI(shopName);
                    if(gui == null) {
                        sender.sendMessage(ChatColor.RED + "Invalid GUI name!");
                        return true;
                    }
                    if(gui instanceof TradeGUI) {
                        TradeGUI tradeGui = (TradeGUI)gui;
                        // The upper clamp runs before the lower one, so a shop that reports 0
                        // pages still ends at page 1. Example: 0 pages and input 5 gives 0, then
                        // 1, which opens index 0.
                        if(tradeGui.getPageAmount() < pageNumber)
                            pageNumber = tradeGui.getPageAmount();
                        if(pageNumber < 1)
                            pageNumber = 1;
                        plugin.getShopEditService().editPage(p, tradeGui, pageNumber - 1);
                    }else {
                        sender.sendMessage(ChatColor.RED + "That is not a shop GUI!");
                        return true;
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }else if(args.length == 2) {
                AGUI gui = plugin.getGuiListService().getGUI(args[1]);
                if(gui == null) {
                    sender.sendMessage(ChatColor.RED + "Invalid GUI name!");
                    return true;
                }
                if(gui instanceof TradeGUI) {
                    TradeGUI tradeGui = (TradeGUI)gui;
                    plugin.getShopEditService().editShop(p, tradeGui);
                }else {
                    sender.sendMessage(ChatColor.RED + "That is not a shop GUI!");
                    return true;
                }
            }else {
                // With one argument or more than three, the player picks a shop first. The
                // callback casts without a check, so it relies on selectShop handing back only
                // GUIs of the class passed as its last argument.
                plugin.getShopEditService().selectShop(p, new ShopEditService.GUICallback() {
                    @Override
                    public void callback(String guiName, AGUI gui) {
                        TradeGUI tradeGui = (TradeGUI)gui;
                        plugin.getShopEditService().editShop(p, tradeGui);
                    }
                }, TradeGUI.class);
            }
            return true;
        }
        if(args[0].equalsIgnoreCase("create")) {
            // Needs a player because the new shop opens straight away in that player's editor.
            Player p = checkPlayer(sender);
            if(p == null) return true;
            if(args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /dtltraders create <shop name>");
                return true;
            }
            // Only args[1] is used as the name; anything after it is ignored.
            final String shopName = args[1];
            if(plugin.getGuiListService().getGUI(shopName) != null) {
                sender.sendMessage(ChatColor.RED + "A shop already exists with that name!");
                return true;
            }
            // The new shop is saved under its name before the editor opens, so it is already
            // listed while it is being edited.
            TradeGUI newShop = TradeGUI.createNew(plugin);
            plugin.getGuiListService().saveGUI(shopName, newShop);
            plugin.getShopEditService().editShop(p, newShop);
            sender.sendMessage(ChatColor.GREEN + "Successfully created a new shop GUI!");
            return true;
        }
        if(args[0].equalsIgnoreCase("delete")) {
            // Unlike create and edit, delete has no player check and works from the console.
            if(args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /dtltraders delete <shop name>");
                return true;
            }
            final String shopName = args[1];
            if(plugin.getGuiListService().getGUI(shopName) == null) {
                sender.sendMessage(ChatColor.RED + "Couldn't find a shop with that name!");
                return true;
            }
            // Deleting means saving null as the GUI for that name.
            plugin.getGuiListService().saveGUI(shopName, null);
            sender.sendMessage(ChatColor.GREEN + "Successfully deleted that shop GUI!");
            return true;
        }
        if(args[0].equalsIgnoreCase("list")) {
            sender.sendMessage(ChatColor.YELLOW + "All shop GUIs:");
            // Emptiness is judged by getGUIs(), while the names printed come from the keys of
            // getGUIsWithNames().
            if(plugin.getGuiListService().getGUIs().isEmpty()) {
                sender.sendMessage(ChatColor.RED + "None.");
            }else {
                for(String guiName : plugin.getGuiListService().getGUIsWithNames().keySet()) {
                    sender.sendMessage(ChatColor.GOLD + " " + guiName);
                }
            }
            return true;
        }
        if(args[0].equalsIgnoreCase("trait")) {
            Player p = checkPlayer(sender);
            if(p == null) return true;
            // A null hook is taken to mean the NPC plugin is absent, and the trait editor is not
            // opened.
            if(plugin.getCitizensHook() == null) {
                p.sendMessage(ChatColor.RED + "Citizens is not installed!");
                return true;
            }
            plugin.getTraitEditService().openTraitEditGUI(p);
            return true;
        }
        if(args[0].equalsIgnoreCase("reload")) {
            // Any exception from reload is caught and reported to the sender by its toString(), so
            // the command still returns normally.
            try {
                plugin.reload();
                sender.sendMessage(ChatColor.GREEN + "Successfully reloaded dtlTraders.");
            }catch(Exception e) {
                sender.sendMessage(ChatColor.RED + "Error reloading dtlTraders: " + e.toString());
                sender.sendMessage(ChatColor.RED + "Check the console for more info.");
            }
            return true;
        }
        if(args[0].equalsIgnoreCase("info")) {
            // Info is player-only, although it sends nothing but chat lines.
            Player p = checkPlayer(sender);
            if(p == null) return true;
            p.sendMessage(ChatColor.YELLOW + "[Plugin webpages]");
            p.sendMessage(ChatColor.GRAY + "dtlTraders: " + ChatColor.GOLD + ChatColor.UNDERLINE + "www.plugin-site.example/dtlTraders");
            p.sendMessage(ChatColor.GRAY + "dtlTradersPlus: " + ChatColor.GOLD + ChatColor.UNDERLINE + "www.plugin-site.example/dtlTradersplus");
            
            p.sendMessage(ChatColor.YELLOW + "[Support and Community]");
            p.sendMessage(ChatColor.GRAY + "Discord: " + ChatColor.GOLD + ChatColor.UNDERLINE + "www.plugin-site.example/Discord");
            p.sendMessage(ChatColor.GRAY + "Mail: " + ChatColor.GOLD + ChatColor.UNDERLINE + "support@plugin-site.example");
            
            
            p.sendMessage(ChatColor.YELLOW + "[Versions]");
            // The plugin version comes from Main.VERSION and the server version from the running
            // server; the premium line always prints false.
            p.sendMessage(ChatColor.GRAY + "Plugin: " + ChatColor.BLUE + Main.VERSION);
            p.sendMessage(ChatColor.GRAY + "Server: " + ChatColor.BLUE + plugin.getServer().getVersion());
            p.sendMessage(ChatColor.GRAY + "Premium version: " + ChatColor.BLUE + false);
            return true;
        }
        // Reached by any first argument no branch above matched. Returning true here too keeps
        // Bukkit from sending the command's usage text.
        sender.sendMessage(ChatColor.RED + "Invalid arguments!");
        return true;
    }
    
    /**
     * Returns null after telling a non-player sender why, so each caller only needs to return when
     * the result is null.
     */
    private Player checkPlayer(CommandSender sender) {
        if(!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "You need to be a player to do this!");
            return null;
        }
        return (Player)sender;
    }

}
