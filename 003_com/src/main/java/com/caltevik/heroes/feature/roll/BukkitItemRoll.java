/*
 * Turns the drops of a non-player entity killed by a player into item rolls. Stacks that pass the
 * manager's filter become roll entries labelled with the victim's custom name or type name, and
 * are taken off the event's drop list so they never hit the ground.
 */
package com.caltevik.heroes.feature.roll;

import com.google.common.collect.Lists;

import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

public final class BukkitItemRoll extends AbstractItemRoll {

    @EventHandler(priority = EventPriority.LOWEST)
    public void entityDeath(EntityDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim instanceof Player) {
            return;
        }

        Player killer = victim.getKiller();
        // Copied so the later removal from the event's live drop list cannot disturb this
        // iteration.
        List<ItemStack> drops = Lists.newArrayList(event.getDrops());
        if (killer == null || drops.isEmpty()) {
            return;
        }

        // The victim is the centre of the radius search for party members.
        ItemRollContext context = new ItemRollContext(manager.getNearbyHeros(killer, victim));
        String victimName = victim.getCustomName() != null
                ? victim.getCustomName()
                : victim.getType().getName();

        drops.stream()
             .filter(manager::filterItemStack)
             .forEach(stack -> {
            context.removalQueue.add(stack);
            context.entries.add(new ItemRollEntry(context, stack, victimName));
        });

        // Must run before process so rolled stacks are not also dropped normally.
        event.getDrops().removeAll(context.removalQueue);
        manager.process(context);
    }
}
