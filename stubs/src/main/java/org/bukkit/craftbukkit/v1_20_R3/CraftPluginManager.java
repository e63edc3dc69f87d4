// Stand-in of the Minecraft server (CraftBukkit), written for this project: the plugin manager (loading from plugin.yml, events, commands, permissions).
package org.bukkit.craftbukkit.v1_20_R3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;

public final class CraftPluginManager implements PluginManager {
    private final CraftServer server;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, JavaPlugin> lookupNames = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Permission> permissions = new HashMap<>();

    CraftPluginManager(CraftServer server) {
        this.server = server;
    }

    // Loads every plugin whose plugin.yml is at the root of the class path, and the stand-in plugins
    // named (stubs' standin-plugins/<Name>/plugin.yml), dependencies first, then enables them.
    public void loadPlugins(List<String> standIns) throws IOException {
        // Plugins come from plugin.yml files on the class path, not from jars in the plugins
        // folder as on a real server.
        ClassLoader loader = CraftPluginManager.class.getClassLoader();
        Map<String, PluginDescriptionFile> found = new LinkedHashMap<>();
        Map<String, File> files = new HashMap<>();
        List<URL> urls = new ArrayList<>(Collections.list(loader.getResources("plugin.yml")));
        for (String name : standIns) {
            URL url = loader.getResource("standin-plugins/" + name + "/plugin.yml");
            if (url == null) {
                throw new IllegalArgumentException("No stand-in plugin named " + name);
            }
            urls.add(url);
        }
        for (URL url : urls) {
            try (InputStream in = url.openStream()) {
                PluginDescriptionFile description = new PluginDescriptionFile(in);
                found.put(description.getName(), description);
                files.put(description.getName(), fileOf(url));
            }
        }
        List<JavaPlugin> loaded = new ArrayList<>();
        for (PluginDescriptionFile description : order(found)) {
            JavaPlugin plugin = load(description, files.get(description.getName()), loader);
            if (plugin != null) {
                loaded.add(plugin);
            }
        }
        // Every loaded plugin is enabled at this point, so the load option of plugin.yml (STARTUP
        // or POSTWORLD) makes no difference here.
        for (JavaPlugin plugin : loaded) {
            enablePlugin(plugin);
        }
    }

    // The jar or classes directory that holds a plugin.yml.
    private static File fileOf(URL url) {
        String path = url.toString();
        if (path.startsWith("jar:")) {
            return new File(URI.create(path.substring(4, path.indexOf("!/"))));
        }
        return new File(URI.create(path)).getParentFile();
    }

    // A plugin comes after its dependencies and its soft dependencies that are present; one whose
    // dependency is missing is not loaded.
    private List<PluginDescriptionFile> order(Map<String, PluginDescriptionFile> found) {
        List<PluginDescriptionFile> ordered = new ArrayList<>();
        Set<String> done = new HashSet<>();
        Set<PluginDescriptionFile> pending = new LinkedHashSet<>(found.values());
        while (!pending.isEmpty()) {
            PluginDescriptionFile next = null;
            for (PluginDescriptionFile description : pending) {
                String missing = description.getDepend().stream().filter(name -> !found.containsKey(name)).findFirst().orElse(null);
                if (missing != null) {
                    server.getLogger().severe("Could not load " + description.getFullName() + ": unknown dependency " + missing);
                    found.remove(description.getName());
                    next = description;
                    break;
                }
                // The loadbefore list of plugin.yml is not read here, while Bukkit's plugin
                // manager also orders plugins by it.
                List<String> before = new ArrayList<>(description.getDepend());
                before.addAll(description.getSoftDepend());
                if (before.stream().allMatch(name -> done.contains(name) || !found.containsKey(name))) {
                    ordered.add(description);
                    done.add(description.getName());
                    next = description;
                    break;
                }
            }
            // Bukkit's plugin manager reports a circular dependency and does not load those
            // plugins, while this stub loads the first one left anyway.
            if (next == null) {
                // A dependency cycle: the first one left goes next.
                next = pending.iterator().next();
                ordered.add(next);
                done.add(next.getName());
            }
            pending.remove(next);
        }
        return ordered;
    }

    private JavaPlugin load(PluginDescriptionFile description, File file, ClassLoader loader) {
        try {
            JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class).getConstructor().newInstance();
            plugin.init(server, description, new File(server.getPluginsFolder(), description.getName()), file);
            for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
                PluginCommand command = new PluginCommand(entry.getKey(), plugin);
                Map<String, Object> options = entry.getValue();
                if (options.get("description") != null) {
                    command.setDescription(options.get("description").toString());
                }
                if (options.get("usage") != null) {
                    command.setUsage(options.get("usage").toString());
                }
                List<String> aliases = new ArrayList<>();
                if (options.get("aliases") instanceof List) {
                    ((List<?>) options.get("aliases")).forEach(alias -> aliases.add(alias.toString()));
                } else if (options.get("aliases") != null) {
                    aliases.add(options.get("aliases").toString());
                }
                command.setAliases(aliases);
                // Only the bare name and the aliases are registered, without the "plugin:command"
                // fallback names that Bukkit's command map adds.
                commands.putIfAbsent(command.getName().toLowerCase(), command);
                aliases.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(), command));
            }
            description.getPermissions().forEach(permission -> permissions.putIfAbsent(permission.getName().toLowerCase(), permission));
            plugins.add(plugin);
            lookupNames.put(description.getName(), plugin);
            plugin.getLogger().info("Loading " + description.getFullName());
            plugin.onLoad();
            return plugin;
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Could not load " + description.getFullName(), t);
            return null;
        }
    }

    public void enablePlugin(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            // No PluginEnableEvent is called here, unlike Bukkit, which fires one when a plugin is
            // enabled.
            plugin.setEnabled(true);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), t);
            disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        // No PluginDisableEvent is called, unlike Bukkit, which fires one when a plugin is
        // disabled.
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), t);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
    }

    // Last loaded, first disabled.
    public void disablePlugins() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            disablePlugin(plugins.get(i));
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        return lookupNames.get(name);
    }

    public List<JavaPlugin> getPlugins() {
        return Collections.unmodifiableList(plugins);
    }

    // The command of this name or alias, else null.
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public void callEvent(Event event) {
        // Bukkit throws if an asynchronous event is called on the main thread, or a synchronous
        // one off it; this stub checks neither.
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) {
                continue;
            }
            try {
                registration.callEvent(event);
            } catch (EventException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getDescription().getFullName(), e.getCause());
            } catch (Throwable t) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getDescription().getFullName(), t);
            }
        }
    }

    // Each @EventHandler method with one Event parameter, on the handler list of its event class
    // (or of the nearest superclass that has one).
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit refuses to register listeners for a plugin that is not enabled, while this stub
        // registers them anyway.
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                server.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + method + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> eventClass = method.getParameterTypes()[0].asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (target, event) -> {
                if (!eventClass.isInstance(event)) {
                    return;
                }
                try {
                    method.invoke(target, event);
                } catch (InvocationTargetException e) {
                    throw new EventException(e.getCause());
                } catch (Throwable t) {
                    throw new EventException(t);
                }
            };
            getHandlerList(eventClass).register(new RegisteredListener(listener, executor, handler.priority(), plugin, handler.ignoreCancelled()));
        }
    }

    private static HandlerList getHandlerList(Class<? extends Event> eventClass) {
        for (Class<?> type = eventClass; type != null && type != Event.class; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Unable to find handler list for event " + eventClass.getName());
    }

    @Override
    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase());
    }

    @Override
    public void addPermission(Permission perm) {
        if (permissions.putIfAbsent(perm.getName().toLowerCase(), perm) != null) {
            throw new IllegalArgumentException("The permission " + perm.getName().toLowerCase() + " is already defined!");
        }
    }
}
