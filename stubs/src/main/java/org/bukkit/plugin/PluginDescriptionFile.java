// Stand-in for the Bukkit API, written for this project.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** plugin.yml: name, version, main, depend, softdepend and commands (usage, permission, aliases as a list). */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> depend;
    private final List<String> softDepend;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.depend = Collections.emptyList();
        this.softDepend = Collections.emptyList();
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        // A missing name, version or main becomes the text "null" here, where Bukkit throws
        // InvalidDescriptionException.
        name = String.valueOf(map.get("name"));
        version = String.valueOf(map.get("version"));
        main = String.valueOf(map.get("main"));
        depend = stringList(map.get("depend"));
        softDepend = stringList(map.get("softdepend"));
        if (map.get("commands") instanceof Map) {
            ((Map<String, Object>) map.get("commands")).forEach((cmd, props) -> {
                Map<String, Object> p = props instanceof Map ? new LinkedHashMap<>((Map<String, Object>) props)
                        : new LinkedHashMap<>();
                // Aliases are always stored as a list of strings, empty when absent, whereas
                // Bukkit keeps a single alias as a plain string.
                p.put("aliases", stringList(p.get("aliases")));
                commands.put(cmd, p);
            });
        }
    }

    /** A list or a single name. */
    private static List<String> stringList(Object o) {
        List<String> list = new ArrayList<>();
        if (o instanceof List) {
            ((List<?>) o).forEach(e -> list.add(String.valueOf(e)));
        } else if (o != null) {
            list.add(String.valueOf(o));
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }
}
