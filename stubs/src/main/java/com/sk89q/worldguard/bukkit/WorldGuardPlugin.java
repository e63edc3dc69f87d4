// Stand-in of the WorldGuard 6 plugin, written for this project from the plugin's calls: one region manager per world.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.protection.managers.RegionManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {
    private static WorldGuardPlugin instance;
    private final Map<String, RegionManager> managers = new ConcurrentHashMap<>();

    public WorldGuardPlugin() {
        instance = this;
    }

    public static WorldGuardPlugin inst() {
        return instance;
    }

    public RegionManager getRegionManager(World world) {
        return managers.computeIfAbsent(world.getName(), name -> new RegionManager());
    }
}
