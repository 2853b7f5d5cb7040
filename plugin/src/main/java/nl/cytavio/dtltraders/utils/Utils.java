package nl.cytavio.dtltraders.utils;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.craftbukkit.libs.com.google.gson.Gson;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionType;

/**
 * Deze class bevat meerdere static methoden
 */
public class Utils {
    /**
     * Geef aan dat een item zijn type (Material) vergeleken moet worden
     */
    public static final int CHECK_MATERIAL = 0;
    /**
     * Geef aan dat een item zijn durability vergeleken moet worden
     */
    public static final int CHECK_DURABILITY = 1;
    /**
     * Geef aan dat een item zijn hoeveelheid vergeleken moet worden
     */
    public static final int CHECK_AMOUNT = 2;
    /**
     * Geef aan dat een item zijn display name vergeleken moet worden
     */
    public static final int CHECK_NAME = 3;
    /**
     * Geef aan dat een item zijn lore vergeleken moet worden
     */
    public static final int CHECK_LORE = 4;
    /**
     * Geef aan dat een item zijn enchants vergeleken moet worden
     */
    public static final int CHECK_ENCHANTS = 5;
    /**
     * Geef aan dat een item zijn enchant levels vergeleken moeten worden
     */
    public static final int CHECK_ENCHANT_LEVELS = 6;
    /**
     * Geef aan dat een item zijn {@link org.bukkit.potion.PotionType} vergeleken moet worden.
     * <br>Werkt alleen voor {@link Material#POTION}, {@link Material#SPLASH_POTION} en {@link Material#LINGERING_POTION}
     */
    public static final int CHECK_POTION_TYPE = 7;
    /**
     * Geef aan dat een item zijn texture vergeleken moet worden.
     * <br>Werkt alleen voor skulls ({@link Material#PLAYER_HEAD} vanaf 1.13, anders SKULL_ITEM).
     */
    public static final int CHECK_HEAD_OWNER = 8;
    
    /**
     * De versie van de server
     */
    public static final String VERSION = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
    /**
     * Een {@link DecimalFormat} dat gebruikt wordt om het format van het geld te managen
     */
    private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("#0.00");
    
    /**
     * Static fields initialise in declaration order, so these lookups must stay below VERSION;
     * getNMSClass and getCBClass read VERSION to build the class name.
     */
    private static final Class<?> NMS_ITEMSTACK = getNMSClass("ItemStack");
    private static Class<?> NMS_ITEM = getNMSClass("Item");
    private static Class<?> CRAFT_ITEMSTACK = getCBClass("inventory.CraftItemStack");
    private static Class<?> SYSTEM_UTILS = getNMSClass("SystemUtils");
    private static Class<?> IREGISTRY = getNMSClass("IRegistry");
    
    
    
    private Utils() {
        
    }
    
    /**
     * Deze methode maakt een nieuwe {@link ItemStack} aan van een gegeven {@link ConfigurationSection}.
     * <br>Supported properties:
     * <ul>
     *  <li>type: String</li>
     *  <li>amount: Integer</li>
     *  <li>damage: Integer</li>
     *  <li>name: String</li>
     *  <li>lore: List&lt;String&gt;</li>
     * </ul>
     * @param conf De items configuratie sectie waaruit het item gegenereerd moet worden.
     * @return Een {@link ItemStack}
     */
    public static ItemStack itemstackFromConfig(ConfigurationSection conf) {
        Material type = Material.STONE;
        if (conf.contains("type")) {
            // On 1.13 the second argument makes the lookup accept legacy material names as well.
            if (VERSION.contains("1_13") && Material.getMaterial(conf.getString("type").toUpperCase(), true) != null) {
                type = Material.getMaterial(conf.getString("type").toUpperCase(), true);
            } else {
                type = Material.getMaterial(conf.getString("type").toUpperCase());
            }
            // Unknown names fall back to STONE. This happens before the amount is clamped, so the
            // max stack size is that of the final type.
            if (type == null) {
                type = Material.STONE;
            }
        }
        
        int amount = 1;
        // The amount is clamped to 1 up to the type's max stack size. For example, 64 for a type
        // stacking to 16 becomes 16.
        if (conf.contains("amount")) {
            amount = conf.getInt("amount");
            if (amount < 1) {
                amount = 1;
            }
            if (amount > type.getMaxStackSize()) {
                amount = type.getMaxStackSize();
            }
        }
        
        short damage = 0;
        if (conf.contains("damage")) {
            // The value is narrowed to short before clamping to 0 up to the type's max durability.
            damage = (short) conf.getInt("damage");
            if (damage < 0) {
                damage = 0;
            }
            if (damage > type.getMaxDurability()) {
                damage = type.getMaxDurability();
            }
        }
        ItemStack is = new ItemStack(type, amount, damage);
        
        
        ItemMeta im = is.getItemMeta();
        if (conf.contains("name")) {
            String name = conf.getString("name");
            name = ChatColor.translateAlternateColorCodes('&', name);
            // A RESET prefix is added to every configured name; itemstackToConfig strips it again
            // on the way back.
            im.setDisplayName(ChatColor.RESET + name);
        }
        if (conf.contains("lore")) {
            List<String> lore = conf.getStringList("lore");
            // Colour codes are translated in place in the list returned by the config.
            lore.replaceAll(str -> ChatColor.translateAlternateColorCodes('&', str));
            im.setLore(lore);
        }
        is.setItemMeta(im);
        
        return is;
    }
    
    /**
     * Deze methode converteert een {@link ItemStack} naar een {@link ConfigurationSection}.
     * <br>Supported properties:
     * <ul>
     *  <li>type: String</li>
     *  <li>amount: Integer</li>
     *  <li>damage: Integer</li>
     *  <li>name: String</li>
     *  <li>lore: List&lt;String&gt;</li>
     * </ul>
     * @param item Het items dat geconvert moet worden naar een configuratie sectie.
     * @param conf De items configuratie sectie waardoor de values ingezet moeten worden.
     */
    public static void itemstackToConfig(ItemStack item, ConfigurationSection conf) {
        conf.set("type", item.getType().name());
        conf.set("amount", item.getAmount());
        // The durability is stored as read, so itemstackFromConfig reclamps it on load.
        conf.set("damage", item.getDurability());
        
        if (item.hasItemMeta()) {
            ItemMeta im = item.getItemMeta();
            if (im.hasDisplayName()) {
                String displayName = im.getDisplayName();
                displayName = displayName.replace("§", "&");
                while (displayName.toLowerCase().startsWith("&r")) {
                    displayName = displayName.substring(2);
                }
                
                conf.set("name", displayName);
            }
            if (im.hasLore()) {
                // The copy keeps the meta's own lore list from being modified by replaceAll.
                List<String> configLore = new ArrayList<>(im.getLore());
                configLore.replaceAll(str -> {
                    str = str.replace("§", "&");
                    while (str.toLowerCase().startsWith("&r")) {
                        str = str.substring(2);
                    }
                    return str;
                });
                conf.set("lore", configLore);
            }
        }
    }
    
    /**
     * Update een {@link Inventory}. Zorg ervoor dat de {@link Inventory#getSize() grootte}
     * van beide inventories hetzelfde is.
     * @param toUpdate Update <code>dit</code> {@link Inventory}
     * @param updateFrom Het {@link Inventory}, zonder van updaten gedaan is.
     * @throws IllegalArgumentException Als de groottes van de inventories niet hetzelfde zijn.
     */
    public static void updateInventory(Inventory toUpdate, Inventory updateFrom) {
        // The sizes must match, because every slot index of toUpdate is read from updateFrom.
        if (toUpdate.getSize() != updateFrom.getSize()) {
            throw new IllegalArgumentException("Inventory size mismatch!");
        }
        
        for (int i = 0; i < toUpdate.getSize(); i++) {
            // Slots are copied one by one; empty slots in updateFrom empty the same slot in
            // toUpdate.
            toUpdate.setItem(i, updateFrom.getItem(i));
        }
    }
    
    /**
     * Formatteer een prijs
     * @param price De prijs
     * @return De geformatteerde prijs
     */
    public static String formatPrice(double price) {
        // The pattern always gives two decimals and at least one integer digit. For example 5
        // becomes "5.00" and 0.5 becomes "0.50". The default locale's decimal separator is used.
        return PRICE_FORMAT.format(price);
    }
    
    /**
     * Creeer een item met een bepaald material, aantal, damage, naam en lore
     * @param type Het material van het item
     * @param amount De hoeveelheid items
     * @param damage De damage (durability) van de items
     * @param name De naam van het item
     * @param lore De lore van het item
     * @return Het item
     */
    public static ItemStack createItem(Material type, int amount, int damage, String name, List<String> lore) {
        ItemStack is;
        
        // The material is looked up again by its own name, with legacy names accepted on 1.13. A
        // null result falls back to STONE.
        if (VERSION.contains("1_13") && Material.getMaterial(type.toString().toUpperCase(), true) != null) {
            type = Material.getMaterial(type.toString().toUpperCase(), true);
        } else {
            type = Material.getMaterial(type.toString().toUpperCase());
        }
        
        if (type == null) {
            type = Material.STONE;
        }
        
        is = new ItemStack(type, amount, (short) damage);
        ItemMeta im = is.getItemMeta();
        // A null name or lore leaves that part of the meta unchanged. A given name gets a RESET
        // prefix.
        if (name != null) {
            im.setDisplayName(ChatColor.RESET + name);
        }
        if (lore != null) {
            im.setLore(lore);
        }
        is.setItemMeta(im);
        return is;
    }
    
    /**
     * Creeer een item met een bepaald material, aantal, damage, naam en lore
     * @param typeName De naam van het type van het item, bijvoorbeeld STONE
     * @param amount De hoeveelheid items
     * @param damage De durability van de items
     * @param name De naam van het item
     * @param lore De lore van het item
     * @return Het item
     */
    public static ItemStack createItem(String typeName, int amount, int damage, String name, List<String> lore) {
        // Lookup here never uses the legacy flag. Unknown names become STONE before delegating.
        Material type = Material.getMaterial(typeName.toUpperCase());
        if (type == null) {
            type = Material.STONE;
        }
        return createItem(type, amount, damage, name, lore);
    }
    
    /**
     * Deze methode checkt of een array een bepaald element bevat.
     * @param array De array met elementen.
     * @param value De waarde waar naar gezocht moet worden.
     * @return {@code true} als <code>array</code> een waarde bevat gelijk aan <code>value</code>, anders {@code false}.
     * @param <T> De data-type van elk element.
     */
    public static <T> boolean contains(T[] array, T value) {
        // This compares by reference. Boxed CHECK_ values (0 to 8) come from the Integer cache, so
        // autoboxed constants match identical values passed in.
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Deze method vergelijkt twee {@link ItemStack}. Je kan aangeven wat voor attributen
     * hiervan je vergelijkt wilt zien.
     * @param a De eerste ItemStack
     * @param b De tweede ItemStack
     * @param checkAttributes De attributen die vergeleken moeten worden (de CHECK_ constanten).
     * @return {@code true} als <code>a</code> gelijk is aan <code>b</code>, anders {@code false}
     */
    public static boolean isSimilar(ItemStack a, ItemStack b, Integer... checkAttributes) {
        // Two nulls count as similar, and one null never does.
        if (a == null || b == null) {
            return a == b;
        }
        
        // MATERIAL
        if (contains(checkAttributes, CHECK_MATERIAL) && a.getType() != b.getType()) {
            return false;
        }
        
        // DURABILITY
        if (contains(checkAttributes, CHECK_DURABILITY) && a.getDurability() != b.getDurability()) {
            return false;
        }
        
        // AMOUNT
        if (contains(checkAttributes, CHECK_AMOUNT) && a.getAmount() != b.getAmount()) {
            return false;
        }
        
        ItemMeta im_a = a.getItemMeta();
        ItemMeta im_b = b.getItemMeta();
        // If either item has no meta, the result is just whether both lack it, whatever attributes
        // were requested.
        if (im_a == null || im_b == null) {
            return im_a == im_b;
        }
        
        // NAME
        if (contains(checkAttributes, CHECK_NAME)) {
            String dis_a = im_a.getDisplayName();
            String dis_b = im_b.getDisplayName();
            if (dis_a != null && dis_b != null) {
                if (!dis_a.equals(dis_b)) {
                    return false;
                }
            } else if (dis_a != dis_b) {
                return false;
            }
        }
        
        // LORE
        if (contains(checkAttributes, CHECK_LORE)) {
            List<String> lore_a = im_a.getLore();
            List<String> lore_b = im_b.getLore();
            if (lore_a != null && lore_b != null) {
                if (lore_a.size() != lore_b.size()) {
                    return false;
                }
                
                for (int i = 0; i < lore_a.size(); i++) {
                    if (!lore_a.get(i).equals(lore_b.get(i))) {
                        return false;
                    }
                }
            } else if (lore_a != lore_b) {
                return false;
            }
        }
        
        // ENCHANTMENTS
        if (contains(checkAttributes, CHECK_ENCHANTS)) {
            Map<Enchantment, Integer> ench_a = im_a.getEnchants();
            Map<Enchantment, Integer> ench_b = im_b.getEnchants();
            if (ench_a != null && ench_b != null) {
                // Equal size plus every key of a being found in b means both maps hold the same
                // enchantments.
                if (ench_a.size() != ench_b.size()) {
                    return false;
                }
                
                // Levels are only compared when CHECK_ENCHANTS is also requested.
                boolean checkLevels = contains(checkAttributes, CHECK_ENCHANT_LEVELS);
                for (Enchantment ench : ench_a.keySet()) {
                    if (!ench_b.containsKey(ench)) {
                        return false;
                    } else {
                        if (checkLevels) {
                            int lvl_a = ench_a.get(ench);
                            int lvl_b = ench_b.get(ench);
                            if (lvl_a != lvl_b) {
                                return false;
                            }
                        }
                    }
                }
            } else if (ench_a != ench_b) {
                return false;
            }
        }
        
        // POTION TYPE
        if (contains(checkAttributes, CHECK_POTION_TYPE)) {
            // Only a's type decides whether potion data is read, and both metas are cast to
            // PotionMeta.
            if (a.getType().equals(Material.POTION)) {
                PotionType pt_a = ((PotionMeta) im_a).getBasePotionData().getType();
                PotionType pt_b = ((PotionMeta) im_b).getBasePotionData().getType();
                
                if (pt_a != null && pt_b != null) {
                    if (pt_a != pt_b) {
                        return false;
                    }
                } else if (pt_a != pt_b) {
                    return false;
                }
            }
            
            // Splash and lingering potions are only compared when VERSION does not contain 1_8.
            if (!VERSION.contains("1_8") && (a.getType().equals(Material.LINGERING_POTION) || a.getType().equals(Material.SPLASH_POTION))) {
                PotionType pt_a = ((PotionMeta) im_a).getBasePotionData().getType();
                PotionType pt_b = ((PotionMeta) im_b).getBasePotionData().getType();
        
                if (pt_a != null && pt_b != null) {
                    if (pt_a != pt_b) {
                        return false;
                    }
                } else if (pt_a != pt_b) {
                    return false;
                }
            }
        }
        
        // HEAD TEXTURE
        if (contains(checkAttributes, CHECK_HEAD_OWNER)) {
            // Before 1.13 the skull material is looked up by the name "SKULL_ITEM". The
            // texture comparison result is returned directly.
            if (Integer.parseInt(VERSION.split("_")[1]) < 13) {
                if (a.getType().equals(Material.getMaterial("SKULL_ITEM"))) {
                    return Objects.equals(getEncodedTexture(a), getEncodedTexture(b));
                }
            } else {
                if (a.getType().equals(Material.PLAYER_HEAD)) {
                    return Objects.equals(getEncodedTexture(a), getEncodedTexture(b));
                }
            }
        }
        
        return true;
    }
    
    /**
     * Deze method geeft de encoded texture van een {@link org.bukkit.inventory.meta.SkullMeta#getOwningPlayer() skull} terug.
     * @param item De skull
     * @return De skull texture, of {@code null} als die niet gevonden kan worden.
     */
    public static String getEncodedTexture(ItemStack item) {
        try {
            SkullMeta skullMeta = (SkullMeta) item.getItemMeta();
            // This reads the private "profile" field of the meta's runtime class.
            Field profileField = skullMeta.getClass().getDeclaredField("profile");
            profileField.setAccessible(true);
            GameProfile profile = (GameProfile) profileField.get(skullMeta);
            if (profile == null) {
                return null;
            }
            // Only the first "textures" property is returned. The method returns null when there
            // is no profile or none, or when reflection fails.
            for (Property property : profile.getProperties().get("textures")) {
                return property.getValue();
            }
        } catch (NoSuchFieldException | IllegalAccessException e1) {
            e1.printStackTrace();
        }
        return null;
    }
    
    /**
     * Parse een String naar een aantal seconden.
     * <br>
     * <br><b><u>Example:</u></b>
     * <br><code>parseTime("5m")</code> results in (5 * 60) = 300
     * @param s De string die geparsed moet worden
     * @return De parsed value, of {@code -1} als ongeldig.
     */
    public static int parseTime(String s) {
        try {
            // The last character is the unit and the rest is parsed as a decimal. For example
            // "1.5h" gives 5400. The result is truncated toward zero. An unknown unit or any parse
            // failure (including an empty or one-character string) gives -1.
            char timeUnit = s.charAt(s.length() - 1);
            double time = Double.parseDouble(s.substring(0, s.length() - 1));
            
            switch (timeUnit) {
                case 's': {
                    return (int) time;
                }
                
                case 'm': {
                    return (int) (time * 60);
                }
                
                case 'h': {
                    return (int) (time * 60 * 60);
                }
                
                case 'd': {
                    return (int) (time * 60 * 60 * 24);
                }
                
                default: {
                    return -1;
                }
            }
        } catch (Exception x) {
            return -1;
        }
    }
    
    /**
     * Deze methode filtert een string zodat alleen karakters in een bepaalde categorie zichtbaar zijn
     * @param s De string
     * @param beginRange De start van de categorie (inclusive)
     * @param endRange Het einde van de categorie (inclusive)
     * @param replace De string om ongeldige characters mee te vervangen (bijv. "" of "_")
     * @return Gefilterde string
     */
    public static String replaceCharacters(String s, char beginRange, char endRange, String replace) {
        StringBuilder res = new StringBuilder();
        
        for (char c : s.toCharArray()) {
            // Both bounds are inclusive. Each rejected character is replaced by the whole replace
            // string. For example, with 'a' to 'z' and "_", "aB1" becomes "a__".
            if (c >= beginRange && c <= endRange) {
                res.append(c);
            } else {
                res.append(replace);
            }
        }
        
        return res.toString();
    }
    
    /**
     * Drops the dots, pads to three digits, then puts any extra digits after a decimal point. For
     * example "1.12.2" becomes "1122" and then 112.2, while "1.8" becomes "180" and then 180.0.
     */
    public static double versionToDouble(String ver) {
        ver = ver.replace(".", "");
        while (ver.length() < 3) {
            ver = ver + "0";
        }
        
        if (ver.length() > 3) {
            String trailingVersion = ver.substring(3);
            ver = ver.substring(0, 3) + "." + trailingVersion;
        }
        
        return Double.parseDouble(ver);
    }
    
    public static String getNewString(String oldString) {
        if (VERSION.contains("1_14")) {
            Gson gson = new Gson();
            return gson.fromJson(oldString, String.class);
        } else {
            return oldString;
        }
    }
    
    /**
     * Each version branch reads the name through a different NMS method. Any reflection failure
     * returns the literal text "null".
     */
    public static String getItemName(ItemStack is) {
        if (VERSION.contains("1_14") || VERSION.contains("1_15")) {
            try {
                // asNMSCopy is static, so it is invoked with a null target.
                Object nmsItemStack = getMethod(CRAFT_ITEMSTACK, "asNMSCopy", ItemStack.class).invoke(null, is);
                Object nmsItem = getMethod(NMS_ITEMSTACK, "getItem").invoke(nmsItemStack);
                // On 1.14 and 1.15 the name comes from the item, not the stack.
                String name = String.valueOf(getMethod(NMS_ITEM, "getName").invoke(nmsItem));
                return transformName(name);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
                return "null";
            }
        } else if (VERSION.contains("1_13")) {
            try {
                Object nmsItemStack = getMethod(CRAFT_ITEMSTACK, "asNMSCopy", ItemStack.class).invoke(null, is);
                String item = String.valueOf(getMethod(NMS_ITEMSTACK, "j").invoke(nmsItemStack));
                return transformName(item);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
                return "null";
            }
        } else {
            try {
                Object nmsItemStack = getMethod(CRAFT_ITEMSTACK, "asNMSCopy", ItemStack.class).invoke(null, is);
                // Before 1.13 the stack's name is returned without transformName.
                return String.valueOf(getMethod(NMS_ITEMSTACK, "getName").invoke(nmsItemStack));
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
                return "null";
            }
        }
    }
    
    /**
     * Only methods declared directly on holder are found. A missing method gives null.
     */
    private static Method getMethod(Class<?> holder, String method, Class<?>... parameters) {
        try {
            return holder.getDeclaredMethod(method, parameters);
        } catch (NoSuchMethodException ignored) {}
        
        
        return null;
    }
    
    /**
     * The class name is built from VERSION under net.minecraft.server. A missing class prints the
     * trace and gives null.
     */
    private static Class getNMSClass(String name) {
        try {
            return Class.forName("net.minecraft.server." + VERSION + "." + name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * The same as getNMSClass, but under the org.bukkit.craftbukkit package.
     */
    private static Class getCBClass(String name) {
        try {
            return Class.forName("org.bukkit.craftbukkit." + VERSION + "." + name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Takes the third dot-separated segment, splits it on '_' and capitalises each word, leaving a
     * trailing space. For example "item.minecraft.diamond_sword" gives "Diamond Sword ". Fewer
     * than three segments, or an empty word, throws.
     */
    private static String transformName(String name) {
        StringBuilder goodName = new StringBuilder();
        String[] itemNameSplit = name.split("\\.")[2].split("_");
        for (String s : itemNameSplit) {
            goodName.append(s.substring(0, 1).toUpperCase()).append(s.substring(1)).append(" ");
        }
        return goodName.toString();
    }

    /**
     * Counts slots holding a non-null stack. Air stacks still count.
     */
    public static int countRealItems(ItemStack[] itemsToCheck) {
        int counter = 0;
        for (ItemStack is : itemsToCheck) {
            if (is != null) {
                counter++;
            }
        }

        return counter;
    }

    public static void copyFile(File sourceFile, File destinationFile) throws IOException {
        if (!destinationFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            destinationFile.mkdirs();
        }

        Files.copy(sourceFile.toPath(), destinationFile.toPath(),
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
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
}
