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
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/*
 * Represents an item in a TraderGUI
 * It has a position in the GUI and it trades the item
 */
public class TradableGUIItem extends AGUIItem
{

	// The attributes used for checking if two items are the same when selling an item
	private static final Integer[] SELL_ITEM_CHECK_ATTRIBUTES = {0, 1, 3, 4, 5, 6};

	private Main plugin;
	private TradeGUIPage parent;

	private ItemStack item; // The real item to trade

	// Decoration
	private String displayName;
	private List<String> displayLore;

	// Settings
	private double tradePrice; // The price to pay for the item
	private boolean showPrice;
	private boolean customInput; // This allows the trade of multiple items in one transaction
	private boolean stackSale; // This allows the trade of a stack of the same item in one transaction

	private int discountDurationSeconds; // The duration of the discount in seconds
	private double discountPercentage;
	private double discountPrice;
	private String discountStart = TimeUtils.serialize(LocalDateTime.now()); // The start of the discount
	private String discountEnd; // The end of the discount

	// Limits
	private int tradeLimit;
	private int limitResetSeconds;

	public TradableGUIItem(int id, Main plugin, TradeGUIPage parent, ItemStack item, String displayName, List<String> displayLore, double tradePrice, boolean showPrice, boolean customInput, boolean stackSale, int tradeLimit, int limitResetSeconds, double discountPercentage, double discountPrice, String dicountStart, int discountLengthSeconds, String discountEnd) {
		super(id);
		this.plugin = plugin;
		this.parent = parent;

		this.item = item;
		this.displayName = displayName;
		this.displayLore = displayLore;
		this.tradePrice = tradePrice;
		this.showPrice = showPrice;
		this.customInput = customInput;
		this.stackSale = stackSale;
		this.tradeLimit = tradeLimit;
		this.limitResetSeconds = limitResetSeconds;
		this.discountPercentage = discountPercentage;
		this.discountPrice = discountPrice;
		this.discountStart = dicountStart;
		this.discountDurationSeconds = discountLengthSeconds;
		this.discountEnd = discountEnd;

		// If it has a limit reset, register it
		if(hasLimitResetSeconds())
			plugin.getTradeLimitService().registerLimitResetItem(this);
	}

	public static TradableGUIItem fromConfig_tradable(Main plugin, TradeGUIPage parent, ConfigurationSection conf)
	{
		// Parse the basic data
		int id = conf.getInt("id");
		ItemStack item;
		if(conf.isItemStack("item"))
			item = conf.getItemStack("item");
		else
			item = Utils.itemstackFromConfig(conf.getConfigurationSection("item"));
		String displayName = conf.getString("display-name");
		if(displayName != null)
			displayName = ChatColor.translateAlternateColorCodes('&', displayName);
		List<String> displayLore = conf.getStringList("display-lore");
		if(displayLore != null)
			displayLore.replaceAll(s -> ChatColor.translateAlternateColorCodes('&', s));

		// Discount things
		double discountPercentage = conf.getDouble("Discount.discount-percentage");
		double discountPrice = conf.getDouble("Discount.discount-price");
		String discountStart = conf.getString("Discount.discount-start");
		int discountLengthSeconds = conf.getInt("Discount.duration");
		String discountEnd = conf.getString("Discount.discount-end");

		double tradePrice = conf.getDouble("trade-price");
		boolean showPrice = conf.getBoolean("show-price");
		boolean customInput = conf.getBoolean("custom-input");
		boolean stackSale = conf.getBoolean("stack-sale-enabled");

		// Limits
		int tradeLimit = conf.getInt("trade-limit");
		int limitResetSeconds = conf.getInt("limit-reset-seconds");

		return new TradableGUIItem(id, plugin, parent, item, displayName, displayLore, tradePrice, showPrice, customInput,
				stackSale, tradeLimit, limitResetSeconds, discountPercentage, discountPrice, discountStart, discountLengthSeconds, discountEnd);
	}

	// Create a new TradebleGUIItem from an ItemStack (with default values)
	// This is used when adding an item to the GUI
	public static TradableGUIItem createNew(Main plugin, TradeGUIPage parent, ItemStack item)
	{
		return new TradableGUIItem(
				generateNextItemID(plugin),
				plugin,
				parent,
				item,
				null,
				null,
				10.0, // Default trade-price
				true,
				false,
				false,
				-1,
				-1,
				0.0,
				0.0,
				TimeUtils.serialize(LocalDateTime.now()),
				0,
				TimeUtils.getEnd(LocalDateTime.now(), 0));
	}

	/**
	 * Returns the item that will be displayed in the GUI
	 * This also shows the price and other settings
	 */
	@Override
	public ItemStack getDisplayItem(TradeGUISession session)
	{
		ItemStack item = this.item.clone();

		if(session.isEditing) // If main menu is opened in edit mode
		{
			// Just display the price
			ItemMeta itemMeta = item.getItemMeta();
			List<String> customLore = new ArrayList<>();

			// Get the format of the price
			String price = parent.getParent().getPriceFormat(session.buy).replace("%price%", Utils.formatPrice(tradePrice));
			if(discountPrice != 0 && session.buy)
			{
				customLore.add(ChatColor.translateAlternateColorCodes('&', "&m" + price));

				String newPrice = ChatColor.AQUA + "Discount price: " + ChatColor.RED + Utils.formatPrice(discountPrice);
				customLore.add(newPrice);

				customLore.add(ChatColor.AQUA + "End date: " + ChatColor.RED + discountEnd);
			}
			else
				customLore.add(price);

			// Add the custom lore
			if(itemMeta.hasLore())
				customLore.addAll(itemMeta.getLore());

			itemMeta.setLore(customLore);
			item.setItemMeta(itemMeta);

			return item;
		}

		ItemMeta im = item.getItemMeta();

		// Add the custom display name
		if(displayName != null)
			im.setDisplayName(displayName);

		// Add the custom display lore
		if(displayLore != null)
			im.setLore(displayLore);

		// Add the price
		if(showPrice)
		{
			List<String> newLore = new ArrayList<>();

			String price = parent.getParent().getPriceFormat(session.buy).replace("%price%", Utils.formatPrice(tradePrice));
			if(discountPrice != 0 && session.buy)
			{
				newLore.add(ChatColor.translateAlternateColorCodes('&', "&m" + price));

				String newPrice = ChatColor.AQUA + "Discount price: " + ChatColor.RED + Utils.formatPrice(discountPrice);
				newLore.add(newPrice);

				newLore.add(ChatColor.AQUA + "End date: " + ChatColor.RED + discountEnd);
			}
			else
				newLore.add(price);

			// Re-add the old lore (that was added in this.displayLore)
			if(im.hasLore())
				for(String l : im.getLore())
					newLore.add(l);

			im.setLore(newLore);
			item.setItemMeta(im);
		}

		item.setItemMeta(im);

		return item;
	}

	/**
	 * Called when the item is clicked in the GUI
	 * This method will handel the trading of the item
	 * */
	@Override
	public void onClick(TradeGUISession session, int slot, ClickMethod clickMethod)
	{
		// check if its limited
		if(hasTradeLimit())
		{
			int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer()).getItemTradeAmount(id);
			if(itemsTraded >= tradeLimit)
			{
				session.getPlayer().sendMessage(plugin.getMessage(session.buy?"buy-limit-reached":"sell-limit-reached"));
				return;
			}
		}

		if(session.buy) // Buy mode
		{
			// Stack sale
			if(stackSale && clickMethod.equals(ClickMethod.SHIFT_CLICK))
			{
				// Calculate price (based on the price of one item * 64)
				double price = ((discountPrice != 0?discountPrice:tradePrice) / item.getAmount()) * 64;

				if(plugin.getEconomy().getBalance(session.getPlayer()) < price)
				{
					session.getPlayer().sendMessage(plugin.getMessage("insufficient-funds"));
					return;
				}

				// Check if the player has inventory space
				if(session.getPlayer().getInventory().firstEmpty() == -1)
				{
					session.getPlayer().sendMessage(plugin.getMessage("no-inventory-space"));
					return;
				}


				// Give the items and remove the money from the player
				plugin.getEconomy().withdrawPlayer(session.getPlayer(), price);

				ItemStack itemStack = this.item.clone();
				itemStack.setAmount(64);

				session.getPlayer().getInventory().addItem(itemStack);
				session.getPlayer().sendMessage(plugin.getMessage("bought-item", Utils.formatPrice(price)));

				return;
			}

			// Custom input
			if(clickMethod.equals(ClickMethod.RIGHT) && customInput)
			{
				plugin.getGuiTextInputService().openTextGUI(session.getPlayer(), String.valueOf(item.getAmount()), new GUITextInputListener() {
					@Override
					public void onClose() { }

					@Override
					public void onClick(String text, int anvilSlot, boolean clickedInGUI) {
						if(anvilSlot == 2)
						{
							// Parse the amount
							text = text.replace(",", "\\.");
							int value;
							try {
								value = Integer.parseInt(text);

								if(value < 0)
								{
									session.getPlayer().sendMessage(ChatColor.RED + "The value can't be negative!");
									session.getPlayer().closeInventory();
									return;
								}
							}
							catch (NumberFormatException ex) {
								session.getPlayer().sendMessage(ChatColor.RED + "Invalid value!");
								session.getPlayer().closeInventory();
								return;
							}


							// Calculate price (based on the amount of items)
							double price = ((discountPrice != 0?discountPrice:tradePrice) / item.getAmount()) * value;

							if(plugin.getEconomy().getBalance(session.getPlayer()) < price)
							{
								session.getPlayer().sendMessage(plugin.getMessage("insufficient-funds"));
								return;
							}

							// Check if the player has inventory space
							if(session.getPlayer().getInventory().firstEmpty() == -1)
							{
								session.getPlayer().sendMessage(plugin.getMessage("no-inventory-space"));
								return;
							}


							// Give the items and remove the money from the player
							int given = addItems(session.getPlayer().getInventory(), item, value);
							double paid = ((discountPrice != 0?discountPrice:tradePrice) / item.getAmount()) * given;

							plugin.getEconomy().withdrawPlayer(session.getPlayer(), paid);
							session.getPlayer().sendMessage(plugin.getMessage("bought-item", Utils.formatPrice(paid)));

							// Open the GUI again
							String defaultShop = parent.getParent().getDefaultShop();
							parent.getParent().setDefaultShop("buy");
							session.getGUI().open(session.getPlayer());
							parent.getParent().setDefaultShop(defaultShop);
						}
					}
				});
			}

			// Normal buy (per 1)
			if((clickMethod.equals(ClickMethod.RIGHT) && !customInput) || clickMethod.equals(ClickMethod.LEFT))
			{
				// Check if the player has enough money
				if(plugin.getEconomy().getBalance(session.getPlayer()) < (discountPrice != 0?discountPrice:tradePrice))
				{
					session.getPlayer().sendMessage(plugin.getMessage("insufficient-funds"));
					return;
				}

				// Check if the player has inventory space
				if(session.getPlayer().getInventory().firstEmpty() == -1)
				{
					session.getPlayer().sendMessage(plugin.getMessage("no-inventory-space"));
					return;
				}

				// Give the items and remove the money from the player
				plugin.getEconomy().withdrawPlayer(session.getPlayer(), (discountPrice != 0?discountPrice:tradePrice));
				session.getPlayer().getInventory().addItem(item.clone());
				session.getPlayer().sendMessage(plugin.getMessage("bought-item", Utils.formatPrice((discountPrice != 0?discountPrice:tradePrice))));
			}
		}
		else
		{
			if(stackSale && clickMethod.equals(ClickMethod.SHIFT_CLICK))
			{
				int totalStackSizeInInventory = 0;
				for(ItemStack is : session.getPlayer().getInventory()) {
					if(is != null && is.getAmount() > 0 && Utils.isSimilar(item, is, SELL_ITEM_CHECK_ATTRIBUTES)) {
						totalStackSizeInInventory += is.getAmount();
					}
				}

				// Check if the player has enough items
				if(totalStackSizeInInventory < 64)
				{
					session.getPlayer().sendMessage(plugin.getMessage("insufficient-items"));
					return;
				}

				// Remove the items from the player's inventory
				int amountToRemove = 64;
				for(int i=0;i<session.getPlayer().getInventory().getSize();i++) {
					ItemStack is = session.getPlayer().getInventory().getItem(i);
					if(is != null && is.getAmount() > 0 && Utils.isSimilar(item, is, SELL_ITEM_CHECK_ATTRIBUTES)) {
						if (is.getAmount() > amountToRemove) {
							is.setAmount(is.getAmount() - amountToRemove);
							amountToRemove = 0;
						} else {
							amountToRemove -= is.getAmount();
							session.getPlayer().getInventory().setItem(i, null);
						}

						if (amountToRemove <= 0)
							break;
					}
				}

				if(amountToRemove > 0)
					throw new IllegalStateException("This should never happen.");

				// Give the money to the player
				plugin.getEconomy().depositPlayer(session.getPlayer(), ((tradePrice / item.getAmount())*64));
				session.getPlayer().sendMessage(plugin.getMessage("sold-item", Utils.formatPrice((tradePrice / item.getAmount())*64)));
				return;
			}

			// Count the amount of items the player has
			int totalStackSizeInInventory = 0;
			for(ItemStack is : session.getPlayer().getInventory()) {
				if(is != null && is.getAmount() > 0 && Utils.isSimilar(item, is, SELL_ITEM_CHECK_ATTRIBUTES)) {
					totalStackSizeInInventory += is.getAmount();
				}
			}
			final int total = totalStackSizeInInventory;

			// Sell a custom amount of items
			if(clickMethod.equals(ClickMethod.RIGHT) && customInput)
			{
				plugin.getGuiTextInputService().openTextGUI(session.getPlayer(), String.valueOf(item.getAmount()), new GUITextInputListener() {
					@Override
					public void onClose() { }

					@Override
					public void onClick(String text, int anvilSlot, boolean clickedInGUI) {
						if(anvilSlot == 2)
						{
							// Parse the amount
							text = text.replace(",", "\\.");
							int value;
							try {
								value = Integer.parseInt(text);

								if(value < 0)
								{
									session.getPlayer().sendMessage(ChatColor.RED + "The value can't be negative!");
									session.getPlayer().closeInventory();
									return;
								}
							}
							catch (NumberFormatException ex) {
								session.getPlayer().sendMessage(ChatColor.RED + "Invalid value!");
								session.getPlayer().closeInventory();
								return;
							}


							// Check if the player has enough items
							if(total < value)
							{
								session.getPlayer().sendMessage(plugin.getMessage("insufficient-items"));
								return;
							}

							// Remove the items from the player's inventory
							int amountToRemove = value;
							for(int i=0;i<session.getPlayer().getInventory().getSize();i++) {
								ItemStack is = session.getPlayer().getInventory().getItem(i);
								if(is != null && is.getAmount() > 0 && Utils.isSimilar(item, is, SELL_ITEM_CHECK_ATTRIBUTES)) {
									if (is.getAmount() > amountToRemove) {
										is.setAmount(is.getAmount() - amountToRemove);
										amountToRemove = 0;
									} else {
										amountToRemove -= is.getAmount();
										session.getPlayer().getInventory().setItem(i, null);
									}

									if (amountToRemove <= 0)
										break;
								}
							}

							if(amountToRemove > 0)
								throw new IllegalStateException("This should never happen.");

							// Give the money to the player
							plugin.getEconomy().depositPlayer(session.getPlayer(), ((tradePrice / item.getAmount())*value));
							session.getPlayer().sendMessage(plugin.getMessage("sold-item", Utils.formatPrice((tradePrice / item.getAmount())*value)));

							// Open the GUI again
							String defaultShop = parent.getParent().getDefaultShop();
							parent.getParent().setDefaultShop("sell");
							session.getGUI().open(session.getPlayer());
							parent.getParent().setDefaultShop(defaultShop);
							return;
						}
					}
				});
			}

			// Normal sell
			if((clickMethod.equals(ClickMethod.RIGHT) && !customInput) || clickMethod.equals(ClickMethod.LEFT))
			{
				// Check if the player has enough items
				if(totalStackSizeInInventory < item.getAmount())
				{
					session.getPlayer().sendMessage(plugin.getMessage("insufficient-items"));
					return;
				}

				// Remove the items from the player's inventory
				int amountToRemove = item.getAmount();
				for(int i=0;i<session.getPlayer().getInventory().getSize();i++) {
					ItemStack is = session.getPlayer().getInventory().getItem(i);
					if(is != null && is.getAmount() > 0 && Utils.isSimilar(item, is, SELL_ITEM_CHECK_ATTRIBUTES)) {
						if (is.getAmount() > amountToRemove) {
							is.setAmount(is.getAmount() - amountToRemove);
							amountToRemove = 0;
						} else {
							amountToRemove -= is.getAmount();
							session.getPlayer().getInventory().setItem(i, null);
						}

						if (amountToRemove <= 0)
							break;
					}
				}

				if(amountToRemove > 0)
					throw new IllegalStateException("This should never happen.");

				// Give the money to the player
				plugin.getEconomy().depositPlayer(session.getPlayer(), tradePrice);
				session.getPlayer().sendMessage(plugin.getMessage("sold-item", Utils.formatPrice(tradePrice)));
			}
		}

		if(hasTradeLimit())
			plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(id, 1);
	}

	// Adds the given amount of the item in stacks of its max stack size, returns the amount that fitted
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

			given += stackAmount - notAdded;
			if(notAdded > 0)
				break;
		}
		return given;
	}


	/** Getters & Setters */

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

	public boolean hasTradeLimit() {
		return tradeLimit >= 0;
	}

	public int getLimitResetSeconds() {
		return limitResetSeconds;
	}

	public void setLimitResetSeconds(int limitResetSeconds) {
		this.limitResetSeconds = limitResetSeconds;

		// If it has a limit reset, register it
		if(this.limitResetSeconds > 0)
			plugin.getTradeLimitService().registerLimitResetItem(this);
		else // If it doesn't have one, unregister it
			plugin.getTradeLimitService().unregisterLimitResetItem(this);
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
		return discountStart;
	}

	public String getDiscountEnd() {
		return discountEnd;
	}

	public void calculateDiscountPrice(double discountPercentage) {
		this.discountPrice = (tradePrice/100)*discountPercentage;
	}

	public void calculateDiscountPercentage(double discountPrice) {
		this.discountPercentage = ((tradePrice-discountPrice)/tradePrice)*100;
	}

	public void calculateEndTime(LocalDateTime start, int seconds) {
		this.discountStart = TimeUtils.serialize(start);
		this.discountDurationSeconds = seconds;
		this.discountEnd = TimeUtils.getEnd(start, seconds);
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
		if(displayName != null)
			return displayName;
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

	@Override
	public void toConfig(ConfigurationSection conf) {
		// Set the basic data
		conf.set("id", id);
		conf.set("type", "tradable");

		// Item & Display
		conf.set("item", item.clone());
		if(displayName != null)
			conf.set("display-name", displayName.replace("\ufffd", "&"));
		if(displayLore != null)
		{
			List<String> confDisplayLore = new ArrayList<>(displayLore);
			confDisplayLore.replaceAll(s -> s.replace("\ufffd", "&"));
			conf.set("display-lore", confDisplayLore);
		}

		// Discount
		conf.set("Discount.discount-percentage", discountPercentage);
		conf.set("Discount.discount-price", discountPrice);
		if(discountStart != null)
		{
			conf.set("Discount.discount-start", discountStart);
			conf.set("Discount.duration", discountDurationSeconds);
			conf.set("Discount.discount-end", TimeUtils.getEnd(discountStart, discountDurationSeconds));
		}

		// Behaviour
		conf.set("trade-price", tradePrice);
		conf.set("show-price", showPrice);
		conf.set("custom-input", customInput);
		conf.set("stack-sale-enabled", stackSale);

		// Limit
		conf.set("trade-limit", tradeLimit);
		conf.set("limit-reset-seconds", limitResetSeconds);
	}
}
