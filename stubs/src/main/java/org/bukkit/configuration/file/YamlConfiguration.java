// Stand-in for the Bukkit API, written for this project.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

/** Hands the YAML work to SnakeYAML. A map with "==" naming ItemStack is read back as an ItemStack. */
public class YamlConfiguration extends FileConfiguration {
    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        LoaderOptions load = new LoaderOptions();
        return new Yaml(new SafeConstructor(load), new Representer(dump), dump, load);
    }

    @Override
    public String saveToString() {
        Map<String, Object> out = toPlain(this);
        return out.isEmpty() ? "" : yaml().dump(out);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object root;
        try {
            root = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (root != null && !(root instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        map.clear();
        if (root != null) {
            ((Map<?, ?>) root).forEach((k, v) -> set(String.valueOf(k), fromPlain(v, true)));
        }
    }

    /** Sections and item stacks to plain maps, for SnakeYAML. */
    private static Object toPlainValue(Object v) {
        if (v instanceof MemorySection) {
            return toPlain((MemorySection) v);
        } else if (v instanceof ItemStack) {
            return ((ItemStack) v).serialize();
        } else if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) v).forEach(o -> list.add(toPlainValue(o)));
            return list;
        } else if (v instanceof Map) {
            Map<Object, Object> m = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, o) -> m.put(k, toPlainValue(o)));
            return m;
        }
        return v;
    }

    private static Map<String, Object> toPlain(MemorySection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            out.put(key, toPlainValue(section.get(key)));
        }
        return out;
    }

    /** Serialized item stacks back to ItemStack; other maps stay maps (set makes sections of key values). */
    private static Object fromPlain(Object v, boolean keyValue) {
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            // Bukkit's loader rebuilds any registered serializable class named by "==", not only
            // ItemStack.
            if (ItemStack.class.getName().equals(m.get("=="))) {
                return ItemStack.deserialize(m);
            }
            Map<Object, Object> copy = new LinkedHashMap<>();
            m.forEach((k, o) -> copy.put(keyValue ? String.valueOf(k) : k, fromPlain(o, keyValue)));
            return copy;
        } else if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) v).forEach(o -> list.add(fromPlain(o, false)));
            return list;
        }
        return v;
    }

    /** Missing file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
        } catch (IOException | InvalidConfigurationException e) {
            // Bukkit logs this at SEVERE through its logger instead of printing to standard error.
            System.err.println("Cannot load " + file);
            e.printStackTrace();
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            // As above, Bukkit logs this rather than printing it.
            System.err.println("Cannot load configuration from stream");
            e.printStackTrace();
        }
        return config;
    }
}
