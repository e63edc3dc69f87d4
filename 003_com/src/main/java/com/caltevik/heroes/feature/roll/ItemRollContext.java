/*
 * Shared state for one batch of rolled drops: its entries, the heroes allowed to choose, the
 * callback ids to expire, and the cleanup timer that closes the batch.
 */
package com.caltevik.heroes.feature.roll;

import com.google.common.collect.Lists;
import com.caltevik.heroes.characters.Hero;

import java.util.List;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

final class ItemRollContext {
    final List<ItemRollEntry> entries = Lists.newArrayList();
    final List<UUID> callbackIds = Lists.newArrayList();
    final List<ItemStack> removalQueue = Lists.newArrayList();
    final List<Hero> nearbyHeros;
    final boolean singlePlayer;
    final ItemRollCleanup cleanup;

    ItemRollContext(List<Hero> nearbyHeros) {
        this.nearbyHeros = nearbyHeros;
        // True when the search found only the killer.
        this.singlePlayer = this.nearbyHeros.size() == 1;
        // Built here but only scheduled when the manager processes the context.
        this.cleanup = new ItemRollCleanup(this);
    }
}
