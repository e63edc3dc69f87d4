package com.caltevik.heroes.feature.roll;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import to.hc.common.bukkit.callback.Callback;
import to.hc.common.bukkit.callback.CallbackRegistry;

/**
 * One-shot timer per context: when the roll expires it disables all buttons, settles any pending
 * entries and drops this context from the manager.
 */
public final class ItemRollCleanup extends BukkitRunnable {
    private final ItemRollContext context;

    protected final Set<ItemRollEntry> settled = new HashSet<>(); // Entries already processed upon completion (all nearby heroes chose)

    public ItemRollCleanup(ItemRollContext context) {
        this.context = context;
    }

    protected ItemRollCleanup init(int after) {
        // Takes seconds and schedules in ticks at 20 per second, so 30 becomes 600 ticks.
        this.runTaskLater(Heroes.getInstance(), after * 20L);
        return this;
    }

    @Override
    public void run() {
        // Mark callbacks as used!
        context.callbackIds.forEach(uniqueId -> CallbackRegistry.get().get(uniqueId).ifPresent(Callback::markUsed));

        // Force autoroll the included entries that ItemRollEntry.select has not settled
        context.entries.stream().filter(entry -> !settled.contains(entry)).forEach(ItemRollEntry::process);

        // Clean niche resources
        context.nearbyHeros.clear();
        context.entries.forEach(e -> e.selections.clear());

        // Remove cleanup from global cleanup,
        // marking this context as finalised!
        ItemRollManager.get().cleanups.remove(this);
    }

    /**
     * Called when a player quits: they leave the hero list and every entry's selections, so they
     * can no longer win.
     */
    public void cleanup(Player player) {
        Iterator<Hero> it = context.nearbyHeros.iterator();
        while (it.hasNext()) {
            Hero hero = it.next();
            // Matched by name, not by Player instance.
            if (hero.getPlayer().getName().equals(player.getName())) {
                it.remove();
            }
        }

        context.entries.forEach(roll -> roll.remove(player));
    }
}
