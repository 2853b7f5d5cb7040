/*
 * Represents a shop GUI entry that players can buy and sell. Its price covers the whole configured
 * stack, and it supports an optional discount, a per-player trade limit, 64-unit shift-click
 * trades and typed-in quantities. getDisplayItem builds the lore a session sees. onClick branches
 * on the session's shop mode and click method, checks funds, inventory room or held items, and
 * moves money through the plugin's economy and items through the player's inventory. It also
 * records traded amounts in the trade limit service. Items with a positive limit-reset period are
 * registered with that service when constructed and when the period changes. toConfig writes the
 * keys that fromConfig reads, with the type set to tradable.
 */
package nl.cytavio.dtltraders.guis.tradegui.items;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.custominventory.GUITextInputListener;
import nl.cytavio.dtltraders.guis.ClickMethod;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUIPage;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUISession;
import nl.cytavio.dtltraders.utils.TimeUtils;
import nl.cytavio.dtltraders.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class TradableGUIItem extends AGUIItem {
	// Attributes compared when matching inventory items against the item being sold
	private static final Integer[] SELL_ITEM_CHECK_ATTRIBUTES = new Integer[] { Utils.CHECK_MATERIAL, Utils.CHECK_DURABILITY,
			Utils.CHECK_NAME, Utils.CHECK_LORE, Utils.CHECK_ENCHANTS, Utils.CHECK_ENCHANT_LEVELS, Utils.CHECK_POTION_TYPE };

	private Main plugin;
	/**
	 * The page that holds this item. Its getParent() supplies the price format and the default
	 * shop used by the reopen steps in onClick.
	 */
	private TradeGUIPage tradeGUIPage;
	private ItemStack item;
	private String displayName;
	private List<String> displayLore;
	/**
	 * This is the price of the whole configured stack (item.getAmount()), not of one unit. onClick
	 * divides it by the stack size to price other quantities.
	 */
	private double tradePrice;
	private boolean showPrice;
	private boolean customInput;
	private boolean stackSale;
	private int discountDurationSeconds;
	private double discountPercentage;
	/**
	 * When non-zero, this replaces tradePrice for buys only. Sells always pay from tradePrice.
	 */
	private double discountPrice;
	/**
	 * The constructor always overwrites this with its discountStart argument. That argument is
	 * null when a loaded config lacks the key.
	 */
	private String discountStartDate = TimeUtils.serialize(LocalDateTime.now());
	private String discountEndDate;
	/**
	 * A negative value means no limit (see hasTradeLimit). Zero blocks every trade.
	 */
	private int tradeLimit;
	private int limitResetSeconds;
	private List<String> description;
	private boolean showDescription;

	public TradableGUIItem(int id, Main plugin, TradeGUIPage parent, ItemStack item, String displayName,
			List<String> displayLore, double tradePrice, boolean showPrice, boolean customInput, boolean stackSale,
			int tradeLimit, int limitResetSeconds, double discountPercentage, double discountPrice, String discountStart,
			int discountDurationSeconds, String discountEndDate, List<String> description, boolean showDescription) {
		super(id, showDescription);
		this.plugin = plugin;
		this.tradeGUIPage = parent;
		this.item = item;
		this.displayName = displayName;
		// When the item carries its own lore, that lore replaces the displayLore argument. So
		// display-lore from config is kept only for items without lore.
		if (item.getItemMeta().hasLore()) {
            displayLore = item.getItemMeta().getLore();
        }
        this.displayLore = displayLore;
		this.tradePrice = tradePrice;
		this.showPrice = showPrice;
		this.customInput = customInput;
		this.stackSale = stackSale;
		this.tradeLimit = tradeLimit;
		this.limitResetSeconds = limitResetSeconds;
		this.discountPercentage = discountPercentage;
		this.discountPrice = discountPrice;
		this.discountStartDate = discountStart;
		this.discountDurationSeconds = discountDurationSeconds;
		this.discountEndDate = discountEndDate;
		this.description = description;
		this.showDescription = showDescription;

		// Registration happens here, so every item built with a positive reset period is handed to
		// the trade limit service, including those loaded by fromConfig.
		if (hasLimitResetSeconds()) {
			plugin.getTradeLimitService().registerLimitResetItem(this);
		}
	}

	public static TradableGUIItem fromConfig(Main plugin, TradeGUIPage parent, ConfigurationSection conf) {
		int id = conf.getInt("id");
		ItemStack item;
		if (conf.isItemStack("item")) {
			item = conf.getItemStack("item");
		} else {
			item = Utils.itemstackFromConfig(conf.getConfigurationSection("item"));
		}
		// The display name and lore are stored with & codes in config and translated to
		// section-sign colors here. toConfig converts them back.
		String displayName = conf.getString("display-name");
		if (displayName != null) {
			displayName = ChatColor.translateAlternateColorCodes('&', displayName);
		}
		List<String> displayLore = conf.getStringList("display-lore");
		if (displayLore != null) {
			displayLore.replaceAll(s -> ChatColor.translateAlternateColorCodes('&', s));
		}
		// Missing discount keys read as 0 or null. A discountPrice of 0 means no discount is shown
		// or charged.
		double discountPercentage = conf.getDouble("Discount.discount-percentage");
		double discountPrice = conf.getDouble("Discount.discount-price");
		String discountStart = conf.getString("Discount.discount-start");
		int discountDurationSeconds = conf.getInt("Discount.duration");
		String discountEndDate = conf.getString("Discount.discount-end");
		double tradePrice = conf.getDouble("trade-price");
		boolean showPrice = conf.getBoolean("show-price");
		boolean customInput = conf.getBoolean("custom-input");
		boolean stackSale = conf.getBoolean("stack-sale-enabled");
		int tradeLimit = conf.getInt("trade-limit");
		int limitResetSeconds = conf.getInt("limit-reset-seconds");
		List<String> description = new ArrayList<String>();
		if (conf.contains("description")) {
			for (String s : conf.getStringList("description")) {
				description.add(s);
			}
		}
		boolean showDescription = conf.getBoolean("show-description");

		return new TradableGUIItem(id, plugin, parent, item, displayName, displayLore, tradePrice, showPrice, customInput,
				stackSale, tradeLimit, limitResetSeconds, discountPercentage, discountPrice, discountStart,
				discountDurationSeconds, discountEndDate, description, showDescription);
	}

	public static TradableGUIItem createNew(Main plugin, TradeGUIPage parent, ItemStack item) {
		int id = generateNextItemID(plugin);
		// Defaults: a price of 10 that is shown, no custom input, no stack sale, no trade limit
		// and no reset (both -1). There is no discount, and a zero-length discount period starts
		// now.
		return new TradableGUIItem(id, plugin, parent, item, null, null, 10, true, false, false, -1, -1, 0, 0,
				TimeUtils.serialize(LocalDateTime.now()), 0, (TimeUtils.getEnd(LocalDateTime.now(), 0)), null, true);
	}

	@Override
	public ItemStack getDisplayItem(TradeGUISession session) {
		ItemStack is = item.clone();
		// Editing sessions always see the price line, whatever showPrice says.
		if (session.isEditing) {
			ItemMeta itemMeta = is.getItemMeta();
			if (displayName != null) {
				itemMeta.setDisplayName(displayName);
			}
			List<String> customLore = new ArrayList<String>();

			// The parent's price format for the session's mode, with %price% replaced by the
			// formatted tradePrice.
			String price = tradeGUIPage.getParent().getPriceFormat(session.shopMode).replace("%price%",
					Utils.formatPrice(tradePrice));

			// Only buy mode shows a discount. The normal price is struck through with &m and
			// followed by the discount price and end date.
			if (discountPrice != 0 && session.shopMode.equals("buy")) {
				customLore.add(ChatColor.translateAlternateColorCodes('&', "&m" + price));
				String newPrice = ChatColor.AQUA + "Discount price: " + ChatColor.RED + Utils.formatPrice(discountPrice);
				customLore.add(newPrice);
				customLore.add(ChatColor.AQUA + "End date: " + ChatColor.RED + discountEndDate);

			} else {
				customLore.add(price);
			}
			
			// Add description
			if (description != null && !description.isEmpty() && showDescription) {
				for (String s : description) {
					customLore.add(ChatColor.translateAlternateColorCodes('&', s));
				}
			}

			
			if (itemMeta.hasLore()) {
				customLore.addAll(itemMeta.getLore());
			}
			itemMeta.setLore(customLore);


			is.setItemMeta(itemMeta);
			return is;
		} else {
			ItemMeta im = is.getItemMeta();
			if (displayName != null) {
				im.setDisplayName(displayName);
			}
            List<String> newLore = new ArrayList<String>();
			// Outside editing, the lore order is price (only if showPrice), then the item's own
			// lore, then the description.
			if (showPrice) {
				String price = tradeGUIPage.getParent().getPriceFormat(session.shopMode).replace("%price%",
						Utils.formatPrice(tradePrice));
				
				if (discountPrice != 0 && session.shopMode.equals("buy")) {
					newLore.add(ChatColor.translateAlternateColorCodes('&', "&m" + price));
					String newPrice = ChatColor.AQUA + "Discount price: " + ChatColor.RED + Utils.formatPrice(discountPrice);
					newLore.add(newPrice);
					newLore.add(ChatColor.AQUA + "End date: " + ChatColor.RED + discountEndDate);
					
				} else {
					newLore.add(price);
				}
				

				if (im.hasLore()) {
					for (String l : im.getLore()) {
						newLore.add(l);
					}
				}
				im.setLore(newLore);
				is.setItemMeta(im);
			} else if (im.hasLore()) {
				newLore.addAll(im.getLore());
			}
			
			// Add description
			if (description != null && !description.isEmpty() && showDescription) {
				for (String d : description) {
					newLore.add(ChatColor.translateAlternateColorCodes('&', d));
				}
			}

			im.setLore(newLore);

			is.setItemMeta(im);
			return is;
		}
	}

	@Override
	public void onClick(TradeGUISession session, int slot, ClickMethod clickMethod) {
		// CHECK TRADE LIMIT
		if (hasTradeLimit()) {
			int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer()).getItemTradeAmount(id);
			if (itemsTraded >= tradeLimit) {
				session.getPlayer().sendMessage(plugin.getMessage(
						session.shopMode.equals("buy") ? "buy-limit-reached" : "sell-limit-reached"));
				return;
			}
		}

		// BUY
		if (session.shopMode.equals("buy")) {
			// STACK BUY
			if (stackSale && clickMethod.equals(ClickMethod.SHIFT_CLICK)) {
				// A stack buy is 64 units, lowered to whatever the limit still allows.
				int amountMultiply = 64;
				// CHECK TRADE LIMIT
				if (hasTradeLimit()) {
					int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer())
							.getItemTradeAmount(id);
					if (getTradeLimit() < itemsTraded + amountMultiply) {
						amountMultiply = getTradeLimit() - itemsTraded;
					}
				}

				// The unit price is discountPrice (if set, otherwise tradePrice) divided by the
				// configured stack size; the cost is that times the amount. Example: tradePrice 10
				// for a stack of 16 makes a 64-unit buy cost 10 / 16 * 64 = 40. With a limit of
				// 100 and 80 already traded, the amount drops to 20 and the cost to 12.5.
				double price = ((discountPrice != 0) ? discountPrice : tradePrice) / item.getAmount() * amountMultiply;
				if (plugin.getEconomy().getBalance(session.getPlayer()) >= price) {
					// Money is withdrawn only after both the balance check and the room check
					// pass. The limit counter is raised only after the items are handed over.
					if (hasRoomFor(session.getPlayer(), amountMultiply)) {
						plugin.getEconomy().withdrawPlayer(session.getPlayer(), price);
						// A clone is handed out, so the stored template keeps the configured stack
						// size.
						ItemStack itemStack = item.clone();
						itemStack.setAmount(amountMultiply);
						session.getPlayer().getInventory().addItem(itemStack);
						session.getPlayer().sendMessage(plugin.getMessage("bought-item", Utils.formatPrice(price)));

						// ADD TRADELIMIT AMOUNT
						if (hasTradeLimit()) {
							plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(id,
									amountMultiply);
						}
						return;
					} else {
						session.getPlayer().sendMessage(plugin.getMessage("no-inventory-space"));
						return;
					}
				} else {
					session.getPlayer().sendMessage(plugin.getMessage("insufficient-funds"));
					return;
				}

			}

			// RIGHT CLICK - CUSTOM INPUT QUANTITY
			else if (clickMethod.equals(ClickMethod.RIGHT) && customInput) {
				// Right-clicking with custom input opens a text GUI prefilled with the stack size.
				// The purchase happens later, inside the listener, not during this call.
				plugin.getGuiTextInputService().openTextGUI(session.getPlayer(), String.valueOf(item.getAmount()),
						new GUITextInputListener() {

							@Override
							public void onClose() {
							}

							@Override
							public void onClick(String text, int slot, boolean clickedInGUI) {
								// Slot 2 acts as the confirm button; clicks on other slots are
								// ignored.
								if (slot == 2) {
									text = text.replace(",", "\\.");

									// Check if inserting valid value in numbers
									int value;
									try {
										// Only whole numbers are accepted. Negative, zero or
										// unparsable input sends a message and closes the
										// inventory without trading.
										value = Integer.parseInt(text);
										if (value < 0) {
											session.getPlayer().sendMessage(ChatColor.RED + "The value can't be negative!");
											session.getPlayer().closeInventory();
											return;
										}
										if (value == 0) {
											session.getPlayer().sendMessage(ChatColor.RED + "Invalid value!");
											session.getPlayer().closeInventory();
											return;
										}
									} catch (NumberFormatException e) {
										session.getPlayer().sendMessage(ChatColor.RED + "Invalid value!");
										session.getPlayer().closeInventory();
										return;
									}

									// CHECK TRADE LIMIT
									if (hasTradeLimit()) {
										int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer())
												.getItemTradeAmount(id);
										if (getTradeLimit() < itemsTraded + value) {
											int left = getTradeLimit() - itemsTraded;
											System.out.println("items left: " + left);
											value = left;
										}
									}
									
									double price = ((discountPrice != 0) ? discountPrice : tradePrice) / item.getAmount() * value;
									if (plugin.getEconomy().getBalance(session.getPlayer()) >= price) {
										if (hasRoomFor(session.getPlayer(), value)) {
											ItemStack itemStack = item.clone();
											itemStack.setAmount(value);
											plugin.getEconomy().withdrawPlayer(session.getPlayer(), price);
											session.getPlayer().getInventory().addItem(itemStack);
											session.getPlayer().sendMessage(plugin.getMessage("bought-item", Utils.formatPrice(price)));
											// ADD TRADELIMIT AMOUNT
											if (hasTradeLimit()) {
												plugin.getTradeLimitService().getLimits(session.getPlayer())
														.addItemTradeAmount(id, value);
											}
											// The parent's default shop is set to buy only around
											// the reopen call and then put back, so the stored
											// default is left as it was.
											String defaultShop = tradeGUIPage.getParent().getDefaultShop();
											tradeGUIPage.getParent().setDefaultShop("buy");
											session.getGUI().open(session.getPlayer());
											tradeGUIPage.getParent().setDefaultShop(defaultShop);
										} else {
											session.getPlayer().sendMessage(plugin.getMessage("no-inventory-space"));
											return;
										}
									} else {
										session.getPlayer().sendMessage(plugin.getMessage("insufficient-funds"));
									}
								}
							}
						});
			}

			// RIGHT CLICK - NO CUSTOM INPUT
			else if (clickMethod.equals(ClickMethod.RIGHT) && !customInput || clickMethod.equals(ClickMethod.LEFT)) {
				int amount = item.getAmount();
				// CHECK TRADE LIMIT
				if (hasTradeLimit()) {
					int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer())
							.getItemTradeAmount(id);
					if (getTradeLimit() < itemsTraded + amount) {
						int left = getTradeLimit() - itemsTraded;
						System.out.println("items left: " + left);
						amount = left;
					}
				}
				// Plain clicks trade the configured stack size, possibly lowered to the remaining
				// limit. Without a cap, the cost is exactly the discount price or trade price.
				double price = ((discountPrice != 0) ? discountPrice : tradePrice) / item.getAmount() * amount;
				if (plugin.getEconomy().getBalance(session.getPlayer()) >= price) {
					if (hasRoomFor(session.getPlayer(), amount)) {
						plugin.getEconomy().withdrawPlayer(session.getPlayer(), price);
						ItemStack itemStack = item.clone();
						itemStack.setAmount(amount);
						session.getPlayer().getInventory().addItem(itemStack);
						session.getPlayer().sendMessage(plugin.getMessage("bought-item", Utils.formatPrice(price)));
						// ADD TRADELIMIT AMOUNT
						if (hasTradeLimit()) {
							plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(id,
									amount);
						}
						return;
					} else {
						session.getPlayer().sendMessage(plugin.getMessage("no-inventory-space"));
						return;
					}

				} else {
					session.getPlayer().sendMessage(plugin.getMessage("insufficient-funds"));
				}
				return;
			}
		}

		// SELL
		else if (session.shopMode.equals("sell")) {
			// STACK SELL
			if (stackSale && clickMethod.equals(ClickMethod.SHIFT_CLICK)) {
				int amount = 64;
				// CHECK TRADE LIMIT
				if (hasTradeLimit()) {
					int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer())
							.getItemTradeAmount(id);
					if (getTradeLimit() < itemsTraded + amount) {
						amount = getTradeLimit() - itemsTraded;
					}
				}

				// Inventory stacks count only if they match the item on material, durability,
				// name, lore, enchantments, enchantment levels and potion type.
				int totalStackSizeInInventory = 0;
				for (ItemStack is : session.getPlayer().getInventory()) {
					if (is != null) {
						if (is.getAmount() > 0 && Utils.isSimilar(item, is, SELL_ITEM_CHECK_ATTRIBUTES)) {
							totalStackSizeInInventory += is.getAmount();
						}
					}
				}

				if (totalStackSizeInInventory >= amount) {
					// Remove items
					int amountToRemove = amount;
					// Slots are drained in index order. A stack larger than what is left is
					// reduced; a smaller or equal one is cleared, until amountToRemove reaches
					// zero. Example: removing 64 from slots holding 40 and 30 clears the first
					// slot and leaves 6 in the second.
					for (int i = 0; i < session.getPlayer().getInventory().getSize(); i++) {
						ItemStack is = session.getPlayer().getInventory().getItem(i);
						if (is != null) {
							if (is.getAmount() > 0 && Utils.isSimilar(item, is, SELL_ITEM_CHECK_ATTRIBUTES)) {
								if (is.getAmount() > amountToRemove) {
									is.setAmount(is.getAmount() - amountToRemove);
									amountToRemove = 0;
								} else {
									amountToRemove -= is.getAmount();
									session.getPlayer().getInventory().setItem(i, null);
								}
								if (amountToRemove <= 0) {
									break;
								}
							}
						}
					}

					// The count above covered at least amount, so anything left here means the two
					// passes over the inventory disagreed. The exception stops before any payout
					// or limit update.
					if (amountToRemove > 0) {
						throw new IllegalStateException("This should never happen.");
					}

					// Example: tradePrice 8 for a stack of 16 means selling 64 pays 8 / 16 * 64 =
					// 32.
					double price = tradePrice / item.getAmount() * amount;
					plugin.getEconomy().depositPlayer(session.getPlayer(), price);
					session.getPlayer().sendMessage(plugin.getMessage("sold-item", Utils.formatPrice(price)));
					// ADD TRADELIMIT AMOUNT
					if (hasTradeLimit()) {
						plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(id, amount);
					}
				} else {
					session.getPlayer().sendMessage(plugin.getMessage("insufficient-items"));
				}
				return;
			}

			// NORMAL SELL
			else {
				// GET AMOUNT OF SIMILAR ITEMS
				int totalStackSizeInInventory = 0;
				for (ItemStack is : session.getPlayer().getInventory()) {
					if (is != null) {
						if (is.getAmount() > 0 && Utils.isSimilar(item, is, SELL_ITEM_CHECK_ATTRIBUTES)) {
							totalStackSizeInInventory += is.getAmount();
						}
					}
				}

				// RIGHT CLICK - CUSTOM INPUT QUANTITY
				if (clickMethod.equals(ClickMethod.RIGHT) && customInput) {
					plugin.getGuiTextInputService().openTextGUI(session.getPlayer(), String.valueOf(item.getAmount()),
							new GUITextInputListener() {

								@Override
								public void onClose() {
								}

								@Override
								public void onClick(String text, int slot, boolean clickedInGUI) {
									if (slot == 2) {
										text = text.replace(",", "\\.");

										// Check if inserting valid value in numbers
										int value;
										try {
											value = Integer.parseInt(text);
											if (value < 0) {
												session.getPlayer()
														.sendMessage(ChatColor.RED + "The value can't be negative!");
												session.getPlayer().closeInventory();
												return;
											}
											if (value == 0) {
												session.getPlayer().sendMessage(ChatColor.RED + "Invalid value!");
												session.getPlayer().closeInventory();
												return;
											}
										} catch (NumberFormatException e) {
											session.getPlayer().sendMessage(ChatColor.RED + "Invalid value!");
											session.getPlayer().closeInventory();
											return;
										}

										// CHECK TRADE LIMIT
										if (hasTradeLimit()) {
											int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer())
													.getItemTradeAmount(id);
											if (getTradeLimit() < itemsTraded + value) {
												int left = getTradeLimit() - itemsTraded;
												System.out.println("items left: " + left);
												value = left;
											}
										}

										// Recounted because the player's inventory may have
										// changed while the text GUI was open.
										int total = 0;
										for (ItemStack is : session.getPlayer().getInventory()) {
											if (is != null && is.getAmount() > 0 && Utils.isSimilar(item, is, SELL_ITEM_CHECK_ATTRIBUTES)) {
												total += is.getAmount();
											}
										}
										if (total >= value) {
											int amountToRemove = value;
											for (int i = 0; i < session.getPlayer().getInventory().getSize(); i++) {
												ItemStack is = session.getPlayer().getInventory().getItem(i);
												if (is != null) {
													if (is.getAmount() > 0
															&& Utils.isSimilar(item, is, SELL_ITEM_CHECK_ATTRIBUTES)) {
														if (is.getAmount() > amountToRemove) {
															is.setAmount(is.getAmount() - amountToRemove);
															amountToRemove = 0;
														} else {
															amountToRemove -= is.getAmount();
															session.getPlayer().getInventory().setItem(i, null);
														}
														if (amountToRemove <= 0) {
															break;
														}
													}
												}
											}
											if (amountToRemove > 0) {
												throw new IllegalStateException("This should never happen.");
											}
											double price = tradePrice / item.getAmount() * value;
											plugin.getEconomy().depositPlayer(session.getPlayer(), price);
											session.getPlayer().sendMessage(plugin.getMessage("sold-item", Utils.formatPrice(price)));
											// ADD TRADELIMIT AMOUNT
											if (hasTradeLimit()) {
												plugin.getTradeLimitService().getLimits(session.getPlayer())
														.addItemTradeAmount(id, value);
											}
											// The same temporary switch as in the buy listener:
											// the default shop is sell only while the GUI is
											// reopened.
											String defaultShop = tradeGUIPage.getParent().getDefaultShop();
											tradeGUIPage.getParent().setDefaultShop("sell");
											session.getGUI().open(session.getPlayer());
											tradeGUIPage.getParent().setDefaultShop(defaultShop);
											return;
										} else {
											session.getPlayer().sendMessage(plugin.getMessage("insufficient-items"));
											return;
										}
									}
								}
							});
				}

				// RIGHT CLICK - NO CUSTOM INPUT AND LEFT CLICK
				else if (clickMethod.equals(ClickMethod.RIGHT) && !customInput || clickMethod.equals(ClickMethod.LEFT)) {
					int amount = item.getAmount();
					if (hasTradeLimit()) {
						int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer())
								.getItemTradeAmount(id);
						if (getTradeLimit() < itemsTraded + amount) {
							int left = getTradeLimit() - itemsTraded;
							System.out.println("items left: " + left);
							amount = left;
						}
					}

					// Uses the count taken before the branch, which is still current because
					// nothing runs in between.
					if (totalStackSizeInInventory >= amount) {
						// Remove items
						int amountToRemove = amount;
						for (int i = 0; i < session.getPlayer().getInventory().getSize(); i++) {
							ItemStack is = session.getPlayer().getInventory().getItem(i);
							if (is != null) {
								if (is.getAmount() > 0 && Utils.isSimilar(item, is, SELL_ITEM_CHECK_ATTRIBUTES)) {
									if (is.getAmount() > amountToRemove) {
										is.setAmount(is.getAmount() - amountToRemove);
										amountToRemove = 0;
									} else {
										amountToRemove -= is.getAmount();
										session.getPlayer().getInventory().setItem(i, null);
									}
									if (amountToRemove <= 0) {
										break;
									}
								}
							}
						}

						if (amountToRemove > 0) {
							throw new IllegalStateException("This should never happen.");
						}

						double price = tradePrice / item.getAmount() * amount;
						plugin.getEconomy().depositPlayer(session.getPlayer(), price);
						session.getPlayer().sendMessage(plugin.getMessage("sold-item", Utils.formatPrice(price)));
						// ADD TRADELIMIT AMOUNT
						if (hasTradeLimit()) {
							plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(id, amount);
						}
					} else {
						session.getPlayer().sendMessage(plugin.getMessage("insufficient-items"));
					}
					return;
				}
			}

		}

	}

	/**
	 * Sums free space across storage slots. Each empty slot offers a full stack, and each stack
	 * similar to the item offers its remaining space; the stack size is the smaller of the item's
	 * and the inventory's maximum. Other stacks add nothing. Example: a max of 64, one similar
	 * stack of 40 and one empty slot give 24 + 64 = 88. Returns as soon as the sum reaches amount.
	 */
	private boolean hasRoomFor(Player player, int amount) {
		PlayerInventory inventory = player.getInventory();
		int maxStack = Math.min(item.getMaxStackSize(), inventory.getMaxStackSize());
		int room = 0;
		for (ItemStack is : inventory.getStorageContents()) {
			if (is == null || is.getType() == Material.AIR) {
				room += maxStack;
			} else if (is.isSimilar(item)) {
				room += Math.max(0, maxStack - is.getAmount());
			}
			if (room >= amount) {
				return true;
			}
		}
		return room >= amount;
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
	
	public boolean isCustomInput() {
		return customInput;
	}

	public void setCustomInput(boolean customInput) {
		this.customInput = customInput;
	}

	public boolean isStackSale() {
		return stackSale;
	}

	public void setStackSale(boolean stackSale) {
		this.stackSale = stackSale;
	}

	public int getTradeLimit() {
		return tradeLimit;
	}

	public void setTradeLimit(int tradeLimit) {
		this.tradeLimit = tradeLimit;
	}

	/**
	 * A value of -1, as createNew sets, disables the limit. Any value from 0 up is enforced.
	 */
	public boolean hasTradeLimit() {
		return tradeLimit >= 0;
	}

	public int getLimitResetSeconds() {
		return limitResetSeconds;
	}

	/**
	 * A positive value registers this item for limit resets and anything else unregisters it, so
	 * the service always follows the current value.
	 */
	public void setLimitResetSeconds(int limitResetSeconds) {
		this.limitResetSeconds = limitResetSeconds;
		if (this.limitResetSeconds > 0) {
			plugin.getTradeLimitService().registerLimitResetItem(this);
		} else {
			plugin.getTradeLimitService().unregisterLimitResetItem(this);
		}
	}

	public boolean hasLimitResetSeconds() {
		return limitResetSeconds > 0;
	}

	public int getDiscountDurationSeconds() {
		return discountDurationSeconds;
	}

	public double getDiscountPercentage() {
		return discountPercentage;
	}

	/**
	 * This setter and setDiscountPrice keep percentage and price in step, using the current
	 * tradePrice. setTradePrice does not recompute either of them.
	 */
	public void setDiscountPercentage(double discountPercentage) {
		this.discountPercentage = discountPercentage;
		calculateDiscountPrice(discountPercentage);
	}

	public double getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(double discountPrice) {
		this.discountPrice = discountPrice;
		calculateDiscountPercentage(discountPrice);
	}

	public String getDiscountStart() {
		return discountStartDate;
	}

	public String getDiscountEnd() {
		return discountEndDate;
	}

	/**
	 * Example: tradePrice 20 with 25 percent gives 20 / 100 * 75 = 15.
	 */
	public void calculateDiscountPrice(double percentage) {
		discountPrice = (tradePrice / 100) * (100 - percentage);
	}

	public void calculateDiscountPercentage(double price) {
		// The inverse of calculateDiscountPrice: a price of 15 on tradePrice 20 gives (20 - 15) /
		// 20 * 100 = 25.
		discountPercentage = ((tradePrice - price) / tradePrice) * 100;
	}

	/**
	 * Sets start, duration and end together. The end string comes from TimeUtils.getEnd applied to
	 * the start and the seconds.
	 */
	public void calculateEndTime(LocalDateTime start, int seconds) {
		discountStartDate = TimeUtils.serialize(start);
		discountDurationSeconds = seconds;
		discountEndDate = TimeUtils.getEnd(start, discountDurationSeconds);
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
		if (displayName != null) {
			return displayName;
		} else
			return "";
	}

	@Override
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String getDescription() {
		return "Tradable item";
	}

	public void setDescription(List<String> description) {
		this.description = description;
	}

	@Override
	public void toConfig(ConfigurationSection conf) {
		conf.set("id", id);
		conf.set("type", "tradable");
		conf.set("item", item.clone());
		if (displayName != null) {
			// Section-sign color codes are written back as & so that fromConfig's translation
			// restores them. The lore is copied first, so the in-memory list keeps its colors.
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
		// Percentage and price are always written, even when both are 0.
		conf.set("Discount.discount-percentage", discountPercentage);
		conf.set("Discount.discount-price", discountPrice);
		if (discountStartDate != null) {
			conf.set("Discount.discount-start", discountStartDate);
			conf.set("Discount.duration", discountDurationSeconds);
			// The saved end is recomputed from the serialized start and duration, not taken from
			// discountEndDate, so it always equals start plus duration.
			conf.set("Discount.discount-end", TimeUtils.getEnd(discountStartDate, discountDurationSeconds));
		}
		
		conf.set("trade-price", tradePrice);
		conf.set("show-price", showPrice);
		conf.set("custom-input", customInput);
		conf.set("stack-sale-enabled", stackSale);
		conf.set("trade-limit", tradeLimit);
		conf.set("limit-reset-seconds", limitResetSeconds);
	}

	@Override
	public List<String> getItemDescription() {
		if (description == null)
			return new ArrayList<String>();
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
	 * Adds amount copies in chunks no larger than the item's max stack size (at least 1). It stops
	 * at the first chunk the inventory cannot fully take and returns how many were placed.
	 * Example: 100 with a max of 64 tries 64, then 36; if 10 of the 36 are left over, it returns
	 * 90.
	 */
	private static int addItems(Inventory inventory, ItemStack item, int amount)
	{
		int maxStack = Math.max(1, item.getMaxStackSize());
		int given = 0;
		while(given < amount)
		{
			int stackAmount = Math.min(maxStack, amount - given);
			ItemStack stack = item.clone();
			stack.setAmount(stackAmount);

			int notAdded = 0;
			Map<Integer, ItemStack> leftover = inventory.addItem(stack);
			for(ItemStack is : leftover.values())
				notAdded += is.getAmount();

			// Only the part of the chunk that the inventory accepted counts as given.
			given += stackAmount - notAdded;
			if(notAdded > 0)
				break;
		}
		return given;
	}
}
