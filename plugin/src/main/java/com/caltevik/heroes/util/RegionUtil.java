package com.caltevik.heroes.util;

import com.caltevik.heroes.Heroes;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.DefaultFlag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;

import to.hc.common.core.util.LazyLoad;

/**
 * Static helpers for asking WorldGuard about PvP at a place; every query returns false rather than
 * failing when WorldGuard is absent.
 */
public class RegionUtil
{
    private static Heroes plugin = Heroes.getInstance();

    /**
     * Resolved on first use rather than at class load, so the WorldGuard check happens after
     * plugins have been loaded.
     */
    private static LazyLoad<WorldGuardPlugin> lazyWorldGuardPlugin = new LazyLoadWorldGuardPlugin();

    private static class LazyLoadWorldGuardPlugin extends LazyLoad<WorldGuardPlugin>
    {
        @Override
        protected WorldGuardPlugin load()
        {
            // Only touch WorldGuardPlugin when the plugin is present, so its classes are not
            // needed on servers without it.
            if (Bukkit.getServer().getPluginManager().getPlugin("WorldGuard") != null)
            {
                return WorldGuardPlugin.inst();
            }
            return null;
        }
    }

    /**
     * Determines if a player is in a region where pvp is disabled.
     * Requires WorldGuard to be installed.
     *
     * @param player LivingEntity to check the location of.
     * @return true if pvp is disabled at the entitie's location.
     */
    public static boolean IsNoPvPRegion(LivingEntity player)
    {
        if (player == null)
        {
            return false;
        }
        return IsNoPvPRegion(player.getLocation());
    }


    /**
     * Determines if a location is in a region where pvp is disabled.
     * Requires WorldGuard to be installed.
     *
     * @param location Location to check.
     * @return true if pvp is disabled at the location.
     */
    public static boolean IsNoPvPRegion(Location location)
    {
        if (location == null)
        {
            return false;
        }
        // A null result means WorldGuard is not installed, in which case PvP is treated as
        // allowed.
        WorldGuardPlugin wgp = lazyWorldGuardPlugin.get();
        if (wgp == null)
        {
            return false;
        }

        World world = location.getWorld();
        RegionManager regionManager = wgp.getRegionManager(world);
        ApplicableRegionSet set = regionManager.getApplicableRegions(location);
        // A null subject queries the region flag without any player's membership; the result is
        // null when no region sets the flag.
        StateFlag.State regionFlag = set.queryState(null, DefaultFlag.PVP);
        // Only an explicit DENY counts, so an unset flag (null) or ALLOW both report PvP as
        // enabled.
        return regionFlag == StateFlag.State.DENY;
    }
}
