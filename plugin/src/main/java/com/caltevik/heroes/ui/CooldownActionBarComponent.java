/*
 * Builds the cooldown part of a player's action bar. Each cooldown of the player's hero that has
 * not yet run out becomes a colored "Name: time" entry. Entries are sorted by key and joined with
 * white bars. The single shared instance is SELF; it reads hero data through the static lookups in
 * HeroUIComponent, and UIUtil supplies the labels, time text and colors.
 */
package com.caltevik.heroes.ui;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.SortedSet;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import to.hc.common.bukkit.ui.ActionBar;

public class CooldownActionBarComponent extends HeroUIComponent implements ActionBar.ActionBarComponent {
    public static CooldownActionBarComponent SELF = new CooldownActionBarComponent();

    private CooldownActionBarComponent() {
    }

    @Override
    public String render(Player player, ActionBar bar) {
        if (!has(player)) return null;
        boolean hasOne = false;
        StringBuilder builder = new StringBuilder();
        Map<String, Long> cooldowns = get(player).getCooldowns();
        // Copying the keys into a tree set gives alphabetical order on every render, so entries
        // keep their places between updates.
        SortedSet<String> keys = Sets.newTreeSet(cooldowns.keySet());

        for (String key : keys) {
            long value = cooldowns.get(key);
            // The stored values are end times in milliseconds, so an end time already in the past
            // means the cooldown is over and is skipped.
            if (value - System.currentTimeMillis() < 0) continue;

            String time = UIUtil.formatTime(value);
            // formatTime returns an empty string when one second or less remains, so such
            // cooldowns are dropped too; for example, 800 ms left shows nothing.
            if (!time.isEmpty()) {
                if (hasOne) builder.append(ChatColor.WHITE).append(" | ");

                builder.append(ChatColor.AQUA).append(UIUtil.getCooldownName(key)).append(ChatColor.WHITE).append(": ")
                        .append(UIUtil.colorForTime(time)).append(time);
                hasOne = true;
            }
        }

        // With nothing to show, this returns null when bar.get() has exactly one element, and
        // otherwise returns a gray placeholder.
        if (!hasOne) return bar.get().size() == 1 ? null : ChatColor.GRAY + "No active cooldowns";

        return builder.toString();
    }

    @Override
    public String getName() {
        return "Cooldowns";
    }

    @Override
    public boolean canOverridePlayer() {
        return false;
    }

    @Override
    public int length() {
        return 5;
    }

}
