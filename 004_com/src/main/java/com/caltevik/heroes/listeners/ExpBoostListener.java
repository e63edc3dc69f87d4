/*
 * Raises positive experience gains by a multiplier taken from permission nodes. The constructor
 * registers one node per percentage value. reloadBoost stores each player's multiplier in a static
 * map keyed by UUID, and it runs on join or for all online players through reloadAllBoosts.
 * onExperienceChange reads that map, so a player's boost applies only after a reload has stored an
 * entry.
 */
package com.caltevik.heroes.listeners;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.events.ExperienceChangeEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.Permission;

public class ExpBoostListener implements Listener {

    private static final String BASE_NODE = "heroes.premium.exp-boost.";

    private static final int[] BOOST_PERCENTAGE_VALUES = new int[] { 5, 10, 15, 25, 35, 50, 75, 100, 150, 200, 250, 500, 1000 };
    private static final Map<UUID, Double> multipliers;
    static {
        // The array is kept ascending so the last granted node seen in reloadBoost is the largest.
        Arrays.sort(BOOST_PERCENTAGE_VALUES);
        multipliers = new HashMap<>();
    }

    // Throws if the player has no boost entry
    public static double getCurrentBoost(Player player) {
        return multipliers.get(player.getUniqueId());
    }

    /**
     * Checks the player's permissions for each of the BOOST_PERCENTAGE_VALUES,
     * then maps the player's UUID with the current multiplier. 1.25, 1.50, etc.
     * If they have multiple, it assigns the highest one
     * @param player player to handle
     */
    public static void reloadBoost(Player player) {
        double multiplier = 1;
        for (int i = 0; i < BOOST_PERCENTAGE_VALUES.length; i++) {
            if (player.hasPermission(BASE_NODE + BOOST_PERCENTAGE_VALUES[i])) {
                // Later matches overwrite earlier ones; holding the 25 and 50 nodes yields 1.25
                // and then 1.5, ending at 1.5.
                multiplier = 1 + (((double) BOOST_PERCENTAGE_VALUES[i]) / 100);
            }
        }
        // Players with no boost node still get 1.0 stored, so getCurrentBoost works for anyone
        // reloaded.
        multipliers.put(player.getUniqueId(), multiplier);
    }
    
    public static void reloadAllBoosts() {
        for (Player player : Bukkit.getServer().getOnlinePlayers()) reloadBoost(player);
    }

    public ExpBoostListener(Heroes plugin) {
        // Register permissions
        for (int percentageValue : BOOST_PERCENTAGE_VALUES)
            plugin.getServer().getPluginManager().addPermission(new Permission(BASE_NODE + percentageValue));
    }

    /**
     * MONITOR priority runs after other join handlers.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        reloadBoost(event.getPlayer());
    }

    @EventHandler
    public void onExperienceChange(ExperienceChangeEvent event) {
        // Only gains are boosted; losses and zero changes pass through unchanged.
        if (event.getExpChange() > 0) {
            try {

                if (multipliers.isEmpty()) return;

                UUID key = event.getHero().getPlayer().getUniqueId();

                if (multipliers.containsKey(key)) {
                    // For example, a gain of 40 with multiplier 1.5 becomes 60; players without an
                    // entry keep their original gain.
                    event.setExpGain(event.getExpChange() * multipliers.get(key));
                }

            } catch (Exception e) {
                String reasonString = "Other";
                // The reason names the first null link found along the hero, player and UUID
                // chain.
                if (event.getHero() == null) reasonString = "null Hero";
                else if (event.getHero().getPlayer() == null) reasonString = "null Player";
                else if (event.getHero().getPlayer().getUniqueId() == null) reasonString = "null UUID";
                Heroes.log(Level.WARNING, "Could not apply boost to player. Reason: " + reasonString);
                e.printStackTrace();
            }
        }
    }
}
