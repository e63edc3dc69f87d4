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
            // Prevent processing if this isnt a killed event or if this is a blank event
            return;
        }

        // The player is passed as both killer and victim, so the party search is centred on the
        // player and unclaimed items fall at the player's location.
        ItemRollContext context = new ItemRollContext(manager.getNearbyHeros(event.getPlayer(), event.getPlayer()), event.getPlayer().getLocation());

        event.getDrops().stream() // Loop all drops
                .filter(drop -> drop instanceof ItemDrop) // Ensure the drop is an ItemDrop
                .map(drop -> (ItemDrop) drop) // Cast to ItemDrop implementation
                .forEach(drop -> {
                    // Each ItemDrop owns its item list, so removals are collected per drop and
                    // applied once that drop's stream has finished.
                    List<ItemStack> removalQueue = Lists.newArrayList();

                    drop.getItems().stream() // Loop all items in the drop
                            .filter(manager::filterItemStack) // Filter out items based on our rules
                            .forEach(stack -> { // For each successful entry, mark it as removed and create an entry for context
                                removalQueue.add(stack);
                                context.entries.add(new ItemRollEntry(context, stack, drop.getName()));
                            });

                    drop.getItems().removeAll(removalQueue);
                });

        manager.process(context);
    }
}
