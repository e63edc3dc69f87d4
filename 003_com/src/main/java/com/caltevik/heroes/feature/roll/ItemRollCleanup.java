/*
 * Timer for one roll context. When it fires it expires the entry callbacks, rolls every entry that
 * is not skipped, clears shared state and unregisters itself from the manager. While pending, the
 * manager calls cleanup for each quitting player.
 */
package com.caltevik.heroes.feature.roll;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;

import java.util.Iterator;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import to.hc.common.bukkit.callback.Callback;
import to.hc.common.bukkit.callback.CallbackRegistry;

public final class ItemRollCleanup extends BukkitRunnable {
    private final ItemRollContext context;
    protected boolean skipProcess;

    public ItemRollCleanup(ItemRollContext context) {
        this.context = context;
    }

    protected ItemRollCleanup init(int after) {
        // Seconds are turned into server ticks at 20 per second, so 30 seconds schedules 600
        // ticks.
        this.runTaskLater(Heroes.getInstance(), after * 20);
        return this;
    }

    @Override
    public void run() {
        // Callbacks are marked used first, so late clicks on the drop messages do nothing once the
        // roll has closed.
        context.callbackIds.forEach(uniqueId -> CallbackRegistry.get().get(uniqueId).ifPresent(Callback::markUsed));

        if (!skipProcess) {
            // Entries already rolled by a full vote have empty selections and return at once.
            context.entries.forEach(ItemRollEntry::process);
        }

        context.nearbyHeros.clear();
        context.entries.forEach(entry -> entry.selections.clear());
        // Removing itself stops later quit events from reaching a finished context.
        ItemRollManager.get().cleanups.remove(this);
    }

    public void cleanup(Player player) {
        Iterator<Hero> it = context.nearbyHeros.iterator();
        while (it.hasNext()) {
            Hero hero = it.next();
            // Matched by name because Hero objects here may not be the same instances.
            if (hero.getPlayer().getName().equals(player.getName())) {
                it.remove();
            }
        }

        context.entries.forEach(entry -> entry.remove(player));
    }
}
