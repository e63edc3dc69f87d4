// Stand-in of the WorldGuard 6 plugin, written for this project from the plugin's calls: one region manager per world.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {
    private static WorldGuardPlugin instance;
    private final Map<String, RegionManager> managers = new ConcurrentHashMap<>();

    public WorldGuardPlugin() {
        instance = this;
    }

    /**
     * Reads the regions of regions.yml, each under its id with its world, its corners and its PvP flag, e.g.
     * {@code spawnsafe: {world: world, min: [-20, 0, -20], max: [20, 255, 20], flags: {pvp: deny}}}.
     */
    @Override
    public void onEnable() {
        // This stub reads every world's regions from one regions.yml in this shape; WorldGuard
        // keeps one regions file per world.
        YamlConfiguration regions = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "regions.yml"));
        for (String id : regions.getKeys(false)) {
            ConfigurationSection section = regions.getConfigurationSection(id);
            List<Integer> min = section.getIntegerList("min");
            List<Integer> max = section.getIntegerList("max");
            ProtectedRegion region = new ProtectedRegion(id, min.get(0), min.get(1), min.get(2), max.get(0), max.get(1), max.get(2));
            if (section.isString("flags.pvp")) {
                region.setFlag(DefaultFlag.PVP, StateFlag.State.valueOf(section.getString("flags.pvp").toUpperCase()));
            }
            managers.computeIfAbsent(section.getString("world"), name -> new RegionManager()).addRegion(region);
        }
    }

    public static WorldGuardPlugin inst() {
        return instance;
    }

    public RegionManager getRegionManager(World world) {
        return managers.computeIfAbsent(world.getName(), name -> new RegionManager());
    }
}
