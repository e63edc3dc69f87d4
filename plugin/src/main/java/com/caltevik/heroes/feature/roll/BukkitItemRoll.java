package com.caltevik.heroes.feature.roll;

import com.google.common.collect.Lists;

import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

/**
 * The Bukkit/Minecraft implementation, listens for specific items dropped by killed non-player entities and sends
 * out chat based prompts to nearby party members for the chance to take the item in a randomly determined
 * rolling game.
 *
 * Rules are as follows:
 *  -> ANYONE will win over someone choosing PASS, regardless
 *  -> NEED will ALWAYS win over GREED
 *
 */
public final class BukkitItemRoll extends AbstractItemRoll {

    /**
     * LOWEST priority runs this handler before other listeners, so qualifying drops are taken out
     * of the event before the rest see them.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void entityDeath(EntityDeathEvent event) {
        LivingEntity victim = event.getEntity();

        if (victim instanceof Player) {
            return;
        }

        Player killer = victim.getKiller();
        // Copy the drops so the stream below never walks the list that removeAll later changes.
        List<ItemStack> drops = Lists.newArrayList(event.getDrops());

        // Only kills made by a player with at least one drop start a roll.
        if (killer == null || drops.isEmpty()) {
            return;
        }

        ItemRollContext context = new ItemRollContext(manager.getNearbyHeros(killer, victim), victim.getLocation());
        String victimName = victim.getCustomName() != null
                ? victim.getCustomName()
                : victim.getType().getName();

        drops.stream()
                .filter(manager::filterItemStack) // Filter out items based on rules
                .forEach(stack -> { // For each passed entry, queue up the removal of it and create an entry for the context
                    context.removalQueue.add(stack);
                    context.entries.add(new ItemRollEntry(context, stack, victimName));
                });

        // Rolled stacks are removed from the event so they do not also drop naturally.
        event.getDrops().removeAll(context.removalQueue);
        manager.process(context);
    }
}
