/*
 * A shop entry that, when bought, either runs its configured commands for the buyer or hands over
 * a copy of its item tagged with its ID, charging the buyer's economy balance. fromConfig and
 * toConfig read and write the same keys, storing colour codes as & and translating them back on
 * load. getDisplayItem builds the lore with price, discount and description for each viewer.
 * onClick checks the per-player trade limit from TradeLimitService, clamps the amount to what
 * remains, checks funds and space, then charges and records the trade.
 */
package nl.cytavio.dtltraders.guis.tradegui.items;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.custominventory.GUITextInputListener;
import nl.cytavio.dtltraders.guis.ClickMethod;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUIPage;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUISession;
import nl.cytavio.dtltraders.utils.TimeUtils;
import nl.cytavio.dtltraders.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CommandsGUIItem extends AGUIItem {
	/**
	 * The template item; display, purchase and saving work on clones of it, and its stack amount
	 * is the unit count that tradePrice pays for.
	 */
	private ItemStack item;
	private String displayName;
	private List<String> displayLore;
	private RunMode runMode;
	private List<ItemCommand> commands;
	/**
	 * Price of one full stack of the template; the per-unit cost is this divided by the stack
	 * amount.
	 */
	private double tradePrice;
	private boolean showPrice;
	private boolean customValue;
	private boolean stackSale;
	/**
	 * A negative value means no limit (see hasTradeLimit); 0 or more is the most units a player
	 * may trade.
	 */
	private int tradeLimit;
	/**
	 * Only values above zero register the item with TradeLimitService for limit resets.
	 */
	private int limitResetSeconds;
	private int discountDurationSeconds;
	private double discountPercentage;
	/**
	 * 0.0 means no discount; any other value replaces tradePrice in every purchase and shows in
	 * the buy mode lore.
	 */
	private double discountPrice;
	/**
	 * TimeUtils string. The shorter constructor keeps this initial value; the full constructor and
	 * calculateEndTime replace it.
	 */
	private String discountStart = TimeUtils.serialize(LocalDateTime.now());
	private String discountEnd;



	private boolean showDescription;

	/**
	 * BUY_AND_RUN runs the commands on purchase; BUY_AND_KEEP gives a copy of the item instead.
	 */
	public enum RunMode {
		BUY_AND_RUN, BUY_AND_KEEP
	}

	public enum ItemCommandExecutor {
		PLAYER, CONSOLE, OP
	}

	/**
	 * One stored command with the sender it runs as; %player% in the text becomes the buyer's name
	 * at run time.
	 */
	public static class ItemCommand {

		private ItemCommandExecutor executor;
		private String command;

		public ItemCommand(ItemCommandExecutor executor, String command) {
			this.executor = executor;
			this.command = command;
		}

		@SuppressWarnings("deprecation")
		public void execute(Player player) {
			CommandSender sender = null;
			// PLAYER runs with the buyer's own permissions; CONSOLE runs as the server console.
			switch (executor) {
			case PLAYER:
				sender = player;
				break;
			case CONSOLE:
				sender = Bukkit.getConsoleSender();
				break;
			case OP:
				// OP spawns a temporary Citizens player NPC at the world spawn, grants it
				// operator, runs the command as that entity, then revokes operator, despawns and
				// deregisters it, returning early so the shared dispatch below does not run a
				// second time.
				NPC npc = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, "OPPlayer");
				npc.spawn(player.getWorld().getSpawnLocation());
				npc.getEntity().setOp(true);
				sender = npc.getEntity();

				Bukkit.dispatchCommand(sender, command.replace("%player%", player.getName()));
				npc.getEntity().setOp(false);
				npc.despawn();
				CitizensAPI.getNPCRegistry().deregister(npc);
				return;
			}
			Bukkit.dispatchCommand(sender, command.replace("%player%", player.getName()));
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

	/**
	 * Lines stored with & codes; getDisplayItem translates them when shown.
	 */
	private List<String> description;

	/**
	 * The owning page; parent.getParent() supplies the price format for each shop mode.
	 */
	private TradeGUIPage parent;

	private Main plugin;

	/**
	 * Registration happens here rather than in fromConfig or createNew, so building an instance is
	 * enough to make it known to CommandItemService and, with a reset period above zero, to
	 * TradeLimitService.
	 */
	public CommandsGUIItem(int id, Main plugin, TradeGUIPage parent, ItemStack item, String displayName,
			List<String> displayLore, RunMode runMode, List<ItemCommand> commands, double tradePrice, boolean showPrice,
			boolean customValue, boolean stackSale, int tradeLimit, int limitResetSeconds, double discountPercentage,
			double discountPrice, String discountStart, int discountDurationSeconds, String discountEnd,
			List<String> description, boolean showDescription) {
		super(id, showDescription);
		this.plugin = plugin;
		this.parent = parent;
		this.item = item;
		this.displayName = displayName;
		this.displayLore = displayLore;
		this.runMode = runMode;
		this.commands = commands;
		this.tradePrice = tradePrice;
		this.showPrice = showPrice;
		this.customValue = customValue;
		this.stackSale = stackSale;
		this.tradeLimit = tradeLimit;
		this.limitResetSeconds = limitResetSeconds;
		this.discountPercentage = discountPercentage;
		this.discountPrice = discountPrice;
		this.discountStart = discountStart;
		this.discountDurationSeconds = discountDurationSeconds;
		this.discountEnd = discountEnd;
		this.description = description;
		this.showDescription = showDescription;
		if (hasLimitResetSeconds()) {
			plugin.getTradeLimitService().registerLimitResetItem(this);
		}
		plugin.getCommandItemService().registerCommandsItem(this);
	}

	/**
	 * Reads the keys toConfig writes. run-mode and each executor go through valueOf, so a missing
	 * or unknown name throws and stops loading this item. Absent numbers and flags read as 0 or
	 * false, so a missing trade-limit reads as 0, which is a limit, not the -1 that createNew uses
	 * for none.
	 */
	public static CommandsGUIItem fromConfig(Main plugin, TradeGUIPage parent, ConfigurationSection conf) {
		int id = conf.getInt("id");
		ItemStack item;
		// The item is either a serialized ItemStack, as toConfig writes it, or a section that
		// Utils.itemstackFromConfig builds one from.
		if (conf.isItemStack("item")) {
			item = conf.getItemStack("item");
		} else {
			item = Utils.itemstackFromConfig(conf.getConfigurationSection("item"));
		}

		String displayName = conf.getString("display-name");
		if (displayName != null) {
			// Turns the stored & codes back into the section-sign codes that toConfig replaced.
			displayName = ChatColor.translateAlternateColorCodes('&', displayName);
		}

		List<String> displayLore = conf.getStringList("display-lore");
		if (displayLore != null) {
			displayLore.replaceAll(lore -> ChatColor.translateAlternateColorCodes('&', lore));
		}

		RunMode runMode = RunMode.valueOf(conf.getString("run-mode"));

		List<ItemCommand> commands = new ArrayList<>();
		if (conf.contains("commands")) {
			// Commands are read in key order; toConfig writes them under keys 0, 1, 2 and so on.
			for (String key : conf.getConfigurationSection("commands").getKeys(false)) {
				ItemCommandExecutor executor = ItemCommandExecutor.valueOf(conf.getString("commands." + key + ".executor"));
				String command = conf.getString("commands." + key + ".command");
				commands.add(new ItemCommand(executor, command));
			}
		}

		double tradePrice = conf.getDouble("trade-price");
		boolean showPrice = conf.getBoolean("show-price");
		boolean customValue = conf.getBoolean("custom-input");
		boolean stackSale = conf.getBoolean("stack-sale-enabled");
		int tradeLimit = conf.getInt("trade-limit");
		int limitResetSeconds = conf.getInt("limit-reset-seconds");

		/*
		 * Retrieve discount related values
		 */
		double discountPercentage = conf.getDouble("Discount.discount-percentage");
		double discountPrice = conf.getDouble("Discount.discount-price");
		// Null when the key is absent; toConfig then skips all discount timing keys on the next
		// save.
		String discountStart = conf.getString("Discount.discount-start");
		int discountDurationSeconds = conf.getInt("Discount.duration");
		String discountEnd = conf.getString("Discount.discount-end");

		// Description lines stay untranslated here and are translated only when displayed.
		List<String> description = new ArrayList<>();

		if (conf.contains("description")) {
			for (String s : conf.getStringList("description")) {
				description.add(s);
			}
		}

		boolean showDescription = conf.getBoolean("show-description");

		return new CommandsGUIItem(id, plugin, parent, item, displayName, displayLore, runMode, commands, tradePrice, showPrice,
				customValue, stackSale, tradeLimit, limitResetSeconds, discountPercentage, discountPrice, discountStart,
				discountDurationSeconds, discountEnd, description, showDescription);
	}

	/**
	 * Defaults for a newly added item: price 10 and shown, no trade limit and no reset (-1), no
	 * discount, a discount window of zero seconds starting now, no description but showDescription
	 * on.
	 */
	public static CommandsGUIItem createNew(Main plugin, TradeGUIPage parent, ItemStack item) {
		return new CommandsGUIItem(generateNextItemID(plugin), plugin, parent, item, null, null, RunMode.BUY_AND_RUN,
				new ArrayList<>(), 10, true, false, false, -1, -1, 0, 0, TimeUtils.serialize(LocalDateTime.now()),
				0, TimeUtils.getEnd(LocalDateTime.now(), 0), null, true);
	}

	/**
	 * Cloned first so the name and lore changes below never touch the stored template.
	 */
	@Override
	public ItemStack getDisplayItem(TradeGUISession session) {
		ItemStack is = item.clone();

		// The editing view always shows the price, whatever showPrice says, and puts the
		// description before the item's own lore, which is added without translating & codes.
		if (session.isEditing) {
			ItemMeta itemMeta = is.getItemMeta();
			if (displayName != null) {
				itemMeta.setDisplayName(displayName);
			}

			List<String> customLore = new ArrayList<>();

			String price = parent.getParent().getPriceFormat(session.shopMode).replace("%price%",
					Utils.formatPrice(tradePrice));

			// The discount block shows only in buy mode with a non-zero discountPrice: the normal
			// price struck through, then the discount price and its end date.
			if (discountPrice != 0.0 && session.shopMode.equals("buy")) {

				customLore.add(ChatColor.translateAlternateColorCodes('&', "&m" + price));

				String newPrice = ChatColor.AQUA + "Discount price: " + ChatColor.RED + Utils.formatPrice(discountPrice);

				customLore.add(newPrice);

				customLore.add(ChatColor.AQUA + "End date: " + ChatColor.RED + discountEnd);

			} else {
				customLore.add(price);
			}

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
		}

		// The normal view shows the price only when showPrice is on, then the item's own lore with
		// & codes translated, then the description if enabled.
		ItemMeta im = is.getItemMeta();

		if (displayName != null) {
			im.setDisplayName(displayName);
		}

		List<String> newLore = new ArrayList<>();

		if (showPrice) {
			String price = parent.getParent().getPriceFormat(session.shopMode).replace("%price%",
					Utils.formatPrice(tradePrice));

			if (discountPrice != 0.0 && session.shopMode.equals("buy")) {

				newLore.add(ChatColor.STRIKETHROUGH + price);

				String newPrice = ChatColor.AQUA + "Discount price: " + ChatColor.RED + Utils.formatPrice(discountPrice);

				newLore.add(newPrice);

				newLore.add(ChatColor.AQUA + "End: " + ChatColor.RED + discountEnd);

			} else {

				newLore.add(price);
			}
		}
		if (im.hasLore()) {
			for (String l : im.getLore()) {
				newLore.add(ChatColor.translateAlternateColorCodes('&', l));
			}
		}

		if (description != null && !description.isEmpty() && showDescription) {
			for (String d : description) {
				newLore.add(ChatColor.translateAlternateColorCodes('&', d));
			}
		}

		im.setLore(newLore);
		is.setItemMeta(im);
		return is;
	}

	/**
	 * Only buy mode does anything; in any other shopMode the method returns after the limit check.
	 */
	@Override
	public void onClick(TradeGUISession session, int slot, ClickMethod clickMethod) {
		/*
		 * checks trade limit
		 */
		if (hasTradeLimit()) {
			// Refuses once the player's traded count has reached the limit, e.g. limit 10 with 10
			// already traded.
			int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer()).getItemTradeAmount(id);

			if (itemsTraded >= tradeLimit) {
				session.getPlayer().sendMessage(plugin.getMessage(session.shopMode.equals("buy") ? "buy-limit-reached"
						: "sell-limit-reached"));
				return;
			}
		}

		if (session.shopMode.equals("buy")) {
			// Buys one stack's worth: every command runs before the money is withdrawn, then the
			// amount is added to the player's trade count.
			if (runMode == RunMode.BUY_AND_RUN) {
				int amount = item.getAmount();

				/*
				 * checks trade limit
				 */
				if (hasTradeLimit()) {
					int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer())
							.getItemTradeAmount(id);

					// Clamps the amount to what remains: limit 10, 8 traded and a stack of 4 give
					// left = 2.
					if (getTradeLimit() < itemsTraded + amount) {
						int left = getTradeLimit() - itemsTraded;
						System.out.println("items left: " + left);
						amount = left;
					}

				}

				// Price scales per unit: tradePrice 10 for a stack of 4 is 2.5 each, so the
				// clamped 2 units cost 5.0. A non-zero discountPrice replaces tradePrice here.
				double price = (discountPrice != 0.0 ? discountPrice : tradePrice) / item.getAmount() * amount;

				if (plugin.getEconomy().getBalance(session.getPlayer()) < price) {
					session.getPlayer().sendMessage(plugin.getMessage("insufficient-funds"));
					return;
				}
				// Each command runs once per purchase whatever the clamped amount.
				for (ItemCommand cmd : commands) {
					cmd.execute(session.getPlayer());
				}
				plugin.getEconomy().withdrawPlayer(session.getPlayer(), price);
				session.getPlayer().sendMessage(plugin.getMessage("bought-item", Utils.formatPrice(price)));
				if (hasTradeLimit()) {
					plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(id, amount);
				}
			} else if (runMode == RunMode.BUY_AND_KEEP) {
				// A shift click buys only when stack sale is on, as 64 units; the later branches
				// match only RIGHT or LEFT, so a shift click without stack sale buys nothing.
				if (stackSale && clickMethod.equals(ClickMethod.SHIFT_CLICK)) {
					int amount = 64;

					/*
					 * checks trade limit
					 */
					if (hasTradeLimit()) {
						int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer())
								.getItemTradeAmount(id);

						if (getTradeLimit() < itemsTraded + amount) {
							int left = getTradeLimit() - itemsTraded;
							System.out.println("items left: " + left);
							amount = left;
						}
					}

					double price = (discountPrice != 0.0 ? discountPrice : tradePrice) / item.getAmount() * amount;

					if (plugin.getEconomy().getBalance(session.getPlayer()) < price) {
						session.getPlayer().sendMessage(plugin.getMessage("insufficient-funds"));
						return;
					}
					// firstEmpty returns -1 when no slot is empty; with a free slot, whatever
					// still does not fit is dropped at the player's feet below.
					if (session.getPlayer().getInventory().firstEmpty() == -1) {
						session.getPlayer().sendMessage(plugin.getMessage("no-inventory-space"));
						return;
					}
					plugin.getEconomy().withdrawPlayer(session.getPlayer(), price);

					// The given copy carries this item's ID through CommandItemService, and its
					// amount is set to the bought count.
					ItemStack itemWithId = plugin.getCommandItemService().addIDToItem(item.clone(), id);
					itemWithId.setAmount(amount);

					session.getPlayer().getInventory().addItem(itemWithId).values().forEach(left ->
							session.getPlayer().getWorld().dropItem(session.getPlayer().getLocation(), left));
					
					session.getPlayer().sendMessage(plugin.getMessage("bought-item", Utils.formatPrice(price)));

					if (hasTradeLimit()) {
						plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(id, amount);
					}
				}
				// With custom input on, a right click asks for a count in an anvil prefilled with
				// the stack amount and returns; the purchase happens in the text listener.
				if (customValue && clickMethod.equals(ClickMethod.RIGHT)) {
					plugin.getGuiTextInputService().openTextGUI(session.getPlayer(), String.valueOf(item.getAmount()),
							new GUITextInputListener() {

						@Override
						public void onClose() {

						}

						// Runs on every click in the anvil, whichever slot, with the typed text.
						@Override
						public void onClick(String text, int slot, boolean clickedInGUI) {
							text = text.replace(",", "\\.");
							int value;
							try {
								// Only whole numbers parse; zero, negative or unparsable text
								// closes the anvil with a message.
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

							/*
							 * checks trade limit
							 */
							if (hasTradeLimit()) {
								int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer())
										.getItemTradeAmount(id);

								if (getTradeLimit() < itemsTraded + value) {
									int left = getTradeLimit() - itemsTraded;
									System.out.println("items left: " + left);
									value = left;
								}
							}

							// After clamping, 0 or less means the limit is already used up.
							if (value <= 0) {
								session.getPlayer().sendMessage(plugin.getMessage("buy-limit-reached"));
								session.getPlayer().closeInventory();
								return;
							}

							double price = (discountPrice != 0.0 ? discountPrice : tradePrice) / item.getAmount() * value;

							// Lacking funds or a free slot sends a message but leaves the anvil
							// open.
							if (plugin.getEconomy().getBalance(session.getPlayer()) < price) {
								session.getPlayer().sendMessage(plugin.getMessage("insufficient-funds"));
								return;
							}
							if (session.getPlayer().getInventory().firstEmpty() == -1) {
								session.getPlayer().sendMessage(plugin.getMessage("no-inventory-space"));
								return;
							}
							plugin.getEconomy().withdrawPlayer(session.getPlayer(), price);

							ItemStack itemWithId = plugin.getCommandItemService().addIDToItem(item.clone(), id);
							itemWithId.setAmount(value);

							session.getPlayer().getInventory().addItem(itemWithId).values().forEach(left ->
									session.getPlayer().getWorld().dropItem(session.getPlayer().getLocation(), left));
							
							session.getPlayer().sendMessage(plugin.getMessage("bought-item", Utils.formatPrice(price)));

							if (hasTradeLimit()) {
								plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(id,
										value);
							}

							// Reopens the shop at its first page after the purchase, since the
							// anvil replaced its view.
							session.getGUI().open(session.getPlayer());
						}
					});
					return;
				} else if ((clickMethod.equals(ClickMethod.RIGHT) && !customValue) || clickMethod.equals(ClickMethod.LEFT)) {
					int amount = item.getAmount();

					/*
					 * checks trade limit
					 */
					if (hasTradeLimit()) {
						int itemsTraded = plugin.getTradeLimitService().getLimits(session.getPlayer())
								.getItemTradeAmount(id);

						if (getTradeLimit() < itemsTraded + amount) {
							int left = getTradeLimit() - itemsTraded;
							System.out.println("items left: " + left);
							amount = left;
						}
					}

					double price = (discountPrice != 0.0 ? discountPrice : tradePrice) / item.getAmount() * amount;

					if (plugin.getEconomy().getBalance(session.getPlayer()) < price) {
						session.getPlayer().sendMessage(plugin.getMessage("insufficient-funds"));
						return;
					}
					if (session.getPlayer().getInventory().firstEmpty() == -1) {
						session.getPlayer().sendMessage(plugin.getMessage("no-inventory-space"));
						return;
					}
					ItemStack itemWithId = plugin.getCommandItemService().addIDToItem(item.clone(), id);
					itemWithId.setAmount(amount);

					session.getPlayer().getInventory().addItem(itemWithId);
					plugin.getEconomy().withdrawPlayer(session.getPlayer(), price);
					session.getPlayer().sendMessage(plugin.getMessage("bought-item", Utils.formatPrice(price)));

					if (hasTradeLimit()) {
						plugin.getTradeLimitService().getLimits(session.getPlayer()).addItemTradeAmount(id, amount);
					}
				}
			}
			return;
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

	public boolean isCustomInput() {
		return customValue;
	}

	public void setCustomInput(boolean customInput) {
		this.customValue = customInput;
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
	 * Negative means unlimited; 0 is a limit like any other.
	 */
	public boolean hasTradeLimit() {
		return tradeLimit >= 0;
	}

	public int getLimitResetSeconds() {
		return limitResetSeconds;
	}

	/**
	 * Keeps the TradeLimitService registration in step: above zero registers, zero or below
	 * unregisters.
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
	 * Setting either discount value recomputes the other from the current tradePrice, so the two
	 * stay consistent only while tradePrice is unchanged.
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
		return discountStart;
	}

	public String getDiscountEnd() {
		return discountEnd;
	}

	/**
	 * Example: tradePrice 20 and 25 percent give 20 / 100 * 75 = 15.
	 */
	public void calculateDiscountPrice(double discountPercentage) {
		this.discountPrice = tradePrice / 100 * (100 - discountPercentage);
	}

	/**
	 * Example: tradePrice 20 and price 15 give (20 - 15) / 20 * 100 = 25; with tradePrice 0 the
	 * double division yields NaN or infinity.
	 */
	public void calculateDiscountPercentage(double discountPrice) {
		this.discountPercentage = (tradePrice - discountPrice) / tradePrice * 100;
	}

	/**
	 * Sets start, duration and end together so the stored end matches start plus seconds as
	 * TimeUtils.getEnd computes it.
	 */
	public void calculateEndTime(LocalDateTime start, int seconds) {
		this.discountStart = TimeUtils.serialize(start);
		this.discountDurationSeconds = seconds;
		this.discountEnd = TimeUtils.getEnd(start, seconds);
	}

	@Override
	public List<String> getItemDescription() {
		// Returns the stored list itself, so the caller's changes change the item; null gives a
		// new empty list.
		if (description == null) {
			return new ArrayList<>();
		} else {
			return description;
		}

	}

	@Override
	public boolean isShowDescription() {
		return showDescription;
	}

	@Override
	public void setShowDescription(boolean showDescription) {
		this.showDescription = showDescription;
	}

	@Override
	public ItemStack getMainItem() {
		// A copy, so callers cannot alter the template; setMainItem stores the given stack as it
		// is.
		return item.clone();
	}

	@Override
	public void setMainItem(ItemStack item) {
		this.item = item;
	}

	@Override
	public String getDisplayName() {
		// Never returns null; an item without a custom name gives an empty string.
		if (displayName != null) {
			return displayName;
		}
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

	public void setDescription(List<String> description) {
		this.description = description;
	}

	/**
	 * Writes the keys fromConfig reads, with type commands. Section-sign codes become & so
	 * fromConfig can translate them back. discount-end is recomputed from discountStart and the
	 * duration rather than taken from discountEnd, and the discount timing keys are skipped when
	 * discountStart is null.
	 */
	@Override
	public void toConfig(ConfigurationSection conf) {
		conf.set("id", id);
		conf.set("type", "commands");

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
		conf.set("run-mode", runMode.toString());
		// Commands are numbered from 0 upward, matching the key order fromConfig reads.
		for (int i = 0; i < commands.size(); i++) {
			ItemCommand cmd = commands.get(i);
			conf.set("commands." + i + ".executor", cmd.getExecutor().toString());
			conf.set("commands." + i + ".command", cmd.getCommand());
		}

		conf.set("trade-price", tradePrice);
		conf.set("show-price", showPrice);
		conf.set("custom-input", customValue);
		conf.set("stack-sale-enabled", stackSale);
		conf.set("trade-limit", tradeLimit);
		conf.set("limit-reset-seconds", limitResetSeconds);

		/*
		 * save discount specific variables
		 */
		conf.set("Discount.discount-percentage", discountPercentage);
		conf.set("Discount.discount-price", discountPrice);
		if (discountStart != null) {
			conf.set("Discount.discount-start", discountStart);
			conf.set("Discount.duration", discountDurationSeconds);
			conf.set("Discount.discount-end", TimeUtils.getEnd(discountStart, discountDurationSeconds));
		}

	}

    /**
     * Shorter constructor: custom input, stack sale, discount and description stay at their field
     * defaults (false, 0, null), discountStart keeps its initial time, and only the ID goes to the
     * superclass.
     */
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

        if (hasLimitResetSeconds()) {
            plugin.getTradeLimitService().registerLimitResetItem(this);
        }
        // Every instance registers itself, including ones built by fromConfig, so a
        // reload creates a fresh registration per item.
        plugin.getCommandItemService().registerCommandsItem(this);
    }
}
