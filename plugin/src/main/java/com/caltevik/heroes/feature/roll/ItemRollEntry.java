package com.caltevik.heroes.feature.roll;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.util.Util;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import to.hc.common.bukkit.chat.ChatUtil;
import to.hc.common.bukkit.util.NMSHacks;

final class ItemRollEntry {
    final Random random = new Random(System.currentTimeMillis());

    final ItemRollContext context; // The singular ItemRollContext for this entry
    final ItemStack stack; // The ItemStack provided for this entry!
    final Multimap<ItemRollType, Player> selections = HashMultimap.create(); // Players selections for this entry
    final String victimName; // Name of the entity that dropped this item, may contain '&' colour codes

    int selected; // When the current size of selections matches that of the amount of nearby heroes - dispatch this to process!

    ItemRollEntry(ItemRollContext context, ItemStack stack, String victimName) {
        this.context = context;
        this.stack = stack.clone(); // Clone the item to prevent mutability
        if (this.stack.getAmount() < 1) {
            this.stack.setAmount(1); // Ensure the amount is always over 0
        }
        this.victimName = victimName;
    }

    /**
     * Each call counts toward selected; once the count equals the nearby hero count the entry
     * resolves at once instead of waiting for the timer.
     */
    void select(Player player, ItemRollType type) {
        selections.put(type, player); // Put the current selected roll for this entry by the current player
        selected++; // Increase the select counter

        // If this is the last player for this selection ….. dispatch the results!
        if (context.nearbyHeros.size() == selected) {
            // Stops the expiry timer from processing this entry again.
            context.cleanup.settled.add(this);
            process();
        }
    }

    void remove(Player p) {
        for (ItemRollType type : ItemRollType.values()) {
            selections.remove(type, p);
        }
    }

    /**
     * Resolves the roll. NEED beats GREED, and PASS never wins. With NEED {A} and GREED {B, C}, A
     * is the only candidate. If only PASS was chosen, the candidate list is empty and the item
     * drops at the origin.
     */
    void process() {
        if (selections.isEmpty()) {
            // Fallback to the location of the roll origin
            // because no one was loyal enough to engage! :O
            fallback();
            return;
        }

        ItemRollType type; // Final determined type for this roll
        List<Player> players; // Remapped player list based on the type

        // Determine the chance type!
        // If anyone rolled for anything!
        if (selections.containsKey(ItemRollType.NEED)) {
            type = ItemRollType.NEED;
            players = Lists.newArrayList(selections.get(ItemRollType.NEED));
        } else {
            // Nobody rolled NEED, so GREED decides
            type = ItemRollType.GREED;
            players = Lists.newArrayList(selections.get(ItemRollType.GREED));
        }

        if (players.isEmpty()) {
            // Fallback to the location of the roll origin
            // because no one was loyal enough to engage! :O
            selections.clear();
            fallback();
            return;
        }

        // Shuffle the list about to make sure were being random MC!
        Collections.shuffle(players);

        // Determine the winner of this roll instance
        Player player = getPlayer(type, players);
        if (!player.isOnline()) {
            player = getPlayer(type, players); // The winner left: one more draw
        }

        // ...... they won, release it!
        if (player.isOnline()) {
            giveItem(player);
        } else {
            // The winner is offline, drop the item at the roll origin instead; the announcement
            // below is still made.
            fallback();
        }

        // The chat message that states a winner of this roll instance
        winnerWinnerChickenDinner(player);
        selections.clear(); // Cleanup
    }

    private void fallback() {
        Location origin = context.origin.clone(); // Clone to avoid mutating the stored origin
        origin.getWorld().dropItemNaturally(origin, stack);
    }

    private void giveItem(Player player) {
        PlayerInventory inventory = player.getInventory();

        if (inventory.firstEmpty() != -1) {
            inventory.addItem(stack);
        } else {
            // firstEmpty is -1 when no slot is empty, and then the item lands at the winner's
            // feet. A partial stack of the same item is not checked.
            player.getWorld().dropItemNaturally(player.getLocation().clone(), stack);
        }
    }

    private void winnerWinnerChickenDinner(Player player) {
        BaseComponent[] components = new ComponentBuilder(player.getName())
                .color(ChatUtil.toBungee(ChatColor.YELLOW))
                .append(" has won ").color(ChatUtil.toBungee(ChatColor.GRAY))
                .append("[").color(ChatUtil.toBungee(ChatColor.WHITE))
                .append(Util.getFriendlyName(stack)).color(ChatUtil.toBungee(NMSHacks.getItemStackRarityColor(stack)))
                .event(NMSHacks.getHoverEventWithItemStack(stack))
                .append("]").color(ChatUtil.toBungee(ChatColor.WHITE))
                .event((HoverEvent) null) // Reset event
                .append(" in the roll!").color(ChatUtil.toBungee(ChatColor.GRAY))
                .create();

        // Everyone left in selections is told, including PASS players and losers; offline players
        // are skipped.
        selections.values().stream()
                .filter(OfflinePlayer::isOnline)
                .forEach(viewer -> NMSHacks.sendMessageAsMinecraft(viewer, components));

        NMSHacks.sendMessageAsMinecraft(player, components); // The winner was removed from the selections, so message them directly
    }

    /**
     * Picks from the winning type's list and removes the winner from selections, which is why the
     * announcement messages the winner separately.
     */
    @NotNull
    private Player getPlayer(ItemRollType type, List<Player> players) {
        Player player = players.get(random.nextInt(players.size())); // Semi-randomly select a player!
        selections.get(type).remove(player); // Remove the solo player from this entry selections
        return player;
    }
}
