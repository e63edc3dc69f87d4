// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

// The contents of a plugin.yml.
public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final List<String> authors = new ArrayList<>();
    private final List<String> depend;
    private final List<String> softDepend;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final List<Permission> permissions = new ArrayList<>();

    public PluginDescriptionFile(InputStream stream) {
        this(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(Reader reader) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        if (!(loaded instanceof Map)) {
            // Errors throw IllegalArgumentException here, where Bukkit throws its checked
            // InvalidDescriptionException.
            throw new IllegalArgumentException("plugin.yml is not a map");
        }
        Map<?, ?> map = (Map<?, ?>) loaded;
        // The name gets no character check and no space-to-underscore change, unlike in Bukkit.
        this.name = required(map, "name");
        this.main = required(map, "main");
        this.version = required(map, "version");
        if (map.get("author") != null) {
            authors.add(map.get("author").toString());
        }
        authors.addAll(list(map.get("authors")));
        this.depend = list(map.get("depend"));
        this.softDepend = list(map.get("softdepend"));
        if (map.get("commands") instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) map.get("commands")).entrySet()) {
                Map<String, Object> command = new LinkedHashMap<>();
                if (entry.getValue() instanceof Map) {
                    for (Map.Entry<?, ?> option : ((Map<?, ?>) entry.getValue()).entrySet()) {
                        command.put(option.getKey().toString(), option.getValue());
                    }
                }
                commands.put(entry.getKey().toString(), command);
            }
        }
        if (map.get("permissions") instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) map.get("permissions")).entrySet()) {
                Map<?, ?> options = entry.getValue() instanceof Map ? (Map<?, ?>) entry.getValue() : Collections.emptyMap();
                Object defaultValue = options.get("default");
                // A missing default is always OP, because the plugin.yml default-permission key is
                // ignored. valueOf takes only the enum names, so values Bukkit accepts, such as
                // isop, notop or !op, throw here.
                PermissionDefault permissionDefault = defaultValue == null ? PermissionDefault.OP
                        : PermissionDefault.valueOf(defaultValue.toString().toUpperCase().replace('-', '_'));
                Object description = options.get("description");
                // Children are never read, so each permission gets an empty children map.
                permissions.add(new Permission(entry.getKey().toString(), description == null ? null : description.toString(),
                        permissionDefault, Collections.emptyMap()));
            }
        }
    }

    public List<Permission> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }

    private static String required(Map<?, ?> map, String key) {
        Object value = map.get(key);
        if (value == null) {
            throw new IllegalArgumentException(key + " is not defined in plugin.yml");
        }
        return value.toString();
    }

    private static List<String> list(Object value) {
        List<String> result = new ArrayList<>();
        if (value instanceof Iterable) {
            for (Object element : (Iterable<?>) value) {
                result.add(element.toString());
            }
        } else if (value != null) {
            result.add(value.toString());
        }
        return Collections.unmodifiableList(result);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getAuthors() {
        return Collections.unmodifiableList(authors);
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
