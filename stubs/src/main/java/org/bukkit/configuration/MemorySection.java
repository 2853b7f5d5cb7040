// Stand-in for the Bukkit API, written for this project.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final String path;
    private final String name;

    /** A root section. */
    protected MemorySection() {
        this.path = "";
        this.name = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.name = name;
        this.path = parent.path.isEmpty() ? name : parent.path + "." + name;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof MemorySection) {
                for (String sub : ((MemorySection) e.getValue()).getKeys(true)) {
                    keys.add(e.getKey() + "." + sub);
                }
            }
        }
        return keys;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    /** There are no defaults, so ignoring them changes nothing. */
    @Override
    public boolean contains(String path, boolean ignoreDefault) {
        return contains(path);
    }

    @Override
    public String getCurrentPath() {
        return path;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object get(String path) {
        return get(path, null);
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        // Only '.' splits paths here, while Bukkit takes the separator from its configuration
        // options.
        int dot = path.indexOf('.');
        Object val;
        if (dot < 0) {
            val = map.get(path);
        } else {
            Object child = map.get(path.substring(0, dot));
            val = child instanceof MemorySection ? ((MemorySection) child).get(path.substring(dot + 1)) : null;
        }
        return val != null ? val : def;
    }

    /** null removes the key; a map becomes a section. */
    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            Object child = map.get(key);
            if (!(child instanceof MemorySection)) {
                if (value == null) {
                    return;
                }
                child = createSection(key);
            }
            ((MemorySection) child).set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map) {
            createSection(path, (Map<?, ?>) value);
        } else {
            map.put(path, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            Object child = map.get(key);
            if (!(child instanceof MemorySection)) {
                child = createSection(key);
            }
            return ((MemorySection) child).createSection(path.substring(dot + 1));
        }
        MemorySection section = new MemorySection(this, path);
        map.put(path, section);
        return section;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> e : values.entrySet()) {
            section.set(String.valueOf(e.getKey()), e.getValue());
        }
        return section;
    }

    @Override
    public String getString(String path) {
        Object val = get(path);
        return val != null ? val.toString() : null;
    }

    @Override
    public int getInt(String path) {
        Object val = get(path);
        return val instanceof Number ? ((Number) val).intValue() : 0;
    }

    @Override
    public long getLong(String path) {
        Object val = get(path);
        return val instanceof Number ? ((Number) val).longValue() : 0;
    }

    @Override
    public double getDouble(String path) {
        Object val = get(path);
        return val instanceof Number ? ((Number) val).doubleValue() : 0;
    }

    @Override
    public boolean getBoolean(String path) {
        Object val = get(path);
        return val instanceof Boolean && (Boolean) val;
    }

    @Override
    public List<?> getList(String path) {
        Object val = get(path);
        return val instanceof List ? (List<?>) val : null;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    result.add(o.toString());
                }
            }
        }
        return result;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof Number) {
                    result.add(((Number) o).intValue());
                } else if (o instanceof String) {
                    try {
                        result.add(Integer.valueOf((String) o));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object val = get(path);
        return val instanceof ConfigurationSection ? (ConfigurationSection) val : null;
    }

    @Override
    public boolean isItemStack(String path) {
        return get(path) instanceof ItemStack;
    }

    @Override
    public ItemStack getItemStack(String path) {
        Object val = get(path);
        return val instanceof ItemStack ? (ItemStack) val : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + path + "']";
    }
}
