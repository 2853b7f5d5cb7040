// Stand-in for the Citizens plug-in, written for this project.
package net.citizensnpcs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCLeftClickEvent;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.npc.NPCSelector;
import net.citizensnpcs.api.trait.Trait;
import net.citizensnpcs.api.trait.TraitFactory;
import net.citizensnpcs.api.trait.TraitInfo;
import net.citizensnpcs.api.util.DataKey;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps the NPCs, the registered traits and each sender's selected NPC. NPCs are read from
 * plugins/Citizens/saves.yml (npc.&lt;id&gt;.name, .uuid, .traits.&lt;trait name&gt;) and written back
 * into the same loaded file, so keys a trait does not write itself are kept.
 */
public class Citizens extends JavaPlugin implements TraitFactory, NPCRegistry, NPCSelector {

    private final Map<String, TraitInfo> traits = new HashMap<>();
    private final Map<Integer, CitizensNPC> npcs = new TreeMap<>();
    private final Map<String, Integer> selections = new HashMap<>();
    private YamlConfiguration saves;
    private int nextId;

    @Override
    public void onEnable() {
        saves = YamlConfiguration.loadConfiguration(getSavesFile());
        CitizensAPI.setImplementation(this, this, this);
    }

    @Override
    public void onDisable() {
        saveNPCs();
    }

    private File getSavesFile() {
        return new File(getDataFolder(), "saves.yml");
    }

    // ---- TraitFactory

    @Override
    public void registerTrait(TraitInfo info) {
        traits.put(info.getTraitName().toLowerCase(), info);
    }

    /** A new trait of the registered name, or null when no trait has that name. */
    private Trait newTrait(String name) {
        TraitInfo info = traits.get(name.toLowerCase());
        return info == null ? null : newTrait(info.getTraitClass());
    }

    static Trait newTrait(Class<? extends Trait> traitClass) {
        try {
            return traitClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create trait " + traitClass.getName(), e);
        }
    }

    // ---- NPCRegistry

    @Override
    public NPC createNPC(EntityType type, String name) {
        // The entity type is ignored; Citizens makes an NPC of the requested type, while spawn
        // here always makes a player.
        CitizensNPC npc = new CitizensNPC(this, nextId++, name, UUID.randomUUID());
        npcs.put(npc.getId(), npc);
        return npc;
    }

    @Override
    public void deregister(NPC npc) {
        npc.despawn();
        npcs.remove(npc.getId());
    }

    @Override
    public NPC getById(int id) {
        return npcs.get(id);
    }

    // ---- NPCSelector

    @Override
    public NPC getSelected(CommandSender sender) {
        Integer id = selections.get(sender.getName());
        return id == null ? null : npcs.get(id);
    }

    // ---- saves.yml

    /** Called by the host once every plug-in is enabled. */
    public void loadNPCs() {
        ConfigurationSection root = saves.getConfigurationSection("npc");
        if (root == null) {
            return;
        }
        for (String key : root.getKeys(false)) {
            ConfigurationSection data = root.getConfigurationSection(key);
            String uuid = data.getString("uuid");
            CitizensNPC npc = new CitizensNPC(this, Integer.parseInt(key), data.getString("name"),
                    uuid == null ? UUID.randomUUID() : UUID.fromString(uuid));
            npcs.put(npc.getId(), npc);
            nextId = Math.max(nextId, npc.getId() + 1);
            ConfigurationSection traitData = data.getConfigurationSection("traits");
            if (traitData == null) {
                continue;
            }
            for (String name : traitData.getKeys(false)) {
                Trait trait = newTrait(name);
                if (trait == null) {
                    getLogger().warning("NPC " + key + ": no trait named " + name);
                    continue;
                }
                ConfigurationSection section = traitData.getConfigurationSection(name);
                if (section == null) {
                    section = traitData.createSection(name);
                }
                // NPCs loaded here are never spawned, unlike Citizens, which spawns saved NPCs
                // again at their stored location.
                trait.linkToNPC(npc);
                try {
                    trait.load(new DataKey(section));
                    npc.addTrait(trait);
                } catch (Exception e) {
                    getLogger().warning("NPC " + key + ": could not load trait " + name + ": " + e);
                }
            }
        }
    }

    private void saveNPCs() {
        ConfigurationSection root = saves.getConfigurationSection("npc");
        if (root != null) {
            for (String key : new ArrayList<>(root.getKeys(false))) {
                if (!npcs.containsKey(Integer.parseInt(key))) {
                    root.set(key, null);
                }
            }
        }
        for (CitizensNPC npc : npcs.values()) {
            String path = "npc." + npc.getId();
            saves.set(path + ".name", npc.getFullName());
            saves.set(path + ".uuid", npc.getUniqueId().toString());
            for (Trait trait : npc.getTraits()) {
                String traitPath = path + ".traits." + trait.getName();
                ConfigurationSection section = saves.getConfigurationSection(traitPath);
                trait.save(new DataKey(section != null ? section : saves.createSection(traitPath)));
            }
        }
        File file = getSavesFile();
        file.getParentFile().mkdirs();
        try {
            saves.save(file);
        } catch (IOException e) {
            getLogger().severe("Could not save NPCs: " + e);
        }
    }

    // ---- console

    /** One console line "npc ..." without the leading "npc". */
    public void command(String[] args) {
        String sub = args.length > 0 ? args[0] : "";
        if (sub.equals("create") && args.length >= 2) {
            NPC npc = createNPC(EntityType.PLAYER, String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
            print("npc " + npc.getId() + " created");
        } else if (sub.equals("trait") && args.length == 3) {
            CitizensNPC npc = findNPC(args[1]);
            if (npc == null) {
                return;
            }
            Trait trait = newTrait(args[2]);
            if (trait == null) {
                print("npc: no trait named " + args[2]);
            } else if (npc.hasTrait(trait.getClass())) {
                print("npc " + npc.getId() + " already has trait " + trait.getName());
            } else {
                npc.addTrait(trait);
                print("npc " + npc.getId() + ": trait " + trait.getName() + " added");
            }
        } else if (sub.equals("select") && args.length == 3) {
            CitizensNPC npc = findNPC(args[2]);
            if (npc != null) {
                selections.put(args[1], npc.getId());
                print("npc " + npc.getId() + " selected by " + args[1]);
            }
        } else if (sub.equals("click") && (args.length == 3 || args.length == 4)) {
            Player player = Bukkit.getPlayer(args[1]);
            CitizensNPC npc = findNPC(args[2]);
            if (player == null) {
                print("npc: no player " + args[1]);
            } else if (npc != null) {
                boolean left = args.length == 4 && args[3].equals("left");
                Bukkit.getPluginManager().callEvent(left ? new NPCLeftClickEvent(npc, player)
                        : new NPCRightClickEvent(npc, player));
            }
        } else {
            print("npc: usage: npc create <name> | trait <id> <trait> | select <player> <id>"
                    + " | click <player> <id> [left|right]");
        }
    }

    private CitizensNPC findNPC(String id) {
        CitizensNPC npc = null;
        try {
            npc = npcs.get(Integer.parseInt(id));
        } catch (NumberFormatException ignored) {
        }
        if (npc == null) {
            print("npc: no NPC " + id);
        }
        return npc;
    }

    private static void print(String line) {
        ((CraftServer) Bukkit.getServer()).print(line);
    }
}
