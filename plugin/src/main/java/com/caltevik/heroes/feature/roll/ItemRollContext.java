/*
 * Holds the shared state of one kill's roll: an entry per qualifying item, the heroes who may
 * choose, and the callback ids that the cleanup marks used when it expires.
 */
package com.caltevik.heroes.feature.roll;

import com.google.common.collect.Lists;
import com.caltevik.heroes.characters.Hero;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

final class ItemRollContext {
    final List<ItemRollEntry> entries = Lists.newArrayList();
    final List<UUID> callbackIds = Lists.newArrayList();
    final List<ItemStack> removalQueue = Lists.newArrayList();
    final List<Hero> nearbyHeros;

    final boolean singlePlayer;

    final ItemRollCleanup cleanup;
    final Location origin; // Where the drops came from, unclaimed items are dropped here

    ItemRollContext(List<Hero> nearbyHeros, Location origin) {
        this.nearbyHeros = nearbyHeros;
        this.origin = origin;
        // Fixed at construction, so later removals from nearbyHeros do not change it.
        this.singlePlayer = this.nearbyHeros.size() == 1;
        this.cleanup = new ItemRollCleanup(this);
    }
}
