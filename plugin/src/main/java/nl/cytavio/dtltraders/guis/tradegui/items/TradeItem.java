/*
 * Defines a shop entry that swaps a set of needed stacks from the player's inventory for a set of
 * obtainable stacks, optionally capped by a per-player trade limit. Items are built by createNew
 * or fromConfig and written back with toConfig using the same key layout. getDisplayItem renders
 * the clickable icon, with generated lore listing both stack sets, and as a side effect fills the
 * two counters that onClick checks first. So a click only trades after the icon has been rendered
 * at least once. onClick checks the limit and the inventory, plans every removal, then applies the
 * removal, gives the rewards and counts the trade.
 */
package nl.cytavio.dtltraders.guis.tradegui.items;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.guis.ClickMethod;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUIPage;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUISession;
import nl.cytavio.dtltraders.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Holds a trade's main icon, its two slot-indexed stack arrays and its limit settings. Trade
 * counts per player live in the plugin's trade limit service, keyed by this item's id.
 */
public class TradeItem extends AGUIItem {

    /** Indexes of attributes that should be checked during an inventory check on whether an item is similar or not */
    private static final Integer[] TRADE_ITEM_CHECK_ATTRIBUTES = {Utils.CHECK_MATERIAL, Utils.CHECK_DURABILITY, Utils.CHECK_NAME,
            Utils.CHECK_LORE, Utils.CHECK_ENCHANTS, Utils.CHECK_ENCHANT_LEVELS, Utils.CHECK_POTION_TYPE, Utils.CHECK_HEAD_OWNER};

    //NONsave fields
    private Main plugin;
    /**
     * Page that owns this item; onClick goes through its parent to swap the default shop while it
     * reopens the GUI.
     */
    private TradeGUIPage parent;

    //Save fields
    private ItemStack item;
    /**
     * Display name with colour codes already translated from '&' form; toConfig turns the '§'
     * codes back into '&'. A null value leaves the main item's own name in place.
     */
    private String displayName;
    /**
     * Comes from the main item's own lore when that item has any, otherwise from the constructor
     * argument. getDisplayItem does not read it; toConfig saves it.
     */
    private List<String> displayLore;
    /**
     * Stacks handed to the player on a trade, indexed by slot; null entries are empty slots.
     * fromConfig always builds 54 slots, while createNew leaves the array null.
     */
    private ItemStack[] obtainableItems;
    /**
     * Stacks taken from the player on a trade, with the same slot layout and null rules as
     * obtainableItems.
     */
    private ItemStack[] neededItems;
    private boolean showObtainableItems;
    private boolean showNeededItems;
    /**
     * Maximum number of trades per player; any negative value means unlimited (see hasTradeLimit),
     * and createNew uses -1.
     */
    private int tradeLimit;
    /**
     * Seconds after which trade counts reset; only values above zero register this item with the
     * trade limit service.
     */
    private int limitResetSeconds;
    private List<String> description;
    private boolean showDescription;

    //Temp
    private int amountObtainableItems = 0;
    /**
     * Both counters are written only by getDisplayItem, which finally sets them from
     * Utils.countRealItems on the arrays. onClick refuses to trade while either one is 0,
     * including before the first render.
     */
    private int amountNeededItems = 0;

    /**
     * The displayLore argument is ignored whenever the main item already has lore, because that
     * lore wins.
     */
    public TradeItem(int id, Main plugin, TradeGUIPage parent, ItemStack item, String displayName, List<String> displayLore, ItemStack[] obtainableItems, ItemStack[] neededItems, boolean showObtainableItems, boolean showNeededItems, int tradeLimit, int limitResetSeconds, List<String> description, boolean showDescription) {
        // Calls itemStack.getItemMeta() on the main item, so the item must not be null.
        super(id, showDescription);
        this.plugin = plugin;
        this.parent = parent;
        this.item = item;
        this.displayName = displayName;
        if (item.getItemMeta().hasLore()){
            this.displayLore = item.getItemMeta().getLore();
        } else {
            this.displayLore = displayLore;
        }
        this.obtainableItems = obtainableItems;
        this.neededItems = neededItems;
        this.showObtainableItems = showObtainableItems;
        this.showNeededItems = showNeededItems;
        this.tradeLimit = tradeLimit;
        this.limitResetSeconds = limitResetSeconds;
        this.description = description;
        this.showDescription = showDescription;

        // Register limit reset handler
        if (hasLimitResetSeconds()) {
            plugin.getTradeLimitService().registerLimitResetItem(this);
        }
    }

    /**
     * Creates an unconfigured trade: no name, lore, stacks or description, both lists shown, no
     * trade limit and no reset timer (-1 for both). The arrays stay null until a setter fills
     * them.
     */
    public static TradeItem createNew(Main plugin, TradeGUIPage parent, ItemStack item) {
        return new TradeItem(generateNextItemID(plugin), plugin, parent, item, null, null, null, null, true, true , -1, -1, null, true);
    }

    /**
     * Reads the layout that toConfig writes. Stacks live under
     * obtainable-items.obtainable-item-N.item and needed-items.trade-item-N.item, with N from 0 to
     * 53, and missing N stay null.
     */
    public static TradeItem fromConfig(Main plugin, TradeGUIPage parent, ConfigurationSection conf) {
        int id = conf.getInt("id");
        ItemStack item;
        // The main item may be stored as a serialized ItemStack, as toConfig writes it, or as a
        // section that Utils.itemstackFromConfig builds into an item.
        if (conf.isItemStack("item")) {
            item = conf.getItemStack("item");
        } else {
            item = Utils.itemstackFromConfig(conf.getConfigurationSection("item"));
        }
        String displayName = conf.getString("display-name");
        if (displayName != null) {
            // Converts '&' codes to the '§' form used in game; toConfig reverses this on save.
            displayName = ChatColor.translateAlternateColorCodes('&', displayName);
        }
        List<String> displayLore = conf.getStringList("display-lore");
        if (displayLore != null)
            displayLore.replaceAll(s -> ChatColor.translateAlternateColorCodes('&',s));

        // Always 54 slots, whether or not the section exists, so a loaded item never has null
        // arrays.
        ItemStack[] obtainableItems = new ItemStack[54];
        if (conf.contains("obtainable-items")) {
            for (int i = 0; i < 54; i++) {
                if (conf.contains("obtainable-items." + "obtainable-item-" + i + ".item"))
                    obtainableItems[i] = conf.getItemStack("obtainable-items." + "obtainable-item-" + i + ".item");
            }
        }

        ItemStack[] neededItems = new ItemStack[54];
        if (conf.contains("needed-items")) {
            for (int i = 0; i < 54; i++) {
                if (conf.contains("needed-items." + "trade-item-" + i + ".item"))
                    neededItems[i] = conf.getItemStack("needed-items." + "trade-item-" + i + ".item");
            }
        }

        boolean showObtainableItems = conf.getBoolean("show-obtainable-items");
        boolean showNeededItems = conf.getBoolean("show-needed-items");
        int tradeLimit = conf.getInt("trade-limit");
        int limitResetSeconds = conf.getInt("limit-reset-seconds");
        // Description lines are copied as they are stored; '&' codes in them are translated only
        // when getDisplayItem builds the lore.
        List<String> description = new ArrayList<>();
        if (conf.contains("description")){
            for (String s : conf.getStringList("description"))
                description.add(s);
        }
        boolean showDescription = conf.getBoolean("show-description");

        return new TradeItem(id, plugin, parent, item, displayName, displayLore, obtainableItems, neededItems, showObtainableItems, showNeededItems, tradeLimit, limitResetSeconds, description, showDescription);
    }

    /**
     * Returns a clone of the main item with the name and generated lore applied, so the stored
     * item is never changed. Both branches build lore the same way: an "Obtainable items" header
     * and then one line per distinct stack, the same for "Needed items". Only the order of the
     * closing parts differs. When editing, the description comes before the item's original lore.
     * Otherwise the original lore comes first. The method also resets amountObtainableItems and
     * amountNeededItems, which onClick depends on.
     */
    @Override
    public ItemStack getDisplayItem(TradeGUISession session) {
        ItemStack itemStack = item.clone();

        if (session.isEditing) {
            ItemMeta itemMeta = itemStack.getItemMeta();

            if (displayName != null){
                itemMeta.setDisplayName(displayName);
            }

            List<String> customLore = new ArrayList<>();
            if (obtainableItems != null && showObtainableItems){    //Write display items lore into item
                int counter = 0;
                List<ItemStack> alreadyShownItems = new ArrayList<>();
                // Stacks are merged by a clone with amount 1. For example, slots holding 16 and 8
                // of the same stack give one line "- <name> x24": the first slot adds its amount-1
                // clone to alreadyShownItems, and countItem sums 24. The second slot's clone is
                // then found by contains and skipped.
                for (ItemStack is : obtainableItems) {

                    if (is != null) {
                        ItemStack cloned = is.clone();
                        cloned.setAmount(1);
                        if (!alreadyShownItems.contains(cloned)) {

                            // The counter only makes sure the header is added once, before the
                            // first listed stack, so an empty array gets no header.
                            if (counter == 0){
                                customLore.add(ChatColor.AQUA + "Obtainable items: ");
                                counter++;
                            }

                            int amount = countItem(obtainableItems, is);
                            amountObtainableItems += amount;
                            // On server builds whose version string contains 1_13 or 1_14, heads
                            // use Material.PLAYER_HEAD. Other builds look up the material named
                            // SKULL instead. The label falls back from owner to custom display
                            // name to Utils.getItemName.
                            if (Utils.VERSION.contains("1_13") || Utils.VERSION.contains("1_14")) {
                                if (is.getType().equals(Material.PLAYER_HEAD)) {
                                    String owner = ((SkullMeta) is.getItemMeta()).getOwner();
                                    if (owner != null)
                                        customLore.add(ChatColor.GRAY + "- " + owner + "\'s head x" + amount);
                                    else if (is.getItemMeta().hasDisplayName())
                                        customLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
                                    else
                                        customLore.add(ChatColor.GRAY + "- " + Utils.getItemName(is) + " x" + amount);
                                } else if (is.getItemMeta().hasDisplayName())
                                    customLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
                                else
                                    customLore.add(ChatColor.GRAY + "- " + Utils.getItemName(is) + " x" + amount);
                            } else {
                                if (is.getType().equals(Material.getMaterial("SKULL"))) {
                                    String owner = ((SkullMeta) is.getItemMeta()).getOwner();
                                    if (owner != null)
                                        customLore.add(ChatColor.GRAY + "- " + owner + "\'s head x" + amount);
                                    else if (is.getItemMeta().hasDisplayName())
                                        customLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
                                    else
                                        customLore.add(ChatColor.GRAY + "- " + Utils.getItemName(is) + " x" + amount);
                                } else if (is.getItemMeta().hasDisplayName())
                                    customLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
                                else
                                    customLore.add(ChatColor.GRAY + "- " + Utils.getItemName(is) + " x" + amount);
                            }
                            alreadyShownItems.add(cloned);
                        }
                    }
                }
            }

            // This overwrites the sum built in the loop above, so only the countRealItems value
            // remains. It also runs when the list is hidden, which keeps the click guard working.
            if (obtainableItems != null)
                amountObtainableItems = Utils.countRealItems(obtainableItems);  //Takes into account ALL items given out

            if (neededItems != null && showNeededItems) {
                int counter = 0;
                List<ItemStack> alreadyShownItems = new ArrayList<>();
                for (ItemStack is : neededItems) {

                    if (is != null){
                        ItemStack cloned = is.clone();
                        cloned.setAmount(1);
                        if (!alreadyShownItems.contains(cloned)) {

                            if (counter == 0) {
                                customLore.add(ChatColor.AQUA + "Needed items: ");
                                counter++;
                            }

                            int amount = countItem(neededItems, is);
                            amountNeededItems += amount;
                            if (Utils.VERSION.contains("1_13") || Utils.VERSION.contains("1_14")) {
                                if (is.getType().equals(Material.PLAYER_HEAD)) {
                                    String owner = ((SkullMeta) is.getItemMeta()).getOwner();
                                    if (owner != null)
                                        customLore.add(ChatColor.GRAY + "- " + owner + "\'s head x" + amount);
                                    else if (is.getItemMeta().hasDisplayName())
                                        customLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
                                    else
                                        customLore.add(ChatColor.GRAY + "- " + Utils.getItemName(is) + " x" + amount);
                                } else if (is.getItemMeta().hasDisplayName())
                                    customLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
                                else
                                    customLore.add(ChatColor.GRAY + "- " + Utils.getItemName(is) + " x" + amount);
                            } else {
                                if (is.getType().equals(Material.getMaterial("SKULL"))) {
                                    String owner = ((SkullMeta) is.getItemMeta()).getOwner();
                                    if (owner != null)
                                        customLore.add(ChatColor.GRAY + "- " + owner + "\'s head x" + amount);
                                    else if (is.getItemMeta().hasDisplayName())
                                        customLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
                                    else
                                        customLore.add(ChatColor.GRAY + "- " + Utils.getItemName(is) + " x" + amount);
                                } else if (is.getItemMeta().hasDisplayName())
                                    customLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
                                else
                                    customLore.add(ChatColor.GRAY + "- " + Utils.getItemName(is) + " x" + amount);
                            }
                            alreadyShownItems.add(cloned);
                        }
                    }
                }
            }

            // Same overwrite for the needed side; it runs even when showNeededItems is false.
            if (neededItems != null)
                amountNeededItems = Utils.countRealItems(neededItems);  //Takes into account ALL items taken

            //Add the description
            if (description != null && !description.isEmpty() && showDescription){
                for (String s : description)
                    customLore.add(ChatColor.translateAlternateColorCodes('&',s));
            }

            //Append the item's original lore after the generated lore
            if (itemMeta.hasLore()){
                customLore.addAll(itemMeta.getLore());
            }
            itemMeta.setLore(customLore);
            itemStack.setItemMeta(itemMeta);
            return itemStack;
        } else {

            ItemMeta im = itemStack.getItemMeta();

            if (displayName != null)
                im.setDisplayName(displayName);

            // Player view, built like the editing branch above except for the order of the closing
            // parts.
            List<String> newLore = new ArrayList<>();

            if (obtainableItems != null && showObtainableItems) {
                int counter = 0;
                List<ItemStack> alreadyShownItems = new ArrayList<>();
                for (ItemStack is : obtainableItems) {
                    if (is != null) {
                        ItemStack cloned = is.clone();
                        cloned.setAmount(1);
                        if (!alreadyShownItems.contains(cloned)) {

                            if (counter == 0) {
                                newLore.add(ChatColor.AQUA + "Obtainable items: ");
                                counter++;
                            }

                            int amount = countItem(obtainableItems, is);
                            amountObtainableItems += amount;
                            if (Utils.VERSION.contains("1_13") || Utils.VERSION.contains("1_14")) {
                                if (is.getType().equals(Material.PLAYER_HEAD)) {
                                    String owner = ((SkullMeta) is.getItemMeta()).getOwner();
                                    if (owner != null)
                                        newLore.add(ChatColor.GRAY + "- " + owner + "\'s head x" + amount);
                                    else if (is.getItemMeta().hasDisplayName())
                                        newLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
                                    else
                                        newLore.add(ChatColor.GRAY + "- " + Utils.getItemName(is) + " x" + amount);
                                } else if (is.getItemMeta().hasDisplayName())
                                    newLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
                                else
                                    newLore.add(ChatColor.GRAY + "- " + Utils.getItemName(is) + " x" + amount);
                            } else {
                                if (is.getType().equals(Material.getMaterial("SKULL"))) {
                                    String owner = ((SkullMeta) is.getItemMeta()).getOwner();
                                    if (owner != null)
                                        newLore.add(ChatColor.GRAY + "- " + owner + "\'s head x" + amount);
                                    else if (is.getItemMeta().hasDisplayName())
                                        newLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
                                    else
                                        newLore.add(ChatColor.GRAY + "- " + Utils.getItemName(is) + " x" + amount);
                                } else if (is.getItemMeta().hasDisplayName())
                                    newLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
                                else
                                    newLore.add(ChatColor.GRAY + "- " + Utils.getItemName(is) + " x" + amount);
                            }
                            alreadyShownItems.add(cloned);
                        }
                    }
                }
            }

            if (obtainableItems != null)
                amountObtainableItems = Utils.countRealItems(obtainableItems);  //Takes into account ALL items given out

            if (neededItems != null && showNeededItems) {
                int counter = 0;
                List<ItemStack> alreadyShownItems = new ArrayList<>();
                for (ItemStack is : neededItems) {
                    if (is != null) {
                        ItemStack cloned = is.clone();
                        cloned.setAmount(1);
                        if (!alreadyShownItems.contains(cloned)) {

                            if (counter == 0) {
                                newLore.add(ChatColor.AQUA + "Needed items: ");
                                counter++;
                            }
                            int amount = countItem(neededItems, is);
                            amountNeededItems += amount;
                            if (Utils.VERSION.contains("1_13") || Utils.VERSION.contains("1_14")) {
                                if (is.getType().equals(Material.PLAYER_HEAD)) {
                                    String owner = ((SkullMeta) is.getItemMeta()).getOwner();
                                    if (owner != null)
                                        newLore.add(ChatColor.GRAY + "- " + owner + "\'s head x" + amount);
                                    else if (is.getItemMeta().hasDisplayName())
                                        newLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
                                    else
                                        newLore.add(ChatColor.GRAY + "- " + Utils.getItemName(is) + " x" + amount);
                                } else if (is.getItemMeta().hasDisplayName())
                                    newLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
                                else
                                    newLore.add(ChatColor.GRAY + "- " + Utils.getItemName(is) + " x" + amount);
                            } else {
                                if (is.getType().equals(Material.getMaterial("SKULL"))) {
                                    String owner = ((SkullMeta) is.getItemMeta()).getOwner();
                                    if (owner != null)
                                        newLore.add(ChatColor.GRAY + "- " + owner + "\'s head x" + amount);
                                    else if (is.getItemMeta().hasDisplayName())
                                        newLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
                                    else
                                        newLore.add(ChatColor.GRAY + "- " + Utils.getItemName(is) + " x" + amount);
                                } else if (is.getItemMeta().hasDisplayName())
                                    newLore.add(ChatColor.GRAY + "- " + is.getItemMeta().getDisplayName() + " x" + amount);
                                else
                                    newLore.add(ChatColor.GRAY + "- " + Utils.getItemName(is) + " x" + amount);
                            }
                            alreadyShownItems.add(cloned);
                        }
                    }
                }
            }

            if (neededItems != null)
                amountNeededItems = Utils.countRealItems(neededItems);  //Takes into account ALL items taken

            // Unlike the editing branch, the original lore sits between the item lists and the
            // description here.
            if (im.hasLore()) {
                for (String l: im.getLore()) {
                    newLore.add(l);
                }
            }

            if (description != null && !description.isEmpty() && showDescription){
                for (String d : description)
                    newLore.add(ChatColor.translateAlternateColorCodes('&',d));
            }

            im.setLore(newLore);
            itemStack.setItemMeta(im);
            return itemStack;
        }
    }

    /**
     * Sums the amounts of every non-null stack in items that Utils.isSimilar matches to itemStack
     * on TRADE_ITEM_CHECK_ATTRIBUTES. Stack size is not one of those checks, so 16 and 8 of a
     * stack count together as 24.
     */
    private int countItem(ItemStack[] items, ItemStack itemStack){
        int amount = 0;
        for (ItemStack is : items){
            if (is != null && Utils.isSimilar(itemStack,is, TRADE_ITEM_CHECK_ATTRIBUTES))
                amount += is.getAmount();
        }
        return amount;
    }

    /**
     * Runs the trade in stages. First come the guards: rendered counters, trade limit, then a
     * containsAtLeast check for each needed stack. Next comes a removal plan per slot, then a
     * free-slot check. Only after every check passes does it change the inventory, give the
     * rewards, count the trade and reopen the page. Any failed check sends a message and returns
     * before the inventory is touched.
     */
    @Override
    public void onClick(TradeGUISession session, int slot, ClickMethod clickMethod) {
        if (amountNeededItems == 0 || amountObtainableItems == 0)
            return;

        // With a limit of 0, any trade count, even 0, is at least the limit, so every trade is
        // refused.
        if (hasTradeLimit()) {
            int itemsTraded = plugin.getTradeLimitService()
                    .getLimits(session.getPlayer())
                    .getItemTradeAmount(id);

            if (itemsTraded >= tradeLimit) {
                session.getPlayer().sendMessage(plugin.getMessage("trade-limit-reached"));
                return;
            }
        }

        //Check if the player has the needed items
        Inventory inv = session.getPlayer().getInventory();
        // Only indexes 0 to 35 of this snapshot are read below; these are the player inventory's
        // storage and hotbar slots.
        ItemStack[] invContents = inv.getContents();
        int amountItemsNeeded = 0;
        // Counts needed stacks whose full amount was found in the slot scan. It must reach
        // amountItemsNeeded or the trade is refused.
        int amountTradesSucces = 0;

        //Setup map with itemslots and how much this item is in it
        HashMap<String, Integer> slotsItemRation = new HashMap<>();

        for (ItemStack neededItem : getNeededItems()) {
            if (neededItem != null) {
                int neededAmount = neededItem.getAmount();
                amountItemsNeeded++;

                //Enchanted books skip the containsAtLeast check and are only matched by attributes below
                if (!neededItem.getType().equals(Material.ENCHANTED_BOOK) && !session.getPlayer().getInventory().containsAtLeast(neededItem, neededItem.getAmount())) {
                    session.getPlayer().sendMessage(plugin.getMessage("insufficient-items"));
                    return;
                }

                for (int i = 0; i < 36; i++) {  //Go through the inventory

                    ItemStack inventoryItem = invContents[i];
                    if (inventoryItem != null) {

                        if (!slotsItemRation.containsKey(String.valueOf(i))) {       //Make sure an item in this slot wasn't already used for a needed item

                            if (Utils.isSimilar(neededItem, inventoryItem, TRADE_ITEM_CHECK_ATTRIBUTES)) {   //Match the neccesary items with the inventory

                                int presentAmount = inventoryItem.getAmount();

                                // Example: 20 coal needed, with slot 3 holding 12 and slot 5
                                // holding 16. Slot 3 is smaller and maps to 0, leaving 8 needed.
                                // Slot 5 is larger and maps to 16-8=8, counts a success and ends
                                // the scan.
                                if (presentAmount == neededAmount) {

                                    slotsItemRation.put(String.valueOf(i), 0);
                                    amountTradesSucces++;
                                    break;

                                } else if (presentAmount > neededAmount) {

                                    slotsItemRation.put(String.valueOf(i), presentAmount - neededAmount);
                                    amountTradesSucces++;
                                    break;

                                } else if (presentAmount < neededAmount) {

                                    slotsItemRation.put(String.valueOf(i), 0);
                                    neededAmount -= presentAmount;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (amountItemsNeeded > amountTradesSucces){
            session.getPlayer().sendMessage(plugin.getMessage("insufficient-items"));
            return;
        }

        // At least one empty slot is needed before anything is removed, even though removal may
        // free slots later.
        if (session.getPlayer().getInventory().firstEmpty() == -1){
            session.getPlayer().sendMessage(plugin.getMessage("no-inventory-space"));
            return;
        }

        // Applies the plan: mapped 0 empties the slot, and any other value shrinks the live stack
        // in that slot to the remainder.
        for (String key : slotsItemRation.keySet()) {
            if (slotsItemRation.get(key) == 0)
                inv.setItem(Integer.parseInt(key), null);
            else
                inv.getItem(Integer.parseInt(key)).setAmount(slotsItemRation.get(key));
        }

        // amountObtainableItems was set by the last getDisplayItem call, so rewards are only given
        // when that render counted obtainable stacks.
        if (obtainableItems != null && amountObtainableItems >= 1) {
            for (ItemStack is : obtainableItems) {
                if (is != null) {
                    // Clones are added so the stored obtainable stacks are never handed to the
                    // player. What does not fit is dropped at the player's feet.
                    session.getPlayer().getInventory().addItem(is.clone()).values().forEach(left ->
                            session.getPlayer().getWorld().dropItem(session.getPlayer().getLocation(), left));
                }
            }
        }

        session.getPlayer().sendMessage(plugin.getMessage("trade-item"));

        // The count goes up by one per trade only for limited items, and only after the trade has
        // gone through.
        if (hasTradeLimit()) {
            plugin.getTradeLimitService()
                    .getLimits(session.getPlayer())
                    .addItemTradeAmount(id, 1);
        }

        //Reopen the page with the default shop temporarily set to "trade", then restore it
        String defaultShop = parent.getParent().getDefaultShop();
        // The temporary "trade" value is restored right after open, so it only affects this single
        // reopen of the current page.
        parent.getParent().setDefaultShop("trade");
        session.getGUI().open(session.getPlayer(), session.getPageIndex());
        parent.getParent().setDefaultShop(defaultShop);
    }

    /**
     * Writes every field that fromConfig reads. Null stack slots are skipped, so the slot indexes
     * survive a save and reload round trip. Colour codes in the name and lore are turned back to
     * '&' on a copy, which leaves the in-memory values unchanged.
     */
    @Override
    public void toConfig(ConfigurationSection conf) {

        conf.set("id", id);
        conf.set("type", "trade");
        // Stored as a serialized ItemStack, which fromConfig reads through its isItemStack branch.
        conf.set("item", item.clone());
        if (displayName != null) {
            conf.set("display-name", displayName.replace("§", "&"));
        }
        if (displayLore != null) {
            List<String> confDisplayLore = new ArrayList<>(displayLore);
            confDisplayLore.replaceAll(s -> s.replace("§", "&"));
            conf.set("display-lore", confDisplayLore);
        }
        conf.set("show-description", showDescription);
        if (description != null) {
            conf.set("description", description);
        }
        if (obtainableItems != null) {
            for (int i = 0; i < obtainableItems.length; i++) {
                if (obtainableItems[i] != null) {
                    conf.createSection("obtainable-items.obtainable-item-" + i);
                    conf.set("obtainable-items.obtainable-item-" + i + ".item", obtainableItems[i].clone());
                }
            }
        }
        if (neededItems != null) {
            for (int i = 0; i < neededItems.length; i++) {
                if (neededItems[i] != null){
                    conf.createSection("needed-items.trade-item-" + i);
                    conf.set("needed-items.trade-item-" + i + ".item", neededItems[i].clone());
                }
            }
        }
        conf.set("show-obtainable-items", showObtainableItems);
        conf.set("show-needed-items", showNeededItems);
        conf.set("trade-limit", tradeLimit);
        conf.set("limit-reset-seconds", limitResetSeconds);
    }

    /**
     * When the field is null, this returns a new empty 54-slot array that is not stored. Writes to
     * it are lost unless passed to setNeededItems.
     */
    public ItemStack[] getNeededItems() {
        if (neededItems != null)
            return neededItems;
        else
            return new ItemStack[54];
    }

    public void setNeededItems(ItemStack[] neededItems) {
        this.neededItems = neededItems;
    }

    public boolean isShowNeededItems() {
        return showNeededItems;
    }

    public void setShowNeededItems(boolean showNeededItems) {
        this.showNeededItems = showNeededItems;
    }

    public int getTradeLimit() {
        return tradeLimit;
    }

    public void setTradeLimit(int tradeLimit) {
        this.tradeLimit = tradeLimit;
    }

    /**
     * Zero and above count as limited; the -1 from createNew means unlimited.
     */
    public boolean hasTradeLimit() {
        return tradeLimit >= 0;
    }

    public int getLimitResetSeconds() {
        return limitResetSeconds;
    }

    /**
     * Keeps the service in step with the timer: above zero registers this item, and zero or below
     * unregisters it.
     */
    public void setLimitResetSeconds(int limitResetSeconds) {
        this.limitResetSeconds = limitResetSeconds;

        //Handle limit reset data
        if (this.limitResetSeconds > 0) {
            plugin.getTradeLimitService().registerLimitResetItem(this);
        } else {
            plugin.getTradeLimitService().unregisterLimitResetItem(this);
        }
    }

    @Override
    public ItemStack getMainItem() {
        // Returns a clone so callers cannot change the stored icon; setMainItem, however, stores
        // the given stack itself.
        return item.clone();
    }

    @Override
    public void setMainItem(ItemStack item) {
        this.item = item;
    }

    @Override
    public String getDisplayName() {
        // Returns an empty string instead of null when no display name is set.
        if (displayName != null) {
            return displayName;
        }
        return "";
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Fixed label for the item type, not the user-written description lines, which
     * getItemDescription returns.
     */
    @Override
    public String getDescription() {
        return "Trade item";
    }

    public void setDescription(List<String> description) {
        this.description = description;
    }

    public boolean hasLimitResetSeconds() {
        return limitResetSeconds > 0;
    }

    @Override
    public List<String> getItemDescription() {
        return description;
    }

    @Override
    public boolean isShowDescription() {
        return showDescription;
    }

    @Override
    public void setShowDescription(boolean showDescription) {
        this.showDescription = showDescription;
    }

    /**
     * Like getNeededItems, a null field gives a fresh 54-slot array that is not kept.
     */
    public ItemStack[] getObtainableItems() {
        if (obtainableItems != null)
            return obtainableItems;
        else
            return new ItemStack[54];
    }

    public void setObtainableItems(ItemStack[] obtainableItems) {
        this.obtainableItems = obtainableItems;
    }

    public boolean isShowObtainableItems() {
        return showObtainableItems;
    }

    public void setShowObtainableItems(boolean showObtainableItems) {
        this.showObtainableItems = showObtainableItems;
    }
}
