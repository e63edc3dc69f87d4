package com.caltevik.heroes.listeners;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.events.ExperienceChangeEvent;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.common.ExpBoostEffect;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.Permission;

/**
 * Caches a permission-based exp multiplier per player UUID and applies it, with any
 * ExpBoostEffect, to positive exp changes.
 */
public class ExpBoostListener implements Listener {

    private static final String BASE_NODE = "heroes.premium.exp-boost.";
    /**
     * Each value becomes the node BASE_NODE plus the value. Node 25 grants a factor of 1.25.
     */
    private static final int[] BOOST_PERCENTAGE_VALUES = {5, 10, 15, 25, 35, 50, 75, 100, 150, 200, 250, 500, 1000};
    /**
     * Static and shared by all instances. Entries are added on join and reload, and nothing here
     * removes them.
     */
    private static final Map<UUID, Double> multipliers = new HashMap<>();

    static {
        // Sort so low percentage effects don't override bigger ones
        Arrays.sort(BOOST_PERCENTAGE_VALUES);
    }

    /**
     * Get the experience multiplication factor for the player. A factor of 1.1 will yield 10% boosted exp,
     * a factor of 2 will yield double, and so on
     *
     * @param player The player to check
     * @return The modification factor for player experience.
     */
    @Deprecated
    public static double getCurrentBoost(Player player) {
        // Players with no cached entry get 1, meaning no boost.
        return multipliers.getOrDefault(player.getUniqueId(), 1d);
    }

    /**
     * Get the experience multiplication factor for the <code>Hero</code>. A factor of 1.1 will yield 10% boosted exp,
     * a factor of 2 will yield double, and so on
     *
     * @param hero The hero to check
     * @return The modification factor for experience gain.
     */
    public static double getCurrentBoost(Hero hero) {
        return getCurrentBoost(hero, true);
    }

    /**
     * Get the experience multiplication factor for the <code>Hero</code>. A factor of 1.1 will yield 10% boosted exp,
     * a factor of 2 will yield double, and so on
     *
     * @param hero             The hero to check
     * @param includeTransient Flag denoting whether or not to include a transient <code>ExpBoostEffect</code>
     * @return The modification factor for experience gain.
     */
    public static double getCurrentBoost(Hero hero, boolean includeTransient) {
        Player player = hero.getPlayer();
        double multiplier = multipliers.getOrDefault(player.getUniqueId(), 1d);

        // Check if the player has a temporary exp boost effect
        if (includeTransient && hero.hasEffect(ExpBoostEffect.getEffectName())) {
            ExpBoostEffect effect = (ExpBoostEffect) hero.getEffect(ExpBoostEffect.getEffectName());

            // Make the previous multiplier multiplied by the effect factor if said effect is stackable
            assert effect != null;
            // Stacking multiplies, so 1.5 × 2 = 3.0. Non-stacking takes the larger value, so 1.5
            // against 2 gives 2.
            if (effect.shouldStack()) {
                multiplier *= effect.getExpMultiplier();
            } else {
                if (multiplier < effect.getExpMultiplier()) {
                    multiplier = effect.getExpMultiplier();
                }
            }
        }
        return multiplier;
    }

    /**
     * Check if a <code>Hero</code> has a transient exp boost
     *
     * @param hero The hero to check
     * @return true if the player has a temporary boost active
     */
    public static boolean hasTransientBoost(Hero hero) {
        return hero.hasEffect(ExpBoostEffect.getEffectName());
    }

    /**
     * Get the <code>ExpBoostEffect</code> that <strong>may</strong> apply to the <code>Hero</code>
     *
     * @param hero The hero to check
     * @return The <code>ExpBoostEffect</code> or null if it doesn't apply.
     */
    @Nullable
    public static ExpBoostEffect getTransientBoostEffect(Hero hero) {
        // Returns null when the effect is absent.
        return (ExpBoostEffect) hero.getEffect(ExpBoostEffect.getEffectName());
    }

    /**
     * Helper method that updates the cached multiplier for player, which is done
     * whenever they join the server. The highest permitted boost wins.
     *
     * @param player The player to update
     */
    public static void reloadBoost(Player player) {
        // The factor is assigned, not multiplied, so the last and largest granted value wins.
        // Holding both 10 and 50 gives 1.5.
        double multiplier = 1d;

        // Start at the smallest possible boost and go up, this ensures that big boosts override small ones
        for (int i = 0; i < BOOST_PERCENTAGE_VALUES.length; i++) {
            if (player.hasPermission(BASE_NODE + BOOST_PERCENTAGE_VALUES[i])) {
                multiplier = 1 + (BOOST_PERCENTAGE_VALUES[i]) / 100d;
            }
        }

        multipliers.put(player.getUniqueId(), multiplier);
    }

    /**
     * Helper method to reload multipliers for all online players
     */
    public static void reloadAllBoosts() {
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            reloadBoost(player);
        }
    }

    /**
     * Construct the listener and register permissions needed
     *
     * @param plugin Heroes plugin instance
     */
    public ExpBoostListener(Heroes plugin) {
        // Register the permissions
        for (int percentageValue : BOOST_PERCENTAGE_VALUES) {
            // Bukkit's addPermission throws IllegalArgumentException if a node is already
            // registered, so constructing this listener a second time fails here.
            plugin.getServer().getPluginManager().addPermission(new Permission(BASE_NODE + percentageValue));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Get and set the player's multipliers if necessary
        reloadBoost(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onExperienceChange(ExperienceChangeEvent event) {
        // Only gains are boosted; losses and zero changes pass through.
        if (event.getExpChange() <= 0) {
            return;
        }

        Hero hero = event.getHero();
        // Wrap in a try-catch to prevent denying exp to players in case of error
        try {
            // Don't modify exp if they have no permissions set up
            if (multipliers.isEmpty()) {
                return;
            }

            double multiplier = 1d;

            // Check if the player has a permanent exp boost from permissions
            UUID key = hero.getPlayer().getUniqueId();
            if (multipliers.containsKey(key)) {
                multiplier *= multipliers.get(key);
            }

            // Check if the player has a temporary exp boost effect
            if (hero.hasEffect(ExpBoostEffect.getEffectName())) {
                ExpBoostEffect effect = (ExpBoostEffect) hero.getEffect(ExpBoostEffect.getEffectName());

                // Make the previous multiplier multiplied by the effect factor if said effect is stackable
                assert effect != null;
                if (effect.shouldStack()) {
                    multiplier *= effect.getExpMultiplier();
                } else {
                    if (multiplier < effect.getExpMultiplier()) {
                        multiplier = effect.getExpMultiplier();
                    }
                }
            }

            // Only go through with the modification if the multipler is greater than 1.
            // 1 means no boost, 0 means complete denial, > 1 is applicable
            if (multiplier > 1) {
                // For example, 200 exp × 1.25 gives 250. A factor of 1 or less never changes the
                // event, so nothing here lowers exp.
                event.setExpGain(event.getExpChange() * multiplier);
            }

        } catch (Exception e) {
            // Should (at least) never throw exception related to player, but just in case
            String reasonString = "Other";
            // The cause is worked out after the fact. The exp change is left unmodified when any
            // exception occurs.
            if (hero == null) {
                reasonString = "null Hero";
            } else if (hero.getPlayer() == null) {
                reasonString = "null Player";
            } else if (hero.getPlayer().getUniqueId() == null) {
                reasonString = "null UUID";
            }
            Heroes.log(Level.WARNING, "Could not apply boost to player. Reason: " + reasonString);
            e.printStackTrace();
        }
    }
}
