/*
 * Builds the chest-style admin menus a player uses to edit a TradeGUI shop: page settings, page
 * contents, each item's function and type, and a trade item's item lists, plus pickers for
 * choosing a shop or a page. Each screen fills an ItemStack array from InventoryItem templates and
 * opens it through the plugin's DumbCustomInventoryService with an anonymous listener. Text values
 * are read through GUITextInputService's anvil input. Listeners move the player between screens by
 * calling the next screen method, usually reopening the one they came from, and each change is
 * written with saveGUI before that screen is reopened. The ii_ helpers clone a template's
 * ItemStack before altering it and keep its slot, so click checks against the untouched template
 * still match.
 */
package nl.cytavio.dtltraders.adminguis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.custominventory.DumbCustomInventoryListener;
import nl.cytavio.dtltraders.custominventory.GUITextInputListener;
import nl.cytavio.dtltraders.guis.AGUI;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUI;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUIPage;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUISession;
import nl.cytavio.dtltraders.guis.tradegui.items.AGUIItem;
import nl.cytavio.dtltraders.guis.tradegui.items.CommandsGUIItem;
import nl.cytavio.dtltraders.guis.tradegui.items.StaticGUIItem;
import nl.cytavio.dtltraders.guis.tradegui.items.TradableGUIItem;
import nl.cytavio.dtltraders.guis.tradegui.items.TradeItem;
import nl.cytavio.dtltraders.utils.InventoryItem;
import nl.cytavio.dtltraders.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds only the plugin reference. Everything one editing session needs (player, shop, page index,
 * shop mode, slot) is captured by the listener closures each screen method creates.
 */
public class ShopEditService {
	/**
	 * Lore positions accepted by ii_addToLore. Any other value throws there, but only when the
	 * item already has lore.
	 */
	private static final int BOTTOM = 0;
	private static final int TOP = 1;

	/*
	 * * * STATIC VARIABLES *
	 * * *
	 */
	private static final List<String> NEED_PREMIUM_LORE = Arrays.asList(
			ChatColor.WHITE + "Unlock this feature", ChatColor.WHITE + "with dtlTradersPlus!");
	/**
	 * Chat reply sent when a player clicks a button whose template was wrapped by ii_premium.
	 */
	private static final String NEED_PREMIUM_MESSAGE = ChatColor.RED + "Unlock this feature with dtlTradersPlus!";

	/* EDIT PAGE VARIABLES */
	private static final InventoryItem BACK_ITEM = new InventoryItem(4, 2, Utils.createItem(Material.REDSTONE_BLOCK, 1,
			0, ChatColor.RED + "Save and go back", null));
	private static final InventoryItem PAGE_EDIT_TITLE = new InventoryItem(1, 1,
			Utils.createItem(Material.ANVIL, 1, 0, "Change title", Arrays.asList(
					ChatColor.GRAY + "Change the title of the shop", ChatColor.GRAY + "through an anvil GUI.")));
	private static final InventoryItem PAGE_EDIT_CONTENTS = new InventoryItem(3, 1,
			Utils.createItem(Material.WOOD_AXE, 1, 0, "Change contents",
					Arrays.asList(ChatColor.GRAY + "Change the contents of the GUI.")));
	private static final InventoryItem PAGE_EDIT_CONTENT_FUNCTIONS = new InventoryItem(5, 1, Utils.createItem(
			Material.IRON_INGOT, 1, 0, "Change content functions",
			Arrays.asList(ChatColor.GRAY + "Change the functions of each item.")));
	private static final InventoryItem PAGE_EDIT_SIZE = new InventoryItem(7, 1,
			Utils.createItem(Material.BOOK_AND_QUILL, 1, 0, "Change page size", Arrays
					.asList(ChatColor.GRAY + "Change the amount of columns", ChatColor.GRAY + "in the page.")));
	private static final InventoryItem PAGE_EDIT_COMMAND = new InventoryItem(1, 3, Utils.createItem(Material.NAME_TAG,
			1, 0, "Change command", Arrays.asList(ChatColor.GRAY + "Change the command to open the shop.",
					ChatColor.GRAY + "'none' for no command!")));
	private static final InventoryItem PAGE_DELETE = new InventoryItem(3, 3,
			Utils.createItem(Material.BARRIER, 1, 0, ChatColor.RED + "Delete page",
					Arrays.asList(ChatColor.GRAY + "WARNING! This will delete", ChatColor.GRAY + "the page without question.")));

	/* EDIT FUNCTION VARIABLES */
	private static final InventoryItem FUNCTION_CHANGE_TYPE = new InventoryItem(1, 1,
			Utils.createItem(Material.POTION, 1, 0, "Change item function",
					Arrays.asList(ChatColor.GRAY + "Change the item type")));
	private static final InventoryItem FUNCTION_EDIT_NAME = new InventoryItem(3, 1,
			Utils.createItem(Material.FEATHER, 1, 0, "Change name",
					Arrays.asList(ChatColor.GRAY + "Change the item name as", ChatColor.GRAY + "seen in the shop.")));
	/* Tradable function variables */
	private static final InventoryItem FUNCTION_TRADABLE_TRADE_PRICE = new InventoryItem(1, 3, Utils.createItem(
			Material.GOLD_BLOCK, 1, 0, "Change trade price",
			Arrays.asList(ChatColor.GRAY + "Change the trade price of the item.")));
	private static final InventoryItem FUNCTION_TRADABLE_SHOW_PRICE = new InventoryItem(2, 3,
			Utils.createItem(Material.BOOK, 1, 0, "Change show price",
					Arrays.asList(ChatColor.GRAY + "When this is active the price/reward",
							ChatColor.GRAY + "will show in the item's lore.")));
	private static final InventoryItem FUNCTION_TRADABLE_TRADE_LIMIT = new InventoryItem(3, 3, Utils.createItem(
			Material.MELON_SEEDS, 1, 0, "Trade limit", Arrays.asList(ChatColor.GRAY + "Change how many times a player",
					ChatColor.GRAY + "can trade this item.")));
	private static final InventoryItem FUNCTION_TRADABLE_LIMIT_RESET = new InventoryItem(4, 3, Utils.createItem(
			Material.BEDROCK, 1, 0, "Limit reset time",
			Arrays.asList(ChatColor.GRAY + "After how many time this limit gets reset.")));
	/* Trade function variables */
	private static final InventoryItem FUNCTION_TRADE_NEEDED_ITEMS = new InventoryItem(1, 3, Utils.createItem(
			Material.EMERALD, 1, 0, "Needed items",
			Arrays.asList(ChatColor.GRAY + "The items a player gives", ChatColor.GRAY + "for this trade.")));
	private static final InventoryItem FUNCTION_TRADE_OBTAINABLE_ITEMS = new InventoryItem(2, 3, Utils.createItem(
			Material.DIAMOND, 1, 0, "Obtainable items",
			Arrays.asList(ChatColor.GRAY + "The items a player gets", ChatColor.GRAY + "from this trade.")));

	/* Commands function variables */
	private static final InventoryItem FUNCTION_COMMANDS_TRADE_PRICE = FUNCTION_TRADABLE_TRADE_PRICE;
	/**
	 * The commands-item buttons reuse the tradable-item templates, so they share those buttons'
	 * positions and texts.
	 */
	private static final InventoryItem FUNCTION_COMMANDS_SHOW_PRICE = FUNCTION_TRADABLE_SHOW_PRICE;
	private static final InventoryItem FUNCTION_COMMANDS_TRADE_LIMIT = FUNCTION_TRADABLE_TRADE_LIMIT;
	private static final InventoryItem FUNCTION_COMMANDS_LIMIT_RESET = FUNCTION_TRADABLE_LIMIT_RESET;

	/**
	 * Run and keep share position (5, 3), and the two execute buttons share (3, 1).
	 */
	private static final InventoryItem FUNCTION_COMMANDS_RUNMODE_RUN = new InventoryItem(5, 3,
			Utils.createItem(Material.REDSTONE, 1, 0, "Buy and run",
					Arrays.asList(ChatColor.GRAY + "Don't give the item, but", ChatColor.GRAY + "run the commands instantly.")));
	private static final InventoryItem FUNCTION_COMMANDS_RUNMODE_KEEP = new InventoryItem(5, 3, Utils.createItem(
			Material.TRIPWIRE_HOOK, 1, 0, "Buy and keep",
			Arrays.asList(ChatColor.GRAY + "Give the player the item, so they", ChatColor.GRAY + "can execute the commands upon",
					ChatColor.GRAY + "right clicking with the item")));
	private static final InventoryItem FUNCTION_COMMANDS_COMMANDS = new InventoryItem(6, 3,
			Utils.createItem(Material.BOOK, 1, 0, "Commands",
					Arrays.asList(ChatColor.GRAY + "The list of commands to run,", ChatColor.GRAY + "either as the player or as console.")));
	/* sub-menu */
	private static final InventoryItem FUNCTION_COMMANDS_COMMANDS_ADD = new InventoryItem(3, 2,
			Utils.createItem(Material.EMERALD_BLOCK, 1, 0, "Add command", Arrays.asList(ChatColor.GRAY + "Adds a command.")));
	/* sub-menu #2 */
	private static final InventoryItem FUNCTION_COMMANDS_COMMAND_EDIT_CMD = new InventoryItem(1, 1,
			Utils.createItem(Material.ANVIL, 1, 0, "Edit command",
					Arrays.asList(ChatColor.GRAY + "Edit the command.", ChatColor.GRAY + "Current command:")));
	private static final InventoryItem FUNCTION_COMMANDS_COMMAND_EXECUTE_PLAYER = new InventoryItem(3, 1, Utils.createItem(
			Material.SKULL_ITEM, 1, 0, "Execute as player", Arrays.asList(ChatColor.GRAY + "This will execute the command",
					ChatColor.GRAY + "as a player.")));
	private static final InventoryItem FUNCTION_COMMANDS_COMMAND_EXECUTE_CONSOLE = new InventoryItem(3, 1,
			Utils.createItem(Material.ENDER_PEARL, 1, 0, "Execute as console", Arrays.asList(ChatColor.GRAY + "This will execute the command",
					ChatColor.GRAY + "as the console.")));
	private static final InventoryItem FUNCTION_COMMANDS_COMMAND_DELETE = new InventoryItem(5, 1,
			Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, "Delete command",
					Arrays.asList(ChatColor.GRAY + "Warning! This deletes the command", ChatColor.GRAY + "without question.")));

	/* EDIT ITEM TYPE VARIABLES */
	private static final InventoryItem TYPE_STATIC = new InventoryItem(1, 1, Utils.createItem(Material.BEDROCK, 1,
			0, "Static item", Arrays.asList(ChatColor.GRAY + "An item that is purely for", ChatColor.GRAY + "aesthetic purposes.")));
	private static final InventoryItem TYPE_TRADABLE = new InventoryItem(3, 1, Utils.createItem(Material.GOLD_INGOT, 1,
			0, "Tradable item", Arrays.asList(ChatColor.GRAY + "An item people can buy/sell for", ChatColor.GRAY + "a certain price.")));
	private static final InventoryItem TYPE_COMMANDS = new InventoryItem(5, 1, Utils.createItem(Material.REDSTONE, 1,
			0, "Command(s) item", Arrays.asList(ChatColor.GRAY + "A series of commands people",
					ChatColor.GRAY + "can buy/sell, either executed", ChatColor.GRAY + "instantly or when the player",
					ChatColor.GRAY + "wants to.")));
	private static final InventoryItem TYPE_TRADE = new InventoryItem(7, 1, Utils.createItem(Material.EMERALD, 1,
			0, "Trade item", Arrays.asList(ChatColor.GRAY + "An item people get in", ChatColor.GRAY + "exchange for other items.")));

	/*
	 * STATIC VARIABLES END
	 * * *
	 */

	/*
	 * * * INSTANCE VARIABLES *
	 * * *
	 */
	private final Main plugin;

	public ShopEditService(Main plugin) {
		this.plugin = plugin;
	}

	
	/*
	 * * *
	 * ENTRY METHODS
	 * * *
	 */
	public void editShop(Player p, TradeGUI shop) {
		// Editing always starts on the first page, index 0.
		editPage(p, shop, 0);
	}
	
	public void editPage(Player p, TradeGUI shop, int pageIndex) {
		// 45 slots are five rows of nine.
		ItemStack[] invContents = new ItemStack[45];
		// This local shadows the static BACK_ITEM. ii_generateBack(5) places it at (4, 4) instead
		// of the static (4, 2) used on the three-row type screen. The listener below tests clicks
		// against this local copy.
		InventoryItem BACK_ITEM = ii_generateBack(5);

		BACK_ITEM.insert(invContents);

		PAGE_EDIT_TITLE.insert(invContents);
		PAGE_EDIT_CONTENTS.insert(invContents);
		PAGE_EDIT_CONTENT_FUNCTIONS.insert(invContents);
		PAGE_EDIT_SIZE.insert(invContents);
		// ii_premium keeps the slot, so the PAGE_EDIT_COMMAND and PAGE_DELETE slot checks in
		// onClick still match the greyed copies.
		ii_premium(PAGE_EDIT_COMMAND).insert(invContents);
		ii_premium(PAGE_DELETE).insert(invContents);

		plugin.getDumbCustomInventoryService().openInventory(p, invContents, "Editing page " + (pageIndex + 1),
				new DumbCustomInventoryListener() {

					@Override
					public void onClose(ItemStack[] contents) {
					}

					@Override
					public boolean onClick(ItemStack item, int slot, boolean clickedInGUI) {
						// Clicks in the player's own inventory are ignored. Returning true here,
						// as every menu screen in this class does, keeps the buttons from being
						// taken.
						if (!clickedInGUI)
							return true;
						if (BACK_ITEM.isSlot(slot)) {
							p.closeInventory();
						} else if (PAGE_EDIT_TITLE.isSlot(slot)) {
							editShopName(p, shop, pageIndex);
						} else if (PAGE_EDIT_CONTENTS.isSlot(slot)) {
							editPageContents(p, shop, pageIndex, shop.getOpeningShop());
						} else if (PAGE_EDIT_CONTENT_FUNCTIONS.isSlot(slot)) {
							editPageContentFunctions(p, shop, pageIndex, shop.getOpeningShop());
						} else if (PAGE_EDIT_SIZE.isSlot(slot)) {
							// The input is prefilled with the page size divided by nine. For
							// example, a 27-slot page shows "3".
							plugin.getGuiTextInputService().openTextGUI(p,
									String.valueOf(shop.getPage(pageIndex).getSize() / 9), new GUITextInputListener() {

										@Override
										public void onClose() {
										}

										@Override
										public void onClick(String text, int anvilSlot, boolean clickedInGUI) {
											// Anvil slot 2 is the result slot. Clicking any other
											// slot returns to the page screen without a change.
											if (anvilSlot == 2) {
												try {
													int cols = Integer.parseInt(text);
													if (cols > 0) {
														if (cols <= 6) {
															// Only 1 to 6 is accepted, giving 9 to 54 slots. For
															// example, "4" sets 36. Out-of-range or non-numeric
															// text sends a message and closes the inventory
															// instead of saving.
															shop.getPage(pageIndex).setSize(cols * 9);

															plugin.getGuiListService().saveGUI(shop);
															editPage(p, shop, pageIndex);
														} else {
															p.sendMessage(ChatColor.RED + "Culumns can't be more than 6 (full chest)!");
															p.closeInventory();
														}
													} else {
														p.sendMessage(ChatColor.RED + "Columns can't be less than or equal to zero!");
														p.closeInventory();
													}
												} catch (NumberFormatException e) {
													p.sendMessage(ChatColor.RED + "Invalid number!");
													p.closeInventory();
												}
											} else
												editPage(p, shop, pageIndex);
										}
									});
						} else if (PAGE_EDIT_COMMAND.isSlot(slot)) {
							p.sendMessage(NEED_PREMIUM_MESSAGE);
						} else if (PAGE_DELETE.isSlot(slot)) {
							p.sendMessage(NEED_PREMIUM_MESSAGE);
						}
						return true;
					}
				});
	}

	public void editShopName(Player p, TradeGUI shop, int pageIndex) {
		// Section signs are shown as '&' so colour codes can be typed, and
		// translateAlternateColorCodes turns them back when the title is set.
		plugin.getGuiTextInputService().openTextGUI(p, shop.getTitle().replace("§", "&"), new GUITextInputListener() {

			@Override
			public void onClose() {
			}

			@Override
			public void onClick(String text, int anvilSlot, boolean clickedInGUI) {
				if (anvilSlot == 2) {
					shop.setTitle(ChatColor.translateAlternateColorCodes('&', text));

					plugin.getGuiListService().saveGUI(shop);
				}
				// Any click reopens the page screen, but only the result slot saves.
				editPage(p, shop, pageIndex);
			}
		});
	}

	/**
	 * The shop mode edited: "buy", "sell" or "trade".
	 */
	public void editPageContentFunctions(Player p, TradeGUI shop, int pageIndex, String shopMode) {
		// The shop renders its own page for editing, so the selector buttons sit where the real
		// shop places them. Their slots are worked out from the array length.
		ItemStack[] invContents = shop.generateInventoryForEditing(p, pageIndex, shopMode);

		plugin.getDumbCustomInventoryService().openInventory(p, invContents,
				"Edit functions of page " + (pageIndex + 1) + " (" + shopMode.toUpperCase() + ")",
				new DumbCustomInventoryListener() {

					@Override
					public void onClose(ItemStack[] contents) {
					}

					@Override
					public boolean onClick(ItemStack item, int slot, boolean clickedInGUI) {
						if (!clickedInGUI)
							return true;
						if (shop.getBackSelector().isInSlot(invContents.length, slot)) {
							return true;
						} else if (shop.getNextSelector().isInSlot(invContents.length, slot)) {
							// The next-page selector is locked behind the premium message, so this
							// screen never moves to another page.
							p.sendMessage(NEED_PREMIUM_MESSAGE);
							return true;
						} else if (shop.getExitSelector().isInSlot(invContents.length, slot)) {
							editPage(p, shop, pageIndex);
							return true;
						} else if (shop.getBuySellSelector().isInSlot(invContents.length, slot)) {
							// Reopens the same page in the mode getNextShopMode returns, so
							// repeated clicks cycle through the modes.
							editPageContentFunctions(p, shop, pageIndex, shop.getNextShopMode(shopMode));
							return true;
						} else if (shop.getPage(pageIndex).getItems(shopMode)[slot] != null) {
							editItemFunction(p, shop, pageIndex, shopMode, slot);
						}
						return true;
					}
				});
	}

	public void editItemFunction(Player p, TradeGUI shop, int pageIndex, String shopMode, int guiSlot) {
		ItemStack[] invContents = new ItemStack[45];
		// The item is read once. The listeners below change this same object and then call
		// editItemFunction again, which reads it afresh.
		AGUIItem guiItem = shop.getPage(pageIndex).getItems(shopMode)[guiSlot];
		InventoryItem BACK_ITEM = ii_generateBack(5);

		BACK_ITEM.insert(invContents);

		// Each button gets a copy with the current value appended as the last lore line.
		ii_addToLore(FUNCTION_EDIT_NAME, ChatColor.WHITE + "Current name: " + guiItem.getDisplayName(), BOTTOM)
				.insert(invContents);
		ii_addToLore(FUNCTION_CHANGE_TYPE, ChatColor.WHITE + "Current type: " + guiItem.getDescription(), BOTTOM)
				.insert(invContents);

		/* Add buttons specific to different items */
		if (guiItem instanceof TradableGUIItem) {
			TradableGUIItem tradableGuiItem = (TradableGUIItem) guiItem;

			ii_addToLore(FUNCTION_TRADABLE_TRADE_PRICE,
					ChatColor.WHITE + "Current trade price: " + ChatColor.GREEN + Utils.formatPrice(tradableGuiItem.getTradePrice()), BOTTOM)
							.insert(invContents);
			// The show-price button is marked SELECTED while the price is shown.
			ii_updateSelectedIf(FUNCTION_TRADABLE_SHOW_PRICE, tradableGuiItem.isShowPrice()).insert(invContents);
			ii_addToLore(
					FUNCTION_TRADABLE_TRADE_LIMIT,
					ChatColor.WHITE + "Current trade limit: " + ChatColor.GREEN + (tradableGuiItem.hasTradeLimit() ? tradableGuiItem.getTradeLimit() : "none"),
					BOTTOM).insert(invContents);
			ii_addToLore(
					FUNCTION_TRADABLE_LIMIT_RESET,
					ChatColor.WHITE + "Current reset time: " + ChatColor.GREEN
							+ (tradableGuiItem.hasLimitResetSeconds() ? tradableGuiItem.getLimitResetSeconds() + " seconds" : "none"), BOTTOM)
					.insert(invContents);
		}
		// TradeItem buttons are added separately from the tradable ones, under their own
		// instanceof check.
		if (guiItem instanceof TradeItem) {
			FUNCTION_TRADE_NEEDED_ITEMS.insert(invContents);
			FUNCTION_TRADE_OBTAINABLE_ITEMS.insert(invContents);
		}

		plugin.getDumbCustomInventoryService().openInventory(p, invContents, "Change item function",
				new DumbCustomInventoryListener() {

					@Override
					public void onClose(ItemStack[] contents) {
					}

					@Override
					public boolean onClick(ItemStack item, int slot, boolean clickedInGUI) {
						if (!clickedInGUI)
							return true;
						// Back leads to the function grid of the same page and mode, not to the
						// page screen.
						if (BACK_ITEM.isSlot(slot)) {
							editPageContentFunctions(p, shop, pageIndex, shopMode);
						} else if (FUNCTION_CHANGE_TYPE.isSlot(slot)) {
							editItemType(p, shop, pageIndex, shopMode, guiSlot);
						} else if (FUNCTION_EDIT_NAME.isSlot(slot)) {
							plugin.getGuiTextInputService().openTextGUI(p, guiItem.getDisplayName().replace("§", "&"),
									new GUITextInputListener() {

										@Override
										public void onClose() {
										}

										@Override
										public void onClick(String text, int anvilSlot, boolean clickedInGUI) {
											if (anvilSlot == 2) {
												// The name is stored as a RESET code followed by the
												// translated text, and the prefill turns section
												// signs into '&' so the codes can be edited.
												guiItem.setDisplayName(ChatColor.RESET.toString()
														+ ChatColor.translateAlternateColorCodes('&', text));

												plugin.getGuiListService().saveGUI(shop);
											}
											editItemFunction(p, shop, pageIndex, shopMode, guiSlot);
										}
									});
						}

						// The TradeItem and TradableGUIItem groups are tested independently rather
						// than as one else-if chain. Each group reacts only to its own buttons.
						if (guiItem instanceof TradeItem) {
							TradeItem tradeItem = (TradeItem) guiItem;
							if (FUNCTION_TRADE_NEEDED_ITEMS.isSlot(slot)) {
								// A method reference to the setter lets editTradeItems store the
								// list without knowing which of the two lists it edits.
								editTradeItems(p, shop, "Needed items", tradeItem.getNeededItems(), tradeItem::setNeededItems);
							} else if (FUNCTION_TRADE_OBTAINABLE_ITEMS.isSlot(slot)) {
								editTradeItems(p, shop, "Obtainable items", tradeItem.getObtainableItems(), tradeItem::setObtainableItems);
							}
						}

						if (guiItem instanceof TradableGUIItem) {
							TradableGUIItem tradableGuiItem = (TradableGUIItem) guiItem;

							if (FUNCTION_TRADABLE_TRADE_PRICE.isSlot(slot)) {
								plugin.getGuiTextInputService().openTextGUI(p,
										Utils.formatPrice(tradableGuiItem.getTradePrice()),
										new GUITextInputListener() {

											@Override
											public void onClose() {
											}

											@Override
											public void onClick(String text, int anvilSlot, boolean clickedInGUI) {
												if (anvilSlot == 2) {
													// A decimal comma is accepted. For example, "2,5"
													// becomes 2.5.
													text = text.replace(",", ".");
													double newPrice = 0;
													try {
														newPrice = Double.parseDouble(text);
														// Zero passes this check, and only negative prices
														// are refused.
														if (newPrice < 0) {
															p.sendMessage(ChatColor.RED + "The price can't be negative!");
															p.closeInventory();
															return;
														}
													} catch (NumberFormatException e) {
														p.sendMessage(ChatColor.RED + "Invalid price!");
														p.closeInventory();
														return;
													}

													tradableGuiItem.setTradePrice(newPrice);

													plugin.getGuiListService().saveGUI(shop);
												}
												editItemFunction(p, shop, pageIndex, shopMode, guiSlot);
											}
										});
							} else if (FUNCTION_TRADABLE_SHOW_PRICE.isSlot(slot)) {
								tradableGuiItem.setShowPrice(!tradableGuiItem.isShowPrice());
								plugin.getGuiListService().saveGUI(shop);
								editItemFunction(p, shop, pageIndex, shopMode, guiSlot);
							} else if (FUNCTION_TRADABLE_TRADE_LIMIT.isSlot(slot)) {
								plugin.getGuiTextInputService().openTextGUI(
										p,
										(tradableGuiItem.hasTradeLimit() ? String.valueOf(tradableGuiItem
												.getTradeLimit()) : "none"), new GUITextInputListener() {

											@Override
											public void onClose() {
											}

											@Override
											public void onClick(String text, int anvilSlot, boolean clickedInGUI) {
												if (anvilSlot == 2) {
													// Text that is not a number, including the prefilled
													// "none", leaves the limit at -1. Values below -1
													// are raised to -1, so "-7" also stores -1.
													int limit = -1;
													try {
														limit = Integer.parseInt(text);
														if (limit < -1)
															limit = -1;
													} catch (NumberFormatException e) {
													}

													tradableGuiItem.setTradeLimit(limit);

													plugin.getGuiListService().saveGUI(shop);
												}
												editItemFunction(p, shop, pageIndex, shopMode, guiSlot);
											}
										});
							} else if (FUNCTION_TRADABLE_LIMIT_RESET.isSlot(slot)) {
								plugin.getGuiTextInputService().openTextGUI(
										p,
										(tradableGuiItem.hasLimitResetSeconds() ? tradableGuiItem.getLimitResetSeconds()
												+ "s" : "none"), new GUITextInputListener() {

											@Override
											public void onClose() {
											}

											@Override
											public void onClick(String text, int anvilSlot, boolean clickedInGUI) {
												if (anvilSlot == 2) {
													// Utils.parseTime signals bad input with -1, which
													// sends a message and closes the inventory without
													// saving.
													int seconds = Utils.parseTime(text);

													if (seconds == -1) {
														p.sendMessage(ChatColor.RED
																+ "Invalid time format! Examples: 8h, 7d, etc");
														p.closeInventory();
														return;
													}

													tradableGuiItem.setLimitResetSeconds(seconds);

													plugin.getGuiListService().saveGUI(shop);
												}
												editItemFunction(p, shop, pageIndex, shopMode, guiSlot);
											}
										});
							}
						}

						return true;
					}
				});
	}

	/**
	 * Opens a trade item's needed or obtainable items as an editable 54-slot inventory; closing
	 * stores its contents and saves the shop.
	 */
	private void editTradeItems(Player p, TradeGUI shop, String title, ItemStack[] items, Consumer<ItemStack[]> setter) {
		// A copy of the array is shown, so the item's own array is replaced only through the
		// setter when the inventory closes.
		plugin.getDumbCustomInventoryService().openInventory(p, items.clone(), title, new DumbCustomInventoryListener() {

			@Override
			public void onClose(ItemStack[] contents) {
				// Whatever the player left in the inventory becomes the new list, and the shop is
				// saved right away.
				setter.accept(contents);
				plugin.getGuiListService().saveGUI(shop);
			}

			@Override
			public boolean onClick(ItemStack item, int slot, boolean clickedInGUI) {
				// Returning false lets the player put items in and take them out, unlike the menu
				// screens.
				return false;
			}
		});
	}

	public void editItemFunction_commandsCommands(Player p, TradeGUI shop, int pageIndex, boolean buyMode, int guiSlot) {
		p.closeInventory(); // TODO
	}

	public void editItemFunction_commandsEditCommand(Player p, TradeGUI shop, int pageIndex, boolean buyMode, int guiSlot,
			int cmdIndex) {
		p.closeInventory(); // TODO
	}

	public void editItemType(Player p, TradeGUI shop, int pageIndex, String shopMode, int guiSlot) {
		// Three rows of nine, so this screen uses the static BACK_ITEM at (4, 2) instead of
		// ii_generateBack.
		ItemStack[] invContents = new ItemStack[9 * 3];
		AGUIItem guiItem = shop.getPage(pageIndex).getItems(shopMode)[guiSlot];

		BACK_ITEM.insert(invContents);

		/*
		 * The three types (COMMANDS requires premium)
		 */
		ii_updateSelectedIf(TYPE_STATIC, (guiItem instanceof StaticGUIItem)).insert(invContents);
		ii_updateSelectedIf(TYPE_TRADABLE, (guiItem instanceof TradableGUIItem)).insert(invContents);
		// The commands type is greyed out by ii_premium first, then marked SELECTED if the item
		// already is a commands item.
		ii_updateSelectedIf(ii_premium(TYPE_COMMANDS), (guiItem instanceof CommandsGUIItem)).insert(invContents);
		ii_updateSelectedIf(TYPE_TRADE, (guiItem instanceof TradeItem)).insert(invContents);

		plugin.getDumbCustomInventoryService().openInventory(p, invContents, "Change item type",
				new DumbCustomInventoryListener() {

					@Override
					public void onClose(ItemStack[] contents) {
					}

					@Override
					public boolean onClick(ItemStack item, int slot, boolean clickedInGUI) {
						if (!clickedInGUI)
							return true;
						if (BACK_ITEM.isSlot(slot)) {
							editItemFunction(p, shop, pageIndex, shopMode, guiSlot);
						} else if (TYPE_STATIC.isSlot(slot)) {
							// Clicking the current type does nothing. Otherwise a new item is
							// built from the old main item and written into the page's item array,
							// the shop is saved, and the screen reopens so the SELECTED mark
							// moves.
							if (!(guiItem instanceof StaticGUIItem)) {
								StaticGUIItem newItem = StaticGUIItem.createNew(plugin, guiItem.getMainItem());
								shop.getPage(pageIndex).getItems(shopMode)[guiSlot] = newItem;

								plugin.getGuiListService().saveGUI(shop);

								editItemType(p, shop, pageIndex, shopMode, guiSlot);
							}
						} else if (TYPE_TRADABLE.isSlot(slot)) {
							if (!(guiItem instanceof TradableGUIItem)) {
								TradableGUIItem newItem = TradableGUIItem.createNew(plugin,
										shop.getPage(pageIndex), guiItem.getMainItem());
								shop.getPage(pageIndex).getItems(shopMode)[guiSlot] = newItem;

								plugin.getGuiListService().saveGUI(shop);

								editItemType(p, shop, pageIndex, shopMode, guiSlot);
							}
						} else if (TYPE_TRADE.isSlot(slot) && !(guiItem instanceof TradeItem)) {
							// Works like the two branches above, with the type test placed in the
							// condition itself.
							shop.getPage(pageIndex).getItems(shopMode)[guiSlot] = TradeItem.createNew(plugin, shop.getPage(pageIndex), guiItem.getMainItem());
							plugin.getGuiListService().saveGUI(shop);
							editItemType(p, shop, pageIndex, shopMode, guiSlot);
						} else if (TYPE_COMMANDS.isSlot(slot)) {
							p.sendMessage(NEED_PREMIUM_MESSAGE);
						}

						return true;
					}

				});
	}

	public void editPageContents(Player p, TradeGUI shop, int pageIndex, String shopMode) {
		// The player edits the page as the shop itself renders it, so onClose compares each slot
		// against that same rendering.
		ItemStack[] invContents = shop.generateInventoryForEditing(p, pageIndex, shopMode);

		plugin.getDumbCustomInventoryService().openInventory(p, invContents,
				"Edit contents of page " + (pageIndex + 1) + " (" + shopMode.toUpperCase() + ")",
				new DumbCustomInventoryListener() {

					@Override
					public void onClose(ItemStack[] contents) {
						/* Make sure the contents are copied into the TradeGUI */
						TradeGUIPage page = shop.getPage(pageIndex);
						AGUIItem[] guiItems = page.getItems(shopMode);

						// This session is never opened. It only lets getDisplayItem render each
						// item in edit mode and in the edited shop mode, so the rendering can be
						// compared with what the player left in the slot.
						TradeGUISession dummySession = new TradeGUISession(p, shop, pageIndex);
						dummySession.isEditing = true;
						dummySession.setShopMode(shopMode);
						for (int i = 0; i < contents.length; i++) {
							// Selector slots are skipped, so the buttons the shop rendered are
							// never saved as page items.
							if (!shop.getBackSelector().isInSlot(contents.length, i)
									&& !shop.getNextSelector().isInSlot(contents.length, i)
									&& !shop.getExitSelector().isInSlot(contents.length, i)
									&& !shop.getBuySellSelector().isInSlot(contents.length, i)) {

								// Writes go straight into the array returned by getItems, as in
								// editItemType, with no setter call.
								if (contents[i] == null && guiItems[i] != null) {
									guiItems[i] = null; /* delete */
								} else if (contents[i] != null && guiItems[i] == null) {
									guiItems[i] = StaticGUIItem.createNew(plugin, contents[i]); /* create */
								} else if (contents[i] != null && guiItems[i] != null) {
									ItemStack guiItem = guiItems[i].getDisplayItem(dummySession);
									ItemStack contentsItem = contents[i];

									// isSimilar ignores stack size. A changed item type or meta
									// replaces the entry with a plain static item and drops its
									// function. A change in count alone only updates the main
									// item, so a tradable item moved from 1 to 16 keeps its price
									// and limits.
									if (!guiItem.isSimilar(contentsItem)) {
										guiItems[i] = StaticGUIItem.createNew(plugin, contents[i]); /* create */
									} else if (guiItem.getAmount() != contentsItem.getAmount()) {
										ItemStack is = guiItems[i].getMainItem();
										is.setAmount(contentsItem.getAmount());
										guiItems[i].setMainItem(is);
									}
								}
							}
						}

						// Saved once, after every slot has been merged.
						plugin.getGuiListService().saveGUI(shop);
					}

					@Override
					public boolean onClick(ItemStack item, int slot, boolean clickedInGUI) {
						// Returning false outside the selector slots lets the player rearrange
						// items freely, and onClose then reads the result.
						if (!clickedInGUI)
							return false;
						if (shop.getBackSelector().isInSlot(invContents.length, slot)) {
							return true;
						} else if (shop.getNextSelector().isInSlot(invContents.length, slot)) {
							p.sendMessage(NEED_PREMIUM_MESSAGE);
							return true;
						} else if (shop.getExitSelector().isInSlot(invContents.length, slot)) {
							editPage(p, shop, pageIndex);
							return true;
						} else if (shop.getBuySellSelector().isInSlot(invContents.length, slot)) {
							// Switching mode reopens the screen through a new call, which builds
							// its own listener, so the layout for the previous mode is merged in
							// by onClose when that inventory closes.
							editPageContents(p, shop, pageIndex, shop.getNextShopMode(shopMode));
							return true;
						}
						return false;
					}
				});
	}

	/*
	 * * *
	 * HELPER METHODS
	 * * *
	 */
	public void selectShop(Player p, GUICallback callback, Class<?>... typeWhitelist) {
		// Three rows at least, and as many as the shops need up to a double chest.
		ItemStack[] invContents = new ItemStack[Math.min(6, Math.max(3, (plugin.getGuiListService().getGUIs().size() + 8) / 9)) * 9];

		/*
		 * Add every (whitelisted) GUI as an item for the player and listen for
		 * clicks
		 */
		Map<Integer, String> guisInSlots = new HashMap<>();

		// Slots follow this map's key order, and guisInSlots records which name went into each
		// slot.
		Map<String, AGUI> guis = plugin.getGuiListService().getGUIsWithNames();
		int index = 0;
		for (String guiName : guis.keySet()) {
			AGUI gui = guis.get(guiName);
			// An empty whitelist admits every GUI. Otherwise the class must equal a listed class
			// exactly, so subclasses are not matched.
			if (typeWhitelist.length > 0) {
				boolean contains = false;

				for (int j = 0; j < typeWhitelist.length; j++) {
					if (typeWhitelist[j] == gui.getClass()) {
						contains = true;
						break;
					}
				}

				if (!contains)
					continue;
			}
			// The size is worked out from all GUIs, not just the whitelisted ones. For example,
			// 100 shops give (100 + 8) / 9 = 12 rows, capped at 6, and the loop stops filling at
			// slot 54.
			if (index == invContents.length)
				break;

			// The stack count is the slot number plus one, so the player sees each GUI numbered.
			ItemStack item = Utils.createItem(Material.PAPER, index + 1, 0, guiName, null);
			guisInSlots.put(index, guiName);

			invContents[index] = item;

			++index;
		}

		plugin.getDumbCustomInventoryService().openInventory(p, invContents, "Please select a GUI",
				new DumbCustomInventoryListener() {

					@Override
					public void onClose(ItemStack[] contents) {
					}

					@Override
					public boolean onClick(ItemStack item, int slot, boolean clickedInGUI) {
						if (!clickedInGUI)
							return true;
						// Empty slots have no entry and are ignored.
						String guiName = guisInSlots.get(slot);

						if (guiName != null) {
							p.closeInventory();
							AGUI gui = plugin.getGuiListService().getGUI(guiName);

							// The name came from the GUI list when the screen opened. If it is
							// gone by the time of the click, an exception is thrown rather than
							// handing the callback a null GUI.
							if (gui == null) {
								throw new IllegalStateException("Couldn't find GUI with name '" + guiName
										+ "' after a player selected it!");
							} else {
								callback.callback(guiName, gui);
							}
						}
						return true;
					}
				});
	}

	public void selectPage(Player p, TradeGUI shop, PageCallback callback) {
		// A fixed three-row screen with one map per page, counted from one.
		ItemStack[] invContents = new ItemStack[3 * 9];

		/*
		 * Add every page as an item for the player and listen for clicks
		 */
		for (int i = 0; i < shop.getPageAmount(); ++i) {
			ItemStack item = Utils.createItem(Material.MAP, i + 1, 0, "Page " + (i + 1), null);

			invContents[i] = item;
		}

		plugin.getDumbCustomInventoryService().openInventory(p, invContents, "Please select a page",
				new DumbCustomInventoryListener() {

					@Override
					public void onClose(ItemStack[] contents) {
					}

					@Override
					public boolean onClick(ItemStack item, int slot, boolean clickedInGUI) {
						if (!clickedInGUI)
							return true;
						// The slot index equals the page index, so slot 0 picks the first page.
						if (slot >= 0 && slot < shop.getPageAmount()) {
							p.closeInventory();
							callback.callback(slot);
						}
						return true;
					}
				});
	}

	/* Inventory item transforming functions */
	private InventoryItem ii_generateBack(int columns) {
		// Shares the static back button's ItemStack and only sets the position to (4, columns -
		// 1).
		return new InventoryItem(4, (columns - 1), BACK_ITEM.item);
	}

	/**
	 * Returns the template itself when the condition is false. Otherwise it returns a clone with "
	 * [SELECTED]" appended to the name.
	 */
	private InventoryItem ii_updateSelectedIf(InventoryItem item, boolean condition) {
		if (condition) {
			int slot = item.slot;
			ItemStack is = item.item.clone();
			ItemMeta im = is.getItemMeta();

			im.setDisplayName(im.getDisplayName() + ChatColor.DARK_GRAY + " [" + ChatColor.GRAY + ChatColor.BOLD
					+ "SELECTED" + ChatColor.DARK_GRAY + "]");
			// A hidden enchantment makes the item glow without listing the enchantment.
			im.addEnchant(Enchantment.PROTECTION_ENVIRONMENTAL, 1, true);
			im.addItemFlags(ItemFlag.HIDE_ENCHANTS);

			is.setItemMeta(im);
			return new InventoryItem(slot, is);
		} else
			return item;
	}

	/**
	 * Works on a clone, so the template keeps its lore. With no existing lore the new line becomes
	 * the only line, whatever position is given.
	 */
	private InventoryItem ii_addToLore(InventoryItem item, String loreToAdd, int position) {
		int slot = item.slot;
		ItemStack is = item.item.clone();
		ItemMeta im = is.getItemMeta();

		List<String> lore = new ArrayList<>();
		if (im.hasLore()) {
			if (position == BOTTOM) {
				lore.addAll(im.getLore());
				lore.add(loreToAdd);
			} else if (position == TOP) {
				lore.add(loreToAdd);
				lore.addAll(im.getLore());
			} else
				throw new IllegalArgumentException("Invalid position!");
		} else
			lore.add(loreToAdd);

		im.setLore(lore);

		is.setItemMeta(im);
		return new InventoryItem(slot, is);
	}

	/**
	 * Makes a copy with the name stripped of colours and shown in grey, and the lore replaced by
	 * the premium notice.
	 */
	private InventoryItem ii_premium(InventoryItem item) {
		int slot = item.slot;
		ItemStack is = item.item.clone();
		ItemMeta im = is.getItemMeta();

		im.setDisplayName(ChatColor.GRAY + ChatColor.stripColor(im.getDisplayName()));
		im.setLore(NEED_PREMIUM_LORE);

		is.setItemMeta(im);
		return new InventoryItem(slot, is);
	}

	/**
	 * Receives the name and GUI a player picked in selectShop, after the inventory has been
	 * closed.
	 */
	public static interface GUICallback {
		public void callback(String guiName, AGUI gui);
	}

	/**
	 * Receives the zero-based index of the page a player picked in selectPage.
	 */
	public static interface PageCallback {
		void callback(int pageIndex);
	}

}
