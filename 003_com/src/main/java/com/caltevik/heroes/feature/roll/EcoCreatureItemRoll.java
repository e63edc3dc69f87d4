/*
 * Intercepts ecoCreature drops caused by entity kills and routes filtered item stacks into a
 * single roll context. Each matching stack is removed from its drop's item list, so ecoCreature no
 * longer hands it out.
 */
package com.caltevik.heroes.feature.roll;

import com.google.common.collect.Lists;

import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.inventory.ItemStack;

import se.crafted.chrisb.ecoCreature.drops.ItemDrop;
import se.crafted.chrisb.ecoCreature.events.DropEvent;
import se.crafted.chrisb.ecoCreature.events.EntityKilledEvent;

public final class EcoCreatureItemRoll extends AbstractItemRoll {
    @EventHandler
    public void drop(DropEvent event) {
        if (!event.getClassType().equals(EntityKilledEvent.class) || event.getDrops().isEmpty()) {
            return;
        }

        // The killing player is both the party source and the centre of the radius search.
        ItemRollContext context = new ItemRollContext(manager.getNearbyHeros(event.getPlayer(), event.getPlayer()));
        event.getDrops().stream()
             .filter(drop -> drop instanceof ItemDrop)
             .map(drop -> (ItemDrop) drop)
             .forEach(drop -> {
            // A queue per drop is needed because the stream below iterates that drop's own item
            // list, which cannot be changed mid-stream.
            List<ItemStack> removalQueue = Lists.newArrayList();
            drop.getItems().stream()
                .filter(manager::filterItemStack)
                .forEach(stack -> {
                removalQueue.add(stack);
                context.entries.add(new ItemRollEntry(context, stack, drop.getName()));
            });
            drop.getItems().removeAll(removalQueue);
        });

        manager.process(context);
    }
}
