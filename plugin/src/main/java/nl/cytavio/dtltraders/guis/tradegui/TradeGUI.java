package nl.cytavio.dtltraders.guis.tradegui;

import java.util.ArrayList;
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
 * Shop GUI limited to one page, with exit and buy/sell toggle controls drawn over the page.
 */
public class TradeGUI extends AGUI {

	private String title;
	private List<TradeGUIPage> pages;
	private String shopCommand = "none";

	private Selector backSelector;
	private Selector nextSelector;
	private Selector exitSelector;
	private Selector buySellSelector;
	
	private String buyPriceFormat;
	private String sellPriceFormat;

	public TradeGUI(Main plugin, String title, List<TradeGUIPage> pages) {
		super(plugin);

		this.title = title;
		this.pages = pages;

		loadDefaults();
	}

	private TradeGUI(Main plugin) {
		super(plugin);
		loadDefaults();
	}

	/**
	 * Selector layout and price formats come from the plugin config, not from the shop's own
	 * section.
	 */
	private void loadDefaults() {
		backSelector = Selector.getByConfig(plugin, plugin.getConfig().getConfigurationSection("page-selectors.back"));
		nextSelector = Selector.getByConfig(plugin, plugin.getConfig().getConfigurationSection("page-selectors.next"));
		exitSelector = Selector.getByConfig(plugin, plugin.getConfig().getConfigurationSection("page-selectors.exit"));
		buySellSelector = Selector.getByConfig(plugin, plugin.getConfig().getConfigurationSection("buy-sell-toggle"), "buy", "sell");
		buyPriceFormat = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("buy-price-format"));
		sellPriceFormat = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("sell-price-format"));
	}

	@Override

	public void onClick(GUISession guiSession, int slot, ClickMethod clickMethod) {
		TradeGUISession session = (TradeGUISession) guiSession;

		int pageIndex = session.getPageIndex();
		checkPageIndex(pageIndex);

		TradeGUIPage page = pages.get(pageIndex);

		// Controls are checked before the page, so a page item in the exit slot never receives the
		// click.
		if (exitSelector.isInSlot(page.getSize(), slot)) {
			session.getPlayer().closeInventory();
			return;
		}

		// The mode is read from the item currently shown: showing the buy item switches to sell
		// and vice versa.
		if (buySellSelector.isInSlot(page.getSize(), slot)) {
			Inventory inv = session.getPlayer().getOpenInventory().getTopInventory();
			session.buy = !buySellSelector.isActive(inv.getItem(slot));
			Utils.updateInventory(inv, generateInventory(session));
			session.getPlayer().updateInventory();
		}

		// Also reached after a toggle, so the page sees that slot in the new mode.
		page.onClick(session, slot, clickMethod);
	}

	@Override
	public Inventory generateInventory(GUISession guiSession) {
		TradeGUISession session = (TradeGUISession) guiSession;

		int pageIndex = session.getPageIndex();
		checkPageIndex(pageIndex);

		Inventory inv = pages.get(pageIndex).generateInventory(session, title);

		// Drawn after page items, so these controls overwrite anything in their slots.
		exitSelector.insert(inv, true);
		buySellSelector.insert(inv, session.buy);

		return inv;
	}

	public ItemStack[] generateInventoryForEditing(Player p, int pageIndex, boolean buyMode) {
		checkPageIndex(pageIndex);

		// Throwaway session used only for rendering; back/next are drawn here though the player
		// view omits them.
		TradeGUISession dummySession = new TradeGUISession(p, this, pageIndex);
		dummySession.isEditing = true;
		dummySession.buy = buyMode;

		Inventory inv = pages.get(pageIndex).generateInventory(dummySession, title);
		backSelector.insert(inv, false);
		nextSelector.insert(inv, false);
		exitSelector.insert(inv, true);
		buySellSelector.insert(inv, buyMode);

		return inv.getContents();
	}

	@Override
	protected GUISession generateSession(Player p, int pageIndex) {
		return new TradeGUISession(p, this, pageIndex);
	}

	public TradeGUIPage addPage(int size) {
		// Only one page may ever exist.
		if (pages.size() >= 1) {
			throw new UnsupportedOperationException("Multiple pages are only available in the premium version");
		}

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
		return Collections.unmodifiableList(pages);
	}

	public TradeGUIPage getPage(int pageIndex) {
		return pages.get(pageIndex);
	}

	public int getPageAmount() {
		return pages.size();
	}

	public String getShopCommand() {
		// Always "none" here, while toConfig still writes the loaded command back so it survives a
		// save.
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
	
	public void toConfig(ConfigurationSection conf) {
		// Turns § back into & so fromConfig's translateAlternateColorCodes restores the same
		// title.
		conf.set("title", title.replace("§", "&"));
		conf.set("command", shopCommand);

		for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
			pages.get(pageIndex).toConfig(conf.createSection("pages.page-" + pageIndex));
		}
	}

	public static TradeGUI fromConfig(Main plugin, ConfigurationSection conf) {
		TradeGUI gui = new TradeGUI(plugin);
		gui.title = ChatColor.translateAlternateColorCodes('&', conf.getString("title"));
		if (conf.contains("command")) {
			gui.shopCommand = conf.getString("command");
		}

		Map<TradeGUIPage, Integer> indexedPages = new HashMap<TradeGUIPage, Integer>();
		for (String pageStr : conf.getConfigurationSection("pages").getKeys(false)) {
			try {
				// Keys must be "page-N", e.g. "page-2" gives 2; any failure logs and skips just
				// that page.
				int pageIndex = Integer.parseInt(pageStr.substring("page-".length(), pageStr.length()));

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

		// Sorting by parsed index allows gaps such as 0, 3, 7; indices are non-negative, so
		// subtraction cannot overflow.
		List<TradeGUIPage> pages = new ArrayList<TradeGUIPage>(indexedPages.keySet());
		pages.sort(new Comparator<TradeGUIPage>() {

			@Override
			public int compare(TradeGUIPage o1, TradeGUIPage o2) {
				return indexedPages.get(o1) - indexedPages.get(o2);
			}

		});

		// Only the lowest-indexed page is kept.
		while (pages.size() > 1) {
			pages.remove(1);
		}

		gui.pages = pages;

		// With no valid pages, the shop gets a single empty 54-slot page.
		if (gui.pages.isEmpty()) {
			gui.addPage(54);
		}

		return gui;
	}

	public static TradeGUI createNew(Main plugin) {
		TradeGUI tradeGui = new TradeGUI(plugin, "New Shop", new ArrayList<TradeGUIPage>());
		tradeGui.addPage(54);

		return tradeGui;
	}

}
