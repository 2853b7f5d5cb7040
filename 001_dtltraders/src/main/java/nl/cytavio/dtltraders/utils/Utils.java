package nl.cytavio.dtltraders.utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Utils {

	/**
	 * A {@link DecimalFormat} to format decimal numbers with two numbers behind the decimal point
	 */
	private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("#.00");

	// isSimilar ints:
	/*
	 * Check material type.
	 */
	public final static int CHECK_MATERIAL = 0;
	/*
	 * Check durability.
	 */
	public final static int CHECK_DURABILITY = 1;
	/*
	 * Check item stack amount.
	 */
	public final static int CHECK_AMOUNT = 2;
	/*
	 * Check item display name. Will do nothing when item meta doesn't exist.
	 */
	public final static int CHECK_NAME = 3;
	/*
	 * Check all lore lines (not just size). Will do nothing when item meta doesn't exist.
	 */
	public final static int CHECK_LORE = 4;
	/*
	 * Check for enchantments. Will do nothing when item meta doesn't exist.
	 */
	public final static int CHECK_ENCHANTS = 5;
	/*
	 * Check enchantment levels (enchantments themselves will always be checked when {@link #CHECK_ENCHANTS} is set).
	 */
	public final static int CHECK_ENCHANT_LEVELS = 6;

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private Utils() {
	}

	/**
	 * Parse the {@link ItemStack}: <br/>
	 * (<code>ChatColor.translateAlternateColorCodes('&', str)</code> will be called on name and lore) <br/>
	 * - type <br/>
	 * - amount <br/>
	 * - damage <br/>
	 * - name (display) <br/>
	 * - lore
	 *
	 * @param conf
	 *            to <code>ItemStack</code> from
	 * @return The new <code>ItemStack</code>
	 */
	@SuppressWarnings("deprecation")
	public static ItemStack itemstackFromConfig(ConfigurationSection conf) {
		Material type = Material.STONE;
		int amount = 1;
		short damage = 0;

		if(conf.contains("type")) {
			// try a numeric id first, then a material name
			try {
				type = Material.getMaterial(Integer.parseInt(conf.getString("type")));
			} catch(Exception e) {
				// Upper-cased so a lower-case name such as "stone" still matches; this also reads
				// the names that itemstackToConfig writes.
				type = Material.getMaterial(conf.getString("type").toUpperCase());
			}

			// An unknown id or name gives null, which falls back to stone.
			if(type == null) {
				type = Material.STONE;
			}
		}

		if(conf.contains("amount")) {
			amount = conf.getInt("amount");
			if(amount < 1) {
				amount = 1;
			}
			// The amount is kept in 1..max stack size, e.g. 100 stone becomes 64 and 0 becomes 1.
			if(amount > type.getMaxStackSize()) {
				amount = type.getMaxStackSize();
			}
		}

		if(conf.contains("damage")) {
			damage = (short) conf.getInt("damage");
			if(damage < 0) {
				damage = 0;
			}

			// check if the damage is too large
			if(damage > type.getMaxDurability()) {
				damage = type.getMaxDurability();
			}
		}

		ItemStack is = new ItemStack(type, amount, damage);
		ItemMeta im = is.getItemMeta();

		if(conf.contains("name")) {
			String name = conf.getString("name");
			name = ChatColor.translateAlternateColorCodes('&', name);
			// Every parsed name starts with a reset code; itemstackToConfig strips leading resets
			// again, so a save-and-load round trip does not pile them up.
			im.setDisplayName(ChatColor.RESET + name);
		}

		if(conf.contains("lore")) {
			List<String> lore = conf.getStringList("lore");
			lore.replaceAll(str -> ChatColor.translateAlternateColorCodes('&', str));
			im.setLore(lore);
		}

		is.setItemMeta(im);

		return is;
	}

	/**
	 * Parse itemstack data into the defined {@link ConfigurationSection}. Opposite from
	 * {@link #itemstackFromConfig(ConfigurationSection)}.
	 *
	 * @param item
	 *            the {@link ItemStack} to serialize
	 * @param conf
	 *            the {@link ConfigurationSection} to serialize to
	 * @see #itemstackFromConfig(ConfigurationSection)
	 */
	public static void itemstackToConfig(ItemStack item, ConfigurationSection conf) {
		conf.set("type", item.getType().name());
		conf.set("amount", item.getAmount());
		conf.set("damage", item.getDurability());

		if(item.hasItemMeta()) {
			ItemMeta im = item.getItemMeta();

			if(im.hasDisplayName()) {
				String displayName = im.getDisplayName();
				// Turns section signs back into '&' so the saved text reads back through
				// translateAlternateColorCodes. The loop removes every leading "&r" or "&R",
				// including the one createItem and itemstackFromConfig add.
				displayName = displayName.replace("§", "&");
				while(displayName.toLowerCase().startsWith("&r")) {
					displayName = displayName.substring(2);
				}

				conf.set("name", displayName);
			}

			if(im.hasLore()) {
				List<String> configLore = new ArrayList<>(im.getLore());

				configLore.replaceAll(str -> {
					str = str.replace("§", "&");
					while(str.toLowerCase().startsWith("&r")) {
						str = str.substring(2);
					}
					return str;
				});

				conf.set("lore", configLore);
			}
		}
	}

	/**
	 * Update the contents of an {@link Inventory} to another {@link Inventory}.
	 *
	 * @param toUpdate
	 *            the {@link Inventory} to update
	 * @param updateFrom
	 *            the {@link Inventory} to update from
	 * @throws IllegalArgumentException
	 *             If the size of the two inventories is not the same
	 */
	public static void updateInventory(Inventory toUpdate, Inventory updateFrom) {
		// Both inventories must be the same size, or nothing is copied.
		if(toUpdate.getSize() != updateFrom.getSize()) {
			throw new IllegalArgumentException("Inventory size mismatch!");
		}

		for(int i = 0; i < toUpdate.getSize(); i++) {
			toUpdate.setItem(i, updateFrom.getItem(i));
		}
	}

	/**
	 * Format a price to a format with two numbers behind the decimal point for showing to the player
	 *
	 * @param price
	 *            the price in a {@link Double}
	 * @return the formatted price in a {@link String}
	 */
	public static String formatPrice(double price) {
		// "#.00" always gives two decimals but may drop the leading zero, e.g. 3.1 gives "3.10"
		// and 0.5 gives ".50".
		return PRICE_FORMAT.format(price);
	}

	/**
	 * Set all params for an {@link ItemStack}
	 *
	 * @param type
	 *            the {@link Material} (item id)
	 * @param amount
	 *            the number of items this stack has
	 * @param damage
	 *            the damage value for the item
	 * @param name
	 *            the display name for the item
	 * @param lore
	 *            the lore for the item
	 * @param customMetaConsumer
	 *            the {@link Consumer} to set other item meta
	 * @return The created {@link ItemStack}
	 */
	@SuppressWarnings("deprecation")
	public static ItemStack createItem(Material type, int amount, int damage, String name, List<String> lore,
			Consumer<ItemMeta> customMetaConsumer) {
		ItemStack is = new ItemStack(type, amount, (short) damage);
		ItemMeta im = is.getItemMeta();

		if(name != null) {
			// A reset code goes in front of the name, as in itemstackFromConfig.
			im.setDisplayName(ChatColor.RESET + name);
		}

		if(lore != null) {
			im.setLore(lore);
		}

		if(customMetaConsumer != null) {
			customMetaConsumer.accept(im);
		}

		is.setItemMeta(im);

		return is;
	}

	/**
	 * Set all params for an {@link ItemStack}.
	 *
	 * @param type
	 *            the {@link Material} (item id)
	 * @param amount
	 *            the number of items this stack has
	 * @param damage
	 *            the damage value for the item
	 * @param name
	 *            the display name for the item
	 * @param lore
	 *            the lore for the item
	 * @return The created {@link ItemStack}
	 */
	public static ItemStack createItem(Material type, int amount, int damage, String name, List<String> lore) {
		return createItem(type, amount, damage, name, lore, null);
	}

	/**
	 * Compares by identity (==), not equals(). The CHECK_ constants still match because boxed
	 * Integers from -128 to 127 are cached.
	 */
	public static <T> boolean contains(T[] array, T value) {
		for(int i = 0; i < array.length; i++) {
			if(array[i] == value) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Check if two items are (close to) the same. Use the checking constants
	 *
	 * @param a
	 *            first item (with checks enabled in <code>checkAttributes</code>)
	 * @param b
	 *            second item
	 * @param checkAttributes
	 *            array with attributes to compare
	 * @return True if the items are (close to) the same
	 */
	public static boolean isSimilar(ItemStack a, ItemStack b, Integer... checkAttributes) {
		// Two nulls count as similar; a single null never does.
		if(a == null || b == null) {
			if(a == b) {
				return true;
			} else {
				return false;
			}
		}

		if(contains(checkAttributes, CHECK_MATERIAL)) {
			if(a.getType() != b.getType()) {
				return false;
			}
		}

		if(contains(checkAttributes, CHECK_DURABILITY)) {
			if(a.getDurability() != b.getDurability()) {
				return false;
			}
		}

		if(contains(checkAttributes, CHECK_AMOUNT)) {
			if(a.getAmount() != b.getAmount()) {
				return false;
			}
		}

		// Only the attributes named in checkAttributes are compared. When exactly one item has
		// meta the result is false, even with no meta flags.
		ItemMeta im_a = a.getItemMeta(), im_b = b.getItemMeta();

		if(im_a != null && im_b != null) {
			if(contains(checkAttributes, CHECK_NAME)) {
				String dis_a = im_a.getDisplayName(), dis_b = im_b.getDisplayName();
				// Two missing names match; one missing name does not.
				if(dis_a != null && dis_b != null) {
					if(!dis_a.equals(dis_b)) {
						return false;
					}
				} else if(dis_a != dis_b) {
					return false;
				}
			}

			if(contains(checkAttributes, CHECK_LORE)) {
				List<String> lore_a = im_a.getLore(), lore_b = im_b.getLore();
				if(lore_a != null && lore_b != null) {
					if(lore_a.size() != lore_b.size()) {
						return false;
					}

					for(int i = 0; i < lore_a.size(); i++) {
						if(!lore_a.get(i).equals(lore_b.get(i))) {
							return false;
						}
					}
				} else if(lore_a != lore_b) {
					return false;
				}
			}

			if(contains(checkAttributes, CHECK_ENCHANTS)) {
				Map<Enchantment, Integer> ench_a = im_a.getEnchants(), ench_b = im_b.getEnchants();
				// Equal sizes plus every key of ench_a in ench_b means the two enchantment sets
				// are identical.
				if(ench_a != null && ench_b != null) {
					if(ench_a.size() != ench_b.size()) {
						return false;
					}

					boolean checkLevels = contains(checkAttributes, CHECK_ENCHANT_LEVELS);

					for(Enchantment ench : ench_a.keySet()) {
						if(!ench_b.containsKey(ench)) {
							return false;
						}

						if(checkLevels) {
							// Unboxing is safe here because both maps are known to contain ench.
							int lvl_a = ench_a.get(ench), lvl_b = ench_b.get(ench);

							if(lvl_a != lvl_b) {
								return false;
							}
						}
					}
				} else if(ench_a != ench_b) {
					return false;
				}
			}
		} else if(im_a != im_b) {
			return false;
		}

		return true;
	}

	/**
	 * Parse time format to seconds
	 * 
	 * @param s
	 *            a filled in string
	 * @return <code>-1</code> when an error occurs
	 */
	public static int parseTime(String s) {
		try {
			// The last character is the unit and the rest is the number, e.g. "1.5h" gives 5400
			// and "90s" gives 90. Fractional seconds are cut off. An empty string, an unparsable
			// number or an unknown unit (such as "10", whose unit would be '0') gives -1.
			char c = s.charAt(s.length() - 1);
			double time = Double.parseDouble(s.substring(0, s.length() - 1));

			switch(c) {
			case 's':
				return (int) (time);
			case 'm':
				return (int) (time * 60);
			case 'h':
				return (int) (time * 60 * 60);
			case 'd':
				return (int) (time * 60 * 60 * 24);
			default:
				return -1;
			}

		} catch(Exception e) {
		}

		return -1;
	}

	/**
	 * Replace all characters outside a range in a {@link String} with something else
	 *
	 * @param s
	 *            the {@link String} to search
	 * @param beginRange
	 *            the first character allowed (line in ASCII 'table')
	 * @param endRange
	 *            the last character allowed (line in ASCII 'table')
	 * @param replace
	 *            the {@link String} to replace the other characters with
	 * @return A {@link String} with the characters outside the range replaced
	 */
	public static String replaceCharacters(String s, char beginRange, char endRange, String replace) {
		StringBuilder res = new StringBuilder();

		for(char c : s.toCharArray()) {
			// Both range ends are allowed. Each other char is replaced by the whole replace
			// string, e.g. "aB" with 'a'..'z' and "_" gives "a_".
			if(c >= beginRange && c <= endRange) {
				res.append(c);
			} else {
				res.append(replace);
			}
		}

		return res.toString();
	}

	/**
	 * Convert a version to a number.
	 *
	 * <dl>
	 * <dt>Example:</dt>
	 * <dd><tt>1</tt> (= 100.0)</dd>
	 * <dd><tt>1.1.3.5</tt> (= 113.5)</dd>
	 * </dl>
	 *
	 * @param ver
	 *            The version ({@link String}) to convert
	 * @return The converted version
	 */
	public static double versionToDouble(String ver) {
		// Example: "1.12.2" becomes "1122" and then 112.2. Anything besides digits and dots makes
		// Double.parseDouble throw NumberFormatException.
		ver = ver.replace(".", "");
		// pad to at least three digits
		while(ver.length() < 3) {
			ver += "0";
		}
		// digits after the third one become the decimal part
		if(ver.length() > 3) {
			String trailingVersion = ver.substring(3);
			ver = ver.substring(0, 3) + "." + trailingVersion;
		}
		return Double.parseDouble(ver);
	}

}
