// Stand-in of the BungeeCord proxy, written for this project: a ProxyServer that answers only what loading a
// plugin needs. The real PluginManager of bungeecord-api reads each jar's bungee.yml and loads its main class
// through the proxy's plugin class loader.
package standin.proxy;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public final class StandInProxy extends ProxyServer {
    private final Logger logger = Logger.getLogger("Proxy");
    private final File pluginsFolder;
    private final PluginManager pluginManager;

    public StandInProxy(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        ProxyServer.setInstance(this);
        this.pluginManager = new PluginManager(this);
    }

    /** Loads and enables every plugin jar of the plugins folder; returns the loaded plugins. */
    public Collection<Plugin> loadPlugins() {
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
        return pluginManager.getPlugins();
    }

    // usage: StandInProxy <plugins folder holding the plugin jar>
    public static void main(String[] args) {
        for (Plugin plugin : new StandInProxy(new File(args.length > 0 ? args[0] : "plugins")).loadPlugins()) {
            System.out.println("Loaded " + plugin.getDescription().getName() + " (" + plugin.getClass().getName() + ")");
        }
    }

    @Override public String getName() { return "StandInProxy"; }
    /**
     * Fixed text, where BungeeCord reports its own build version.
     */
    @Override public String getVersion() { return "stand-in"; }
    @Override public Logger getLogger() { return logger; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public File getPluginsFolder() { return pluginsFolder; }
    /**
     * Always empty, so a plugin sees no players, where BungeeCord returns the connected players.
     */
    @Override public Collection<ProxiedPlayer> getPlayers() { return Collections.emptyList(); }
    /**
     * Always zero, matching the empty player list, where BungeeCord counts the connected players.
     */
    @Override public int getOnlineCount() { return 0; }
    /**
     * Always empty, where BungeeCord returns the commands disabled in its config.
     */
    @Override public Collection<String> getDisabledCommands() { return Collections.emptyList(); }

    // The rest of a proxy (players, servers, channels, scheduling) is not stood in.
    @Override public String getTranslation(String name, Object... args) { throw unsupported(); }
    /**
     * Every override from here to createTitle throws UnsupportedOperationException, so a plugin
     * that calls one, for instance getScheduler while enabling, fails where BungeeCord would
     * answer.
     */
    @Override public ProxiedPlayer getPlayer(String name) { throw unsupported(); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { throw unsupported(); }
    @Override public Map<String, ServerInfo> getServers() { throw unsupported(); }
    @Override public ServerInfo getServerInfo(String name) { throw unsupported(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw unsupported(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw unsupported(); }
    @Override public ReconnectHandler getReconnectHandler() { throw unsupported(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw unsupported(); }
    @Override public void stop() { throw unsupported(); }
    @Override public void stop(String reason) { throw unsupported(); }
    @Override public void registerChannel(String channel) { throw unsupported(); }
    @Override public void unregisterChannel(String channel) { throw unsupported(); }
    @Override public Collection<String> getChannels() { throw unsupported(); }
    @Override public String getGameVersion() { throw unsupported(); }
    @Override public int getProtocolVersion() { throw unsupported(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw unsupported(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw unsupported(); }
    @Override public CommandSender getConsole() { throw unsupported(); }
    @Override public TaskScheduler getScheduler() { throw unsupported(); }
    @Override public void broadcast(String message) { throw unsupported(); }
    @Override public void broadcast(BaseComponent... message) { throw unsupported(); }
    @Override public void broadcast(BaseComponent message) { throw unsupported(); }
    @Override public ProxyConfig getConfig() { throw unsupported(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String partialName) { throw unsupported(); }
    @Override public Title createTitle() { throw unsupported(); }

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("not part of the stand-in proxy");
    }
}
