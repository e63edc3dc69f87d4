/*
 * Reports experience boosts: first a server-wide boost timed by a configured expiration, then, for
 * players, their personal boost effect and their passive multiplier. execute resolves the hero
 * only for players and passes null otherwise. The static showBoostInfo therefore prints only the
 * global line to console senders.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.common.ExpBoostEffect;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.listeners.ExpBoostListener;
import com.caltevik.heroes.util.TimeUtil;

import javax.annotation.Nullable;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BoostCommand extends BasicCommand {
    private final Heroes plugin;

    public BoostCommand(Heroes plugin) {
        super("Boost");
        this.plugin = plugin;
        this.setDescription("Shows how much time left on a boost.");
        this.setUsage("/boost");
        this.setArgumentRange(0, 0);
        this.setIdentifiers("boost");
        this.setPermission("heroes.boost");
    }

    @Override
    public boolean execute(CommandSender executor, String identifier, String[] args) {
        Hero hero = null;
        if (executor instanceof Player) {
            hero = plugin.getCharacterManager().getHero((Player) executor);
        }

        showBoostInfo(executor, hero);
        return true;
    }

    static void showBoostInfo(CommandSender receiver, @Nullable Hero hero) {
        // The global boost is active while its expiration still lies ahead. expBonus is a
        // multiplier, so 1.5 shows as (1.5 - 1) * 100 = 50%, truncated by the int cast.
        long timeRemaining = Heroes.properties.expiration - System.currentTimeMillis();
        if (timeRemaining > 0) {
            receiver.sendMessage(ChatColor.GRAY + "The " + ChatColor.WHITE + ((int) ((Heroes.properties.expBonus - 1) * 100)) + ChatColor.GRAY + "% boost expires in " + ChatColor.WHITE +
                    TimeUtil.calculateTime(timeRemaining));
        } else {
            receiver.sendMessage(ChatColor.GRAY + "No boost active! Type /buy to view!");
        }

        if (hero != null) {
            ExpBoostEffect transientBoostEffect = ExpBoostListener.getTransientBoostEffect(hero);
            double passiveBoostMultiplier = ExpBoostListener.getCurrentBoost(hero, false);
            boolean showPassive = true;
            if (transientBoostEffect != null) {
                double transientPersonalBoostMultiplier = transientBoostEffect.getExpMultiplier();
                // This check only runs when the JVM has assertions enabled.
                assert transientPersonalBoostMultiplier >= 1.0;
                // A non-stacking personal boost is listed only when it beats the passive
                // multiplier, and then the passive line is hidden. For example, passive 1.2
                // against personal 1.5 shows only the 50% personal boost. If the passive
                // multiplier is equal or higher, the personal boost is not listed.
                if (!transientBoostEffect.shouldStack()) {
                    if (passiveBoostMultiplier < transientPersonalBoostMultiplier) {
                        showPassive = false;
                        receiver.sendMessage(ChatColor.GRAY + "You also have a personal " + ChatColor.WHITE + (int) ((transientPersonalBoostMultiplier - 1) * 100) + ChatColor.GRAY + "% boost which expires in "
                                + ChatColor.WHITE + TimeUtil.calculateTime(transientBoostEffect.getRemainingTime()));
                    }
                } else {
                    // A stacking personal boost is always listed, and the passive line can still
                    // follow it.
                    receiver.sendMessage(ChatColor.GRAY + "You also have a personal " + ChatColor.WHITE + (int) ((transientPersonalBoostMultiplier - 1) * 100) + ChatColor.GRAY + "% boost which expires in "
                            + ChatColor.WHITE + TimeUtil.calculateTime(transientBoostEffect.getRemainingTime()));
                }
            }

            if (showPassive && passiveBoostMultiplier > 1) {
                // This percentage is not cast to int, so a passive multiplier of 1.25 prints as
                // 25.0%.
                receiver.sendMessage(ChatColor.GRAY + "You also have a passive exp boost of " + ChatColor.WHITE + ((passiveBoostMultiplier - 1) * 100) + ChatColor.GRAY + "%");
            }
        }
    }
}
