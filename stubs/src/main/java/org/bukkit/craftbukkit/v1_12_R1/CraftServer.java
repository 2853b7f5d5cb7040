// Stand-in game server, written for this project.
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.citizensnpcs.Citizens;
import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventoryAnvil;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.SimpleServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

/** The server: loads the plug-ins, keeps the players and runs console lines. Everything prints to one stream. */
public class CraftServer implements Server {
    private final File folder;
    private final PrintStream out;
    private final Logger logger;
    private final SimplePluginManager pluginManager = new SimplePluginManager(this);
    private final SimpleServicesManager servicesManager = new SimpleServicesManager();
    private final ConsoleCommandSender console = new Console();
    private final World world = new World() {
        @Override
        public String getName() {
            return "world";
        }

        @Override
        public Location getSpawnLocation() {
            return new Location(this, 0, 64, 0);
        }

        /** The world keeps no entities: a dropped item is printed as "dropped: TYPE xN ...". */
        @Override
        public void dropItem(Location location, ItemStack item) {
            print("dropped: " + describe(item));
        }
    };
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final List<JavaPlugin> loaded = new ArrayList<>();
    private Vault vault;
    private Citizens citizens;
    private boolean stopped;

    public CraftServer(File serverFolder, PrintStream out) {
        this.folder = serverFolder;
        this.out = out;
        this.logger = newLogger("");
    }

    /**
     * Enables the Vault stand-in (with an in-memory economy when economy is true) and the Citizens stand-in,
     * then the plug-ins of the given jars (or, with none given, those whose plugin.yml is on the class path),
     * then lets Citizens load its NPCs.
     */
    public void start(boolean economy, List<File> pluginJars) {
        Bukkit.setServer(this);
        vault = (Vault) enable(new Vault(economy), "Vault", "1.7");
        citizens = (Citizens) enable(new Citizens(), "Citizens", "2.0");

        List<JavaPlugin> found = new ArrayList<>();
        try {
            if (pluginJars == null || pluginJars.isEmpty()) {
                ClassLoader host = getClass().getClassLoader();
                for (URL url : Collections.list(host.getResources("plugin.yml"))) {
                    found.add(create(url, host));
                }
            } else {
                for (File jar : pluginJars) {
                    URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
                    URL yml = loader.findResource("plugin.yml");
                    if (yml == null) {
                        logger.severe("Could not load '" + jar + "': no plugin.yml");
                    } else {
                        found.add(create(yml, loader));
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not load plug-ins", e);
        }

        for (JavaPlugin p : dependencyOrder(found)) {
            String missing = null;
            for (String dep : p.getDescription().getDepend()) {
                if (pluginManager.getPlugin(dep) == null) {
                    missing = dep;
                }
            }
            if (missing != null) {
                logger.severe("Could not load '" + p.getName() + "': unknown dependency " + missing);
                continue;
            }
            pluginManager.addPlugin(p);
            loaded.add(p);
            p.onLoad();
        }
        for (JavaPlugin p : loaded) {
            pluginManager.enablePlugin(p);
        }
        citizens.loadNPCs();
    }

    private JavaPlugin create(URL pluginYml, ClassLoader loader) throws Exception {
        PluginDescriptionFile desc;
        try (InputStream in = pluginYml.openStream()) {
            desc = new PluginDescriptionFile(in);
        }
        return JavaPluginLoader.create(this, desc, loader, dataFolder(desc.getName()), newLogger(desc.getName()));
    }

    /** Each plug-in after the ones it depends or soft-depends on. */
    private static List<JavaPlugin> dependencyOrder(List<JavaPlugin> plugins) {
        List<JavaPlugin> pending = new ArrayList<>(plugins);
        List<JavaPlugin> order = new ArrayList<>();
        while (!pending.isEmpty()) {
            JavaPlugin next = pending.get(0); // taken as is when the rest is a cycle
            for (JavaPlugin p : pending) {
                List<String> deps = new ArrayList<>(p.getDescription().getDepend());
                deps.addAll(p.getDescription().getSoftDepend());
                if (pending.stream().noneMatch(o -> deps.contains(o.getName()))) {
                    next = p;
                    break;
                }
            }
            pending.remove(next);
            order.add(next);
        }
        return order;
    }

    /** Initialises a built-in stand-in plug-in like a loaded one and enables it. */
    public JavaPlugin enable(JavaPlugin plugin, String name, String version) {
        JavaPluginLoader.init(plugin, this, new PluginDescriptionFile(name, version, plugin.getClass().getName()),
                plugin.getClass().getClassLoader(), dataFolder(name), newLogger(name));
        pluginManager.addPlugin(plugin);
        plugin.onLoad();
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /** Disables the plug-ins (last loaded first), then Citizens (which saves its NPCs), then Vault. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        for (int i = loaded.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(loaded.get(i));
        }
        pluginManager.disablePlugin(citizens);
        pluginManager.disablePlugin(vault);
    }

    private File dataFolder(String pluginName) {
        return new File(new File(folder, "plugins"), pluginName);
    }

    /** Prints [LEVEL] [prefix] message lines (colours stripped) and the stack trace of a thrown exception. */
    private Logger newLogger(String name) {
        String prefix = name.isEmpty() ? "" : "[" + name + "] ";
        SimpleFormatter formatter = new SimpleFormatter();
        Logger l = Logger.getAnonymousLogger();
        l.setUseParentHandlers(false);
        l.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                synchronized (out) {
                    print("[" + r.getLevel().getName() + "] " + prefix + formatter.formatMessage(r));
                    if (r.getThrown() != null) {
                        r.getThrown().printStackTrace(out);
                    }
                }
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
        return l;
    }

    /** Writes one line to the output, colours stripped. */
    public void print(String line) {
        synchronized (out) {
            out.println(ChatColor.stripColor(line));
            out.flush();
        }
    }

    public Player join(String name, boolean admin) {
        CraftPlayer p = players.get(name.toLowerCase());
        if (p == null) {
            p = new CraftPlayer(this, name, admin);
            players.put(name.toLowerCase(), p);
        }
        return p;
    }

    @Override
    public Player getPlayer(String name) {
        // Only exact names match here, ignoring case, while the real server's getPlayer falls back
        // to the online player whose name starts with the given text.
        return players.get(name.toLowerCase());
    }

    public World getWorld() {
        return world;
    }

    @Override
    public String getVersion() {
        // This is a fixed string, while the real server reports its own build version before the
        // game version.
        return "stand-in (MC: 1.12.2)";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public SimplePluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public SimpleServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        // The real server rejects a size that is not a multiple of 9, but this stub accepts any
        // size.
        return new CraftInventory(holder, InventoryType.CHEST, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, InventoryType type, String title) {
        return type == InventoryType.ANVIL ? new CraftInventoryAnvil(holder, title)
                : new CraftInventory(holder, type, type.getDefaultSize(), title);
    }

    /** Runs "label args..." (a leading / is dropped) through the plug-in command of that name or alias. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ");
        String label = parts[0].toLowerCase();
        for (Plugin plugin : pluginManager.getPlugins()) {
            PluginCommand cmd = ((JavaPlugin) plugin).getCommand(label);
            if (cmd != null) {
                cmd.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
                return true;
            }
        }
        sender.sendMessage("Unknown command: " + label);
        return false;
    }

    /** One console line, echoed first as "> line". */
    public void handle(String line) {
        if (line.trim().isEmpty()) {
            return;
        }
        print("> " + line);
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "join":
                    join(a[1], a.length > 2 && a[2].equals("admin"));
                    break;
                case "as":
                    player(a[1]).performCommand(rest(line, 2));
                    break;
                case "sneak":
                    player(a[1]).setSneaking(a[2].equals("on"));
                    break;
                case "give":
                    Material m = Material.getMaterial(a[2].toUpperCase());
                    if (m == null) {
                        print("Unknown material: " + a[2]);
                    } else {
                        player(a[1]).getInventory().addItem(new ItemStack(m, a.length > 3 ? Integer.parseInt(a[3]) : 1))
                                .values().forEach(left -> print("did not fit: " + describe(left)));
                    }
                    break;
                case "money":
                    money(player(a[1]), a.length > 2 ? a[2] : null);
                    break;
                case "inv":
                    printInventory(player(a[1]));
                    break;
                case "click":
                    String how = a.length > 3 ? a[3] : "left";
                    player(a[1]).click(Integer.parseInt(a[2]),
                            how.equals("right") ? ClickType.RIGHT : how.equals("shift") ? ClickType.SHIFT_LEFT : ClickType.LEFT);
                    break;
                case "type":
                    player(a[1]).type(rest(line, 2));
                    break;
                case "close":
                    player(a[1]).closeInventory();
                    break;
                case "npc":
                    citizens.command(Arrays.copyOfRange(a, 1, a.length));
                    break;
                case "wait":
                    Thread.sleep((long) (Double.parseDouble(a[1]) * 1000));
                    break;
                case "stop":
                    stop();
                    break;
                default:
                    dispatchCommand(console, line.trim());
            }
        } catch (UnknownPlayer e) {
            print("No player " + e.getMessage());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not run console line: " + line, e);
        }
    }

    private CraftPlayer player(String name) {
        CraftPlayer p = players.get(name.toLowerCase());
        if (p == null) {
            throw new UnknownPlayer(name);
        }
        return p;
    }

    /** The line after its first n words, inner spaces kept. */
    private static String rest(String line, int n) {
        String[] parts = line.replaceFirst("^\\s+", "").split("\\s+", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    private void money(Player p, String amount) {
        RegisteredServiceProvider<Economy> reg = servicesManager.getRegistration(Economy.class);
        if (reg == null) {
            print("money: no economy");
            return;
        }
        MemoryEconomy economy = (MemoryEconomy) reg.getProvider();
        if (amount != null) {
            economy.setBalance(p, Double.parseDouble(amount));
        }
        print(String.format(Locale.ROOT, "money %s: %.2f", p.getName(), economy.getBalance(p)));
    }

    private void printInventory(Player p) {
        InventoryView view = p.getOpenInventory();
        Inventory top = view.getTopInventory();
        if (top.getType() == InventoryType.CRAFTING) {
            print("inv none");
        } else {
            print("inv " + top.getTitle() + " (" + top.getSize() + ")");
            printSlots(top);
        }
        print("cursor: " + (view.getCursor() == null ? "empty" : describe(view.getCursor())));
        print("player:");
        printSlots(p.getInventory());
    }

    private void printSlots(Inventory inv) {
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) {
                print("  " + i + ": " + describe(inv.getItem(i)));
            }
        }
    }

    /** TYPE xN "name" [lore|lines] */
    private static String describe(ItemStack is) {
        StringBuilder sb = new StringBuilder(is.getType() + " x" + is.getAmount());
        if (is.hasItemMeta()) {
            ItemMeta meta = is.getItemMeta();
            if (meta.hasDisplayName()) {
                sb.append(" \"").append(meta.getDisplayName()).append('"');
            }
            if (meta.hasLore()) {
                sb.append(" [").append(String.join("|", meta.getLore())).append(']');
            }
        }
        return sb.toString();
    }

    private static final class UnknownPlayer extends RuntimeException {
        UnknownPlayer(String name) {
            super(name);
        }
    }

    /** Messages print as "[console] text"; the console has every permission. */
    private final class Console implements ConsoleCommandSender {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public Server getServer() {
            return CraftServer.this;
        }

        @Override
        public boolean hasPermission(String name) {
            // Every check passes here, while the real console, though an operator, is refused
            // permissions whose default is false.
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }

        /**
         * The body is empty here, while the real console throws UnsupportedOperationException when
         * its operator status is changed.
         */
        @Override
        public void setOp(boolean value) {
        }
    }
}
