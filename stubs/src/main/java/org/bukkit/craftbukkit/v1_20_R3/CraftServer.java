// Stand-in of the Minecraft server (CraftBukkit), written for this project: the Server, booting in a directory with one world, its plugins, players and console.
package org.bukkit.craftbukkit.v1_20_R3;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_20_R3.block.CraftBlockData;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftItemFactory;
import org.bukkit.craftbukkit.v1_20_R3.scoreboard.CraftScoreboard;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Runs a whole server in one process. start builds it in a folder, hands it to Bukkit.setServer
 * and loads plugins through the plugin manager. tick then drives the scheduler and fire in the
 * single world, join and quit add and remove players with their events, and shutdown disables
 * plugins and stops the scheduler. Online players sit in a map guarded by its own lock and are
 * copied out before every loop. Logging is set up once per JVM and prints to standard output.
 */
public final class CraftServer implements Server {
    private static final Logger LOGGER = Logger.getLogger("Minecraft");
    private static boolean loggingSetUp;

    private final File pluginsFolder;
    private final CraftWorld world;
    private final Map<UUID, CraftPlayer> players = new LinkedHashMap<>();
    private final Map<String, Map<String, Boolean>> grantedPermissions = new HashMap<>();
    private final CraftPluginManager pluginManager = new CraftPluginManager(this);
    private final CraftScheduler scheduler = new CraftScheduler();
    private final CraftServicesManager servicesManager = new CraftServicesManager();
    private final CraftConsoleSender console = new CraftConsoleSender(this);
    private final ItemFactory itemFactory = new CraftItemFactory();
    private final ScoreboardManager scoreboardManager = CraftScoreboard::new;

    private CraftServer(File dir) {
        setUpLogging();
        Bukkit.setServer(this);
        this.pluginsFolder = new File(dir, "plugins");
        pluginsFolder.mkdirs();
        this.world = new CraftWorld("world");
    }

    // Boots a server in dir (plugins' data in dir/plugins/<Name>), loads and enables the plugin(s) whose
    // plugin.yml is on the class path and the stand-in plugins named in withPlugins.
    public static CraftServer start(File dir, List<String> withPlugins) throws IOException {
        CraftServer server = new CraftServer(dir);
        LOGGER.info("Starting " + server.getVersion() + " in " + dir);
        server.pluginManager.loadPlugins(withPlugins);
        LOGGER.info("Done");
        return server;
    }

    // Disables the plugins (last loaded first), then stops the scheduler.
    public void shutdown() {
        LOGGER.info("Stopping server");
        pluginManager.disablePlugins();
        scheduler.shutdown();
        synchronized (players) {
            players.clear();
        }
    }

    // Runs one console line (see CraftConsoleSender); false once the line is "stop".
    public boolean runConsoleLine(String line) {
        return console.runLine(line);
    }

    // Each tick runs the due tasks, then entities standing in fire catch fire.
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick(1);
            world.igniteEntitiesInFire();
        }
    }

    public long getCurrentTick() {
        return scheduler.getCurrentTick();
    }

    public File getPluginsFolder() {
        return pluginsFolder;
    }

    public CraftWorld getWorld() {
        return world;
    }

    // A player joins with the offline-mode UUID of the name; PlayerJoinEvent follows.
    public CraftPlayer join(String name) {
        CraftPlayer player = getPlayerExact(name);
        if (player != null) {
            return player;
        }
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        player = new CraftPlayer(this, world, name, uuid);
        Map<String, Boolean> granted = grantedPermissions.get(name.toLowerCase(Locale.ROOT));
        if (granted != null) {
            granted.forEach(player.addAttachment(null)::setPermission);
        }
        synchronized (players) {
            players.put(uuid, player);
        }
        LOGGER.info(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    // Kept by player name as a permissions plugin keeps them: set at once for a player online, and given
    // again whenever the player joins, before PlayerJoinEvent.
    public void grantPermission(String name, String node, boolean value) {
        grantedPermissions.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new LinkedHashMap<>()).put(node, value);
        CraftPlayer player = getPlayerExact(name);
        if (player != null) {
            player.addAttachment(null).setPermission(node, value);
        }
    }

    // PlayerQuitEvent while the player is still online, then the player is gone.
    public void quit(CraftPlayer player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        synchronized (players) {
            players.remove(player.getUniqueId());
        }
        player.remove();
        LOGGER.info(player.getName() + " left the game");
    }

    // Damage dealt by the host (a hit, or LivingEntity.damage): EntityDamageByEntityEvent (EntityDamageEvent
    // without a damager), and unless cancelled the victim takes the final damage; death is the entity's part.
    public EntityDamageEvent damage(LivingEntity victim, Entity damager, DamageCause cause, double amount) {
        EntityDamageEvent event = damager == null ? new EntityDamageEvent(victim, cause, amount)
                : new EntityDamageByEntityEvent(damager, victim, cause, amount);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            victim.setLastDamageCause(event);
            ((CraftLivingEntity) victim).applyDamage(event.getFinalDamage());
        }
        return event;
    }

    @Override
    public String getVersion() {
        // A fixed string, where the real server reports its build before the Minecraft version.
        return "stand-in (MC: 1.20.4)";
    }

    @Override
    public Collection<CraftPlayer> getOnlinePlayers() {
        synchronized (players) {
            return new ArrayList<>(players.values());
        }
    }

    @Override
    public int broadcastMessage(String message) {
        // Every online player gets the message with no permission check, where Bukkit sends it
        // only to holders of the broadcast users permission; the count returned leaves out the
        // console.
        Collection<CraftPlayer> online = getOnlinePlayers();
        online.forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return online.size();
    }

    public CraftPlayer getPlayerExact(String name) {
        for (CraftPlayer player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    // The exact name, else the shortest name that starts with it.
    @Override
    public Player getPlayer(String name) {
        CraftPlayer found = getPlayerExact(name);
        if (found == null) {
            for (CraftPlayer player : getOnlinePlayers()) {
                if (player.getName().toLowerCase().startsWith(name.toLowerCase())
                        && (found == null || player.getName().length() < found.getName().length())) {
                    found = player;
                }
            }
        }
        return found;
    }

    @Override
    public Player getPlayer(UUID id) {
        synchronized (players) {
            return players.get(id);
        }
    }

    // The exact name alone, else every player whose name starts with it.
    @Override
    public List<Player> matchPlayer(String name) {
        List<Player> matched = new ArrayList<>();
        for (CraftPlayer player : getOnlinePlayers()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return new ArrayList<>(List.of(player));
            }
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())) {
                matched.add(player);
            }
        }
        return matched;
    }

    @Override
    public CraftPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public CraftServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return pluginManager.getCommand(name);
    }

    // The first word names the command (or an alias); the words after it are its arguments.
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        String label = args[0].toLowerCase();
        PluginCommand command = pluginManager.getCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        if (sender instanceof Player) {
            LOGGER.info(sender.getName() + " issued server command: /" + commandLine);
        }
        try {
            if (!command.getPlugin().isEnabled()) {
                throw new IllegalStateException("Cannot execute command '" + label + "' in plugin " + command.getPlugin().getDescription().getFullName() + " - plugin is disabled.");
            }
            command.execute(sender, label, Arrays.copyOfRange(args, 1, args.length));
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin " + command.getPlugin().getDescription().getFullName(), t);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    @Override
    public CraftConsoleSender getConsoleSender() {
        return console;
    }

    @Override
    public ItemFactory getItemFactory() {
        return itemFactory;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new CraftInventory(owner, size, title);
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    @Override
    public BlockData createBlockData(Material material) {
        return new CraftBlockData(material);
    }

    // The log goes to standard output, one line a record: "[LEVEL] [Logger] message" (no logger name
    // for the server's own log), then the stack trace of a thrown exception.
    private static synchronized void setUpLogging() {
        if (loggingSetUp) {
            return;
        }
        loggingSetUp = true;
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        SimpleFormatter formatter = new SimpleFormatter();
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String name = record.getLoggerName();
                StringBuilder line = new StringBuilder("[" + record.getLevel() + "] ");
                if (name != null && !name.isEmpty() && !name.equals(LOGGER.getName())) {
                    line.append('[').append(name).append("] ");
                }
                line.append(formatter.formatMessage(record));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    line.append(System.lineSeparator()).append(trace.toString().stripTrailing());
                }
                System.out.println(line);
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        });
    }
}
