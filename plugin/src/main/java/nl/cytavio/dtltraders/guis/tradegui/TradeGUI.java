/*
 * Builds and drives a single-page shop inventory with three modes: buy, sell and trade. The
 * current mode is held in each TradeGUISession. generateInventory has the page render the items
 * for the session's mode and then draws the exit and shop selectors on top. onClick checks the
 * selector slots first and passes every click that is not on an exit slot on to the page. Every
 * constructor reads selector items and price formats from the plugin config. toConfig and
 * fromConfig save and restore the title, pages and enabled modes, and fromConfig keeps only the
 * lowest-indexed page.
 */
package nl.cytavio.dtltraders.guis.tradegui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.guis.AGUI;
import nl.cytavio.dtltraders.guis.ClickMethod;
import nl.cytavio.dtltraders.guis.GUISession;
import nl.cytavio.dtltraders.guis.tradegui.items.AGUIItem;
import nl.cytavio.dtltraders.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Shop GUI limited to one page, with exit and shop (buy, sell, trade) selector controls drawn over
 * the page.
 */
public class TradeGUI extends AGUI {

	/**
	 * The shop modes in the order the shop selector steps through them.
	 */
	private static final List<String> SHOP_MODES = Arrays.asList("buy", "sell", "trade");

	private String title;
	private List<TradeGUIPage> pages;
	/**
	 * toConfig saves whatever is stored here, including a command that fromConfig loaded, even
	 * though getShopCommand returns "none".
	 */
	private String shopCommand = "none";

	private Selector backSelector;
	private Selector nextSelector;
	private Selector exitSelector;
	private Selector buySellSelector;
	private Selector tradeSelector;

	private boolean buyShopEnabled = true;
	private boolean sellShopEnabled = true;
	private boolean tradeShopEnabled = true;
	private String defaultShop = "buy";
	
	private String buyPriceFormat;
	private String sellPriceFormat;

	public TradeGUI(Main plugin, String title, List<TradeGUIPage> pages) {
		super(plugin);

		this.title = title;
		this.pages = pages;

		loadDefaults();
	}

	/**
	 * Used only by fromConfig, which fills in title and pages afterwards; both stay null until
	 * then.
	 */
	private TradeGUI(Main plugin) {
		super(plugin);
		loadDefaults();
	}

	private void loadDefaults() {
		backSelector = Selector.getByConfig(plugin, plugin.getConfig().getConfigurationSection("page-selectors.back"));
		nextSelector = Selector.getByConfig(plugin, plugin.getConfig().getConfigurationSection("page-selectors.next"));
		exitSelector = Selector.getByConfig(plugin, plugin.getConfig().getConfigurationSection("page-selectors.exit"));
		buySellSelector = Selector.getByConfig(plugin, plugin.getConfig().getConfigurationSection("shop-selectors"), "buy", "sell");
		// Both shop selectors read the same section, so they share slots and position. The trade
		// selector uses the trade item for both of its states.
		tradeSelector = Selector.getByConfig(plugin, plugin.getConfig().getConfigurationSection("shop-selectors"), "trade", "trade");
		buyPriceFormat = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("buy-price-format"));
		sellPriceFormat = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("sell-price-format"));
	}

	@Override

	public void onClick(GUISession guiSession, int slot, ClickMethod clickMethod) {
		TradeGUISession session = (TradeGUISession) guiSession;

		int pageIndex = session.getPageIndex();
		checkPageIndex(pageIndex);

		TradeGUIPage page = pages.get(pageIndex);

		// The exit check runs first and returns, so the page never sees a click on an exit slot.
		if (exitSelector.isInSlot(page.getSize(), slot)) {
			session.getPlayer().closeInventory();
			return;
		}

		// The selector steps to the next enabled mode in the order buy, sell, trade.
		if (buySellSelector.isInSlot(page.getSize(), slot)) {
			// A fresh render for the changed mode is passed to Utils.updateInventory along with
			// the open top inventory, and the player's client is then told to refresh.
			Inventory inv = session.getPlayer().getOpenInventory().getTopInventory();
			session.setShopMode(getNextShopMode(session.shopMode));
			Utils.updateInventory(inv, generateInventory(session));
			session.getPlayer().updateInventory();
		}

		// Also reached after a mode switch, so the clicked slot is looked up in the new mode's
		// item array.
		page.onClick(session, slot, clickMethod);
	}

	@Override
	public Inventory generateInventory(GUISession guiSession) {
		TradeGUISession session = (TradeGUISession) guiSession;

		int pageIndex = session.getPageIndex();
		checkPageIndex(pageIndex);

		Inventory inv = pages.get(pageIndex).generateInventory(session, title);

		// Drawn after the page items, so selector slots overwrite any item the page holds there.
		// Back and next selectors are drawn only in the editing render.
		exitSelector.insert(inv, true);
		insertShopSelector(inv, session);

		return inv;
	}

	/**
	 * Draws the selector item of the session's mode.
	 */
	private void insertShopSelector(Inventory inv, TradeGUISession session) {
		buySellSelector.insert(inv, session.buy);
		// In trade mode the trade item is drawn over the same slots. It replaces the not-active
		// item that buySellSelector drew, because buy is false.
		if (session.shopMode.equals("trade")) {
			tradeSelector.insert(inv, true);
		}
	}

	public ItemStack[] generateInventoryForEditing(Player p, int pageIndex, String shopMode) {
		checkPageIndex(pageIndex);

		// This session is never opened for the player; it only carries the page index and mode
		// into the page render.
		TradeGUISession dummySession = new TradeGUISession(p, this, pageIndex);
		dummySession.isEditing = true;
		dummySession.setShopMode(shopMode);

		Inventory inv = pages.get(pageIndex).generateInventory(dummySession, title);
		// Back and next are drawn in their not-active state.
		backSelector.insert(inv, false);
		nextSelector.insert(inv, false);
		exitSelector.insert(inv, true);
		insertShopSelector(inv, dummySession);

		return inv.getContents();
	}

	@Override
	protected GUISession generateSession(Player p, int pageIndex) {
		TradeGUISession session = new TradeGUISession(p, this, pageIndex);
		session.setShopMode(getOpeningShop());
		return session;
	}

	public TradeGUIPage addPage(int size) {
		// At most one page is allowed, so a second call throws.
		if (pages.size() >= 1) {
			throw new UnsupportedOperationException("Multiple pages are only available in the premium version");
		}

		// The buy and sell arrays start empty at the page size; the page constructor creates the
		// trade array itself.
		TradeGUIPage newPage = new TradeGUIPage(this, size, new AGUIItem[size], new AGUIItem[size]);
		pages.add(newPage);
		return newPage;
	}

	public void removePage(int pageIndex) {
		pages.remove(pageIndex);
	}

	private void checkPageIndex(int pageIndex) {
		if (pageIndex < 0 || pageIndex >= pages.size()) {
			throw new IllegalArgumentException("Page out of range! (" + pageIndex + ")");
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<TradeGUIPage> getPages() {
		// Returns a read-only view, so pages can change only through addPage and removePage.
		return Collections.unmodifiableList(pages);
	}

	public TradeGUIPage getPage(int pageIndex) {
		return pages.get(pageIndex);
	}

	public int getPageAmount() {
		return pages.size();
	}

	public String getShopCommand() {
		return "none";
	}

	public void setShopCommand(String shopCommand) {
		throw new UnsupportedOperationException("Shop commands are only available in the premium version");
	}

	public Selector getBackSelector() {
		return backSelector;
	}

	public Selector getNextSelector() {
		return nextSelector;
	}

	public Selector getExitSelector() {
		return exitSelector;
	}

	public Selector getBuySellSelector() {
		return buySellSelector;
	}

	public String getPriceFormat(boolean buy) {
		return buy ? buyPriceFormat : sellPriceFormat;
	}

	/**
	 * Only the sell mode has its own format; buy and trade show the buy format.
	 */
	public String getPriceFormat(String shopMode) {
		return getPriceFormat(!shopMode.equals("sell"));
	}

	public boolean isBuyShopEnabled() {
		return buyShopEnabled;
	}

	public void setBuyShopEnabled(boolean buyShopEnabled) {
		this.buyShopEnabled = buyShopEnabled;
	}

	public boolean isSellShopEnabled() {
		return sellShopEnabled;
	}

	public void setSellShopEnabled(boolean sellShopEnabled) {
		this.sellShopEnabled = sellShopEnabled;
	}

	public boolean isTradeShopEnabled() {
		return tradeShopEnabled;
	}

	public void setTradeShopEnabled(boolean tradeShopEnabled) {
		this.tradeShopEnabled = tradeShopEnabled;
	}

	public String getDefaultShop() {
		return defaultShop;
	}

	public void setDefaultShop(String defaultShop) {
		this.defaultShop = defaultShop;
	}

	private boolean isShopEnabled(String shopMode) {
		// Any mode other than buy or sell reads the trade flag, an unknown string included.
		return shopMode.equals("buy") ? buyShopEnabled : shopMode.equals("sell") ? sellShopEnabled : tradeShopEnabled;
	}

	/**
	 * The enabled mode after the given one in the order buy, sell, trade (wrapping round); the
	 * given mode itself when no other is enabled.
	 */
	public String getNextShopMode(String shopMode) {
		for (int i = 1; i <= SHOP_MODES.size(); i++) {
			// Example: from buy, with sell off and trade on, i=1 reaches sell (disabled) and i=2
			// returns trade. An unknown mode has indexOf -1, so the search starts at buy.
			String next = SHOP_MODES.get((SHOP_MODES.indexOf(shopMode) + i) % SHOP_MODES.size());
			if (isShopEnabled(next)) {
				return next;
			}
		}
		return shopMode;
	}

	/**
	 * The mode a session opens in: the default shop when it is enabled, else the first enabled of
	 * buy, sell, trade.
	 */
	public String getOpeningShop() {
		// Searching after trade wraps round to buy first.
		return isShopEnabled(defaultShop) ? defaultShop : getNextShopMode("trade");
	}
	
	public void toConfig(ConfigurationSection conf) {
		// Turns section signs back into ampersands, reversing the translation that fromConfig
		// applies.
		conf.set("title", title.replace("§", "&"));
		conf.set("command", shopCommand);
		conf.set("buy-shop-enabled", buyShopEnabled);
		conf.set("sell-shop-enabled", sellShopEnabled);
		conf.set("trade-shop-enabled", tradeShopEnabled);

		for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
			// Pages are keyed page-0, page-1 and so on by list position, the form fromConfig
			// parses.
			pages.get(pageIndex).toConfig(conf.createSection("pages.page-" + pageIndex));
		}
	}

	public static TradeGUI fromConfig(Main plugin, ConfigurationSection conf) {
		TradeGUI gui = new TradeGUI(plugin);
		gui.title = ChatColor.translateAlternateColorCodes('&', conf.getString("title"));
		if (conf.contains("command")) {
			gui.shopCommand = conf.getString("command");
		}
		// Modes missing from the file stay enabled.
		gui.buyShopEnabled = !conf.contains("buy-shop-enabled") || conf.getBoolean("buy-shop-enabled");
		gui.sellShopEnabled = !conf.contains("sell-shop-enabled") || conf.getBoolean("sell-shop-enabled");
		gui.tradeShopEnabled = !conf.contains("trade-shop-enabled") || conf.getBoolean("trade-shop-enabled");

		Map<TradeGUIPage, Integer> indexedPages = new HashMap<TradeGUIPage, Integer>();
		for (String pageStr : conf.getConfigurationSection("pages").getKeys(false)) {
			try {
				// The text after the page- prefix must parse as an int; any other key throws and
				// is logged below.
				int pageIndex = Integer.parseInt(pageStr.substring("page-".length(), pageStr.length()));

				// containsValue checks every index stored so far, so two keys naming the same
				// number, such as page-1 and page-01, are caught here.
				if (indexedPages.containsValue(pageIndex)) {
					throw new IllegalStateException("Duplicate index " + pageIndex);
				}

				if (pageIndex < 0) {
					throw new IllegalStateException("Negative index " + pageIndex);
				}

				TradeGUIPage page = TradeGUIPage.fromConfig(plugin, gui, conf.getConfigurationSection("pages." + pageStr));
				indexedPages.put(page, pageIndex);
			} catch (Exception e) {
				plugin.getLogger().warning("Invalid page format '" + pageStr + "': " + e);
				e.printStackTrace();
			}
		}

		List<TradeGUIPage> pages = new ArrayList<TradeGUIPage>(indexedPages.keySet());
		pages.sort(new Comparator<TradeGUIPage>() {

			@Override
			public int compare(TradeGUIPage o1, TradeGUIPage o2) {
				// The subtraction cannot overflow, because every stored index is zero or more.
				return indexedPages.get(o1) - indexedPages.get(o2);
			}

		});

		// Only the lowest-indexed page survives: keys page-3 and page-1 sort to [1, 3], and page-1
		// is kept.
		while (pages.size() > 1) {
			pages.remove(1);
		}

		gui.pages = pages;

		if (gui.pages.isEmpty()) {
			// If every page failed or none were listed, a 54-slot page is added. This works
			// because pages is a mutable ArrayList.
			gui.addPage(54);
		}

		return gui;
	}

	public static TradeGUI createNew(Main plugin) {
		// The list must be mutable because addPage appends to it.
		TradeGUI tradeGui = new TradeGUI(plugin, "New Shop", new ArrayList<TradeGUIPage>());
		tradeGui.addPage(54);

		return tradeGui;
	}

}
