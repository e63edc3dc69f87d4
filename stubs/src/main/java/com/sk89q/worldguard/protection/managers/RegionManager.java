// Stand-in of the WorldGuard 6 API, written for this project from the plugin's calls.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Location;

/** The regions of one world, by id. */
public class RegionManager {
    private final Map<String, ProtectedRegion> regions = new ConcurrentHashMap<>();

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId().toLowerCase(), region);
    }

    /**
     * Returns nothing and touches no other region, unlike WorldGuard, whose removeRegion returns
     * the set of regions it removed.
     */
    public void removeRegion(String id) {
        regions.remove(id.toLowerCase());
    }

    public ApplicableRegionSet getApplicableRegions(Location location) {
        List<ProtectedRegion> containing = regions.values().stream()
                .filter(region -> region.contains(location.getBlockX(), location.getBlockY(), location.getBlockZ()))
                .collect(Collectors.toList());
        return new ApplicableRegionSet(containing);
    }
}
