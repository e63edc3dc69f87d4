/*
 * One rolled item: it collects the choices of nearby heroes and then picks a random winner among
 * NEED choices, or among GREED if nobody needed. The winner gets the item and the chat
 * announcement. A roll runs either when every nearby hero has chosen or when the context's cleanup
 * timer fires. Selections are cleared after each roll, so the second trigger finds nothing to do.
 */
package com.caltevik.heroes.feature.roll;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import to.hc.common.bukkit.chat.ChatUtil;
import to.hc.common.bukkit.util.NMSHacks;

final class ItemRollEntry {
    final Random random = new Random();
    final ItemRollContext context;

    final ItemStack stack;
    /**
     * A HashMultimap holds each player at most once per choice type.
     */
    final Multimap<ItemRollType, Player> selections = HashMultimap.create();
    final String victimName;

    /**
     * Counts select calls; remove does not lower it.
     */
    int selected;

    ItemRollEntry(ItemRollContext context, ItemStack stack, String victimName) {
        this.context = context;
        // A clone is kept so later changes to the dropped stack do not affect the prize, and its
        // amount is at least 1.
        this.stack = stack.clone();
        if (this.stack.getAmount() < 1) {
            this.stack.setAmount(1);
        }

        this.victimName = victimName;
    }

    void select(Player player, ItemRollType type) {
        selections.put(type, player);
        selected++;

        // Every nearby hero has chosen, so roll right away
        if (context.nearbyHeros.size() == selected) {
            process();
        }
    }

    void remove(Player player) {
        selections.remove(ItemRollType.NEED, player);
        selections.remove(ItemRollType.GREED, player);
        selections.remove(ItemRollType.PASS, player);
    }

    /**
     * NEED beats GREED, and PASS can never win. When only PASS choices exist the GREED list is
     * empty, so the selections are cleared and nothing is given.
     */
    void process() {
        if (selections.isEmpty()) {
            return;
        }

        List<Player> players;
        ItemRollType type;
        if (selections.containsKey(ItemRollType.NEED)) {
            type = ItemRollType.NEED;
            players = Lists.newArrayList(selections.get(ItemRollType.NEED));
        } else {
            type = ItemRollType.GREED;
            players = Lists.newArrayList(selections.get(ItemRollType.GREED));
        }

        // Reached when only PASS choices were made.
        if (players.isEmpty()) {
            selections.clear();
            return;
        }

        Collections.shuffle(players);

        // getPlayer also removes the winner from the selections, so the announcement loop below
        // skips them and they are messaged once, directly.
        Player player = getPlayer(type, players);
        if (player == null || !player.isOnline()) {
            // The second pick draws again from the same shuffled list.
            player = getPlayer(type, players); // Try again
            if (player == null || !player.isOnline()) {
                // Whatever, we gave it a go.
            } else {
                giveItem(player);
            }
        } else {
            giveItem(player);
        }
        winnerWinnerChickenDinner(player);
        // Clearing ends this entry's roll, so a later process call returns at the empty check.
        selections.clear();
    }

    private void giveItem(Player player) {
        PlayerInventory inventory = player.getInventory();
        // firstEmpty returns -1 when no slot is free. The item is then dropped at the player's
        // feet instead.
        if (inventory.firstEmpty() != -1) {
            inventory.addItem(this.stack);
        } else {
            player.getWorld().dropItemNaturally(player.getLocation().clone(), this.stack);
        }
    }

    private void winnerWinnerChickenDinner(Player player) {
        // Winner winner chicken dinner
        BaseComponent[] components = new ComponentBuilder(player.getName())
                .color(ChatUtil.toBungee(ChatColor.YELLOW))
                .append(" has won ")
                .color(ChatUtil.toBungee(ChatColor.GRAY))
                .append("[")
                .color(ChatUtil.toBungee(ChatColor.WHITE))
                .append(this.stack.getItemMeta().hasDisplayName() ? this.stack.getItemMeta().getDisplayName() : this.stack.getType().name().toLowerCase().replace('_', ' '))
                .color(ChatUtil.toBungee(NMSHacks.getItemStackRarityColor(stack)))
                .event(new HoverEvent(HoverEvent.Action.SHOW_ITEM, new BaseComponent[]{new TextComponent(NMSHacks.getItemStackCompoundTagAsString(stack))}))
                .append("]")
                .color(ChatUtil.toBungee(ChatColor.WHITE))
                .event((HoverEvent) null)
                .append(" in the roll!")
                .color(ChatUtil.toBungee(ChatColor.GRAY))
                .create();
        // Sent to every online player still in the selections, including those who passed, but not
        // the winner, who was removed from them.
        selections.values().stream()
                .filter(OfflinePlayer::isOnline)
                .forEach(viewer -> NMSHacks.sendMessageAsMinecraft(viewer, components));
        NMSHacks.sendMessageAsMinecraft(player, components);
    }

    private Player getPlayer(ItemRollType type, List<Player> players) {
        // Picks a uniform random index. A pick from a one-element list always returns that player.
        Player player = players.get(random.nextInt(players.size()));
        selections.get(type).remove(player);
        return player;
    }
}
