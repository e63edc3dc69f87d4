/*
 * Wipes a hero's attribute allocations and rebuilds their points pool in two steps. The reset
 * state works out the fee, warns the player and asks for confirmation. The confirm state charges
 * that fee and sets the pool from the hero's level in their current class. The fee passes between
 * the two states through a map keyed by player name, and cancelling removes the entry. The pool is
 * recomputed from level and class rate, not by adding up what was spent.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.chat.ChatComponents;
import com.caltevik.heroes.command.BasicInteractiveCommand;
import com.caltevik.heroes.command.BasicInteractiveCommandState;
import com.caltevik.heroes.util.Properties;
import com.caltevik.heroes.util.translation.Translate;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Sets all points allocated to an attribute back to zero and returns the points to the user's pool.
 */
public class AttributeResetCommand extends BasicInteractiveCommand {

    private final Heroes plugin;

    /**
     * The fee quoted to each player in ResetState, keyed by name, is charged in ConfirmState. Zero means the
     * reset is free.
     */
    private final Map<String, Double> pendingClassCostStatus = new HashMap<String, Double>();
    public AttributeResetCommand(Heroes plugin) {
        super("Attribute Reset");
        this.plugin = plugin;
        setStates(new ResetState(), new ConfirmState());
        setDescription(Translate.get("commands.attribute-reset.help"));
        setUsage("/attribute reset");
        setArgumentRange(0, 0);
        setIdentifiers("hero attribute reset", "attribute reset");
    }

    @Override
    public String getCancelIdentifier() {
        // This is the command text that abandons a pending reset; onCommandCancelled drops its
        // stored fee.
        return "attribute reset cancel";
    }

    @Override
    public void onCommandCancelled(CommandSender executor) {
        if (!(executor instanceof Player)) {
            return;
        }
        this.pendingClassCostStatus.remove(executor.getName());
    }


    class ResetState extends BasicInteractiveCommandState {

        public ResetState() {
            super("attribute reset");
            setArgumentRange(0, 0);
        }

        @Override
        public boolean execute(CommandSender executor, String identifier, String[] args) {
            // Enforce player only execution
            if (!(executor instanceof Player)) {
            return false;
            }
            
            Player player = (Player) executor;

            // The fee is zero when economy is off or no economy provider is loaded. Otherwise it
            // is the configured reset cost, and a player who cannot afford a positive cost is
            // shown the cost and their balance and stopped here.
            Properties props = Heroes.properties;
            double cost = 0;
            if (!props.economy || Heroes.econ == null) {
                cost = 0;
            } else {
                cost = props.attributeResetCost;
                if (props.economy && cost > 0 && !Heroes.econ.has(player, cost)) {
                    Translate.message(player, "commands.attribute-reset.cost", Heroes.econ.format(cost), Heroes.econ.getBalance(player));
                    return false;
                }
            }

            // A zero fee skips the fee notice but is still stored below, so the confirm state has
            // a value to read.
            if (cost > 0) {
                Translate.message(executor, "commands.fee", Heroes.econ.format(cost));
            }
            pendingClassCostStatus.put(player.getName(), cost);
            Translate.message(executor, "commands.attribute-reset.warning");
            ChatComponents.ConfirmOrCancel.ATTRIBUTE_RESET.send(executor);
            return true;
        }

    }

    class ConfirmState extends BasicInteractiveCommandState {

        public ConfirmState() {
            super("attribute reset confirm");
            setArgumentRange(0, 0);
        }

        @Override
        public boolean execute(CommandSender executor, String identifier, String[] args) {
            // Enforce player only execution
            if (!(executor instanceof Player)) {
                return true;
            }
            Player player = (Player) executor;

            Hero hero = plugin.getCharacterManager().getHero(player);
            HeroClass hc = hero.getHeroClass();

            // Experience is cut to an int before the level lookup; that level sets the refunded
            // pool.
            int exp = (int) hero.getExperience(hc);
            // At level 5, with 3 points per level and 2 initial points, the pool is set to
            // (5-1)*3+2 = 14.
            int level = Properties.getLevel(exp);
            // Removing the entry on read means one confirmation uses up one quoted fee.
            double cost = pendingClassCostStatus.remove(player.getName());

            // The balance is checked again because it may have changed since the quote. If the
            // player is short, the method returns before anything is charged or reset.
            if (cost > 0) {
                if (!Heroes.econ.has(player, cost)) {
                    executor.sendMessage(ChatColor.RED + "You're unable to meet the offering of " + ChatColor.WHITE + Heroes.econ.format(cost) + ChatColor.RED + " to reset your attribute allocations.");
                    return true;
                }
                
                Heroes.econ.withdrawPlayer(player, cost);
                executor.sendMessage(ChatColor.GREEN + "The Gods are pleased with your offering of " + ChatColor.WHITE + Heroes.econ.format(cost) + ChatColor.GREEN + ".");
            }

            // Clear the attribute management data of the player
            hero.clearClassAttributeAllocations();

            // Set the players attributes back to max based on their level
            hero.setAllocationPoints(((level - 1) * hc.getAllocationPointsPerLevel() + Heroes.properties.initialAllocationPoints));

            // This point is reached only after any fee is paid and the allocations and points pool
            // are reset.
            executor.sendMessage(ChatColor.GRAY + "You have successfully reset your attributes allocations.");
            
            return true;
        }

    }
}
