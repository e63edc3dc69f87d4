/*
 * Resets a hero's attribute allocations for the current class through a two-step confirm flow.
 * ResetState works out the fee from the plugin properties and the economy, refuses a player who
 * cannot afford it, and parks the fee by player name. ConfirmState takes that fee back, charges it
 * if it is positive, clears the allocations and grants back the points earned by the current
 * level. The reset step must run first so that a fee entry exists for confirm.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.chat.ChatComponents;
import com.caltevik.heroes.command.BasicInteractiveCommand;
import com.caltevik.heroes.command.BasicInteractiveCommandState;
import com.caltevik.heroes.util.Properties;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AttributeResetCommand extends BasicInteractiveCommand {

    private final Heroes plugin;
    /**
     * Holds the fee quoted by the reset step for each player name; 0.0 means the reset is free.
     */
    private final Map<String, Double> pendingClassCostStatus = new HashMap<String, Double>();

    public AttributeResetCommand(Heroes plugin) {
        super("Attribute Reset");
        this.plugin = plugin;
        setStates(new ResetState(), new ConfirmState());
        setDescription("Reset your attribute allocations");
        setUsage("/attribute reset");
        setArgumentRange(0, 0);
        setIdentifiers("hero attribute reset", "attribute reset");
    }

    @Override
    public String getCancelIdentifier() {
        return "attribute reset cancel";
    }

    @Override
    public void onCommandCancelled(CommandSender executor) {
        if (!(executor instanceof Player)) {
            return;
        }
        pendingClassCostStatus.remove(executor.getName());
    }

    class ResetState extends BasicInteractiveCommandState {
        public ResetState() {
            super("attribute reset");
            this.setArgumentRange(0, 0);
        }

        @Override
        public boolean execute(CommandSender executor, String identifier, String[] args) {
            if (!(executor instanceof Player)) {
                return false;
            }
            Player player = (Player) executor;
            Properties props = Heroes.properties;
            double cost = props.attributeResetCost;
            // Without a usable economy or with a negative cost the reset is free.
            if (!props.economy || Heroes.econ == null || cost < 0) {
                cost = 0.0;
            }

            // The cost can only be positive here when the economy is enabled and present, so econ
            // is not null inside this check. Example: a fee of 100 against a balance of 40 stops
            // the reset.
            if (props.economy && cost > 0 && !Heroes.econ.has(player, cost)) {
                player.sendMessage(ChatColor.GRAY + "It will cost " + ChatColor.WHITE + Heroes.econ.format(cost) + ChatColor.GRAY + " to reset your attribute allocations, but you only have " + ChatColor.WHITE + Heroes.econ.getBalance(player));
                return false;
            } else if (cost > 0) {
                executor.sendMessage(ChatColor.WHITE + "Fee" + ChatColor.GRAY + ": " + ChatColor.WHITE + Heroes.econ.format(cost));
            }

            pendingClassCostStatus.put(player.getName(), cost);
            executor.sendMessage(ChatColor.YELLOW + "You are about to reset " + ChatColor.RED + ChatColor.BOLD + "all" + ChatColor.RESET + ChatColor.YELLOW + " of your allocated attributes.");
            ChatComponents.ConfirmOrCancel.ATTRIBUTE_RESET.send(executor);
            return true;
        }
    }

    class ConfirmState extends BasicInteractiveCommandState {
        public ConfirmState() {
            super("attribute reset confirm");
            this.setArgumentRange(0, 0);
        }

        @Override
        public boolean execute(CommandSender executor, String identifier, String[] args) {
            if (!(executor instanceof Player)) {
                return true;
            }

            Player player = (Player) executor;
            final Hero hero = plugin.getCharacterManager().getHero(player);
            final HeroClass hc = hero.getHeroClass();
            // The level is derived from the experience in the current class, truncated to an int
            // before the lookup.
            final int exp = (int) hero.getExperience(hc);
            final int level = Properties.getLevel(exp);
            // The fee quoted in the reset step is used rather than reading the properties again,
            // and removing it allows only one confirmation per quote.
            final double cost = pendingClassCostStatus.remove(player.getName());
            if (cost > 0) {
                // The balance is checked again because it can change between the quote and the
                // confirm; the quote is already removed, so a player who cannot pay must run the
                // reset step again.
                if (!Heroes.econ.has(player, cost)) {
                    executor.sendMessage(ChatColor.RED + "You're unable to meet the offering of " + ChatColor.WHITE + Heroes.econ.format(cost) + ChatColor.RED + " to reset your attribute allocations.");
                    return true;
                }
                Heroes.econ.withdrawPlayer(player, cost);
                executor.sendMessage(ChatColor.GREEN + "The Gods are pleased with your offering of " + ChatColor.WHITE + Heroes.econ.format(cost) + ChatColor.GREEN + ".");
            }

            hero.clearClassAttributeAllocations();
            // Points are restored for every level above the first: at level 10 with 2 points per
            // level the hero gets 18, and at level 1 the hero gets 0.
            hero.setAllocationPoints((level - 1) * hc.getAllocationPointsPerLevel());

            executor.sendMessage(ChatColor.GRAY + "You have successfully reset your attributes allocations.");
            return true;
        }
    }
}
