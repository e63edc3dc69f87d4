// Stand-in of the MythicMobs plugin, written for this project from the plugin's calls.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.bukkit.events.MythicReloadedEvent;
import io.lumine.mythic.core.mobs.MobManager;
import io.lumine.mythic.core.players.PlayerManager;
import io.lumine.mythic.core.skills.SkillManager;
import io.lumine.mythic.core.skills.variables.VariableManager;
import io.lumine.mythic.core.volatilecode.VolatileCodeHandler;

import java.io.File;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Skills are read from the "Skills" folder on the first tick after start, once every plugin is enabled and can
 * register its conditions and mechanics, and again on reload. A reload also drops every variable.
 */
public class MythicBukkit extends JavaPlugin implements Listener {
    private static MythicBukkit instance;
    private final SkillManager skillManager = new SkillManager();
    private final BukkitAPIHelper apiHelper = new BukkitAPIHelper(this);
    private final PlayerManager playerManager = new PlayerManager();
    private final MobManager mobManager = new MobManager();
    private final VolatileCodeHandler volatileCodeHandler = new VolatileCodeHandler();
    private VariableManager variableManager = new VariableManager();

    public MythicBukkit() {
        instance = this;
    }

    public static MythicBukkit inst() {
        return instance;
    }

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        getServer().getScheduler().runTask(this, () -> skillManager.load(getSkillsFolder()));
    }

    public void reload() {
        variableManager = new VariableManager();
        skillManager.load(getSkillsFolder());
        getServer().getPluginManager().callEvent(new MythicReloadedEvent(this));
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        mobManager.unregisterActiveMob(event.getEntity().getUniqueId());
    }

    private File getSkillsFolder() {
        return new File(getDataFolder(), "Skills");
    }

    public SkillManager getSkillManager() {
        return skillManager;
    }

    public BukkitAPIHelper getAPIHelper() {
        return apiHelper;
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    public MobManager getMobManager() {
        return mobManager;
    }

    public VariableManager getVariableManager() {
        return variableManager;
    }

    public VolatileCodeHandler getVolatileCodeHandler() {
        return volatileCodeHandler;
    }
}
