/*
 * Runs a two-step exchange for spending allocation points on one attribute. The first state checks
 * the attribute name and the optional amount, quotes the point cost, and stores the pending choice
 * under the player's name. The confirm state takes those entries out and applies them to the hero.
 * The confirm state reads only what the first state stored, so it expects that state to have run
 * for the same player. After a successful change, a recalculation of attributes and points is
 * scheduled on the server thread two ticks later.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.chat.ChatComponents;
import com.caltevik.heroes.command.BasicInteractiveCommand;
import com.caltevik.heroes.command.BasicInteractiveCommandState;
import com.caltevik.heroes.util.translation.Translate;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Allows the user to allocate points towards an attribute passed in as argument. If second arg is numeric, it parses this as the amount.
 */
public class AttributeAddCommand extends BasicInteractiveCommand {
    private final Heroes plugin;
    /**
     * These four maps share one key, the player's name, and hold the class name at quote time, the
     * chosen attribute, the amount to add and the quoted point cost. StateA writes all four
     * together.
     */
    private final Map<String, String> pendingAttributeClass = new HashMap<String, String>();
    private final Map<String, AttributeType> pendingAttributeSelections = new HashMap<String, AttributeType>();
    private final Map<String, Integer> pendingAttributeIncreaseValue = new HashMap<String, Integer>();
    private final Map<String, Integer> pendingAttributeAllocationCost = new HashMap<String, Integer>();

    public AttributeAddCommand(Heroes plugin) {
        super("Attribute Add");
        this.plugin = plugin;
        // StateA validates the input and quotes the cost; StateB applies the stored quote.
        setStates(new StateA(), new StateB());
        setDescription(Translate.get("commands.attribute-add.help"));
        setUsage("/attribute add §9<attribute> <amount>");
        // The first argument is the attribute name; the second, if given, is the amount to add.
        setArgumentRange(1, 2);
    }

    @Override
    public String getCancelIdentifier() {
        // This is the command text that ends a pending allocation; its stored entries are cleared
        // in onCommandCancelled.
        return "attribute add cancel";
    }

    @Override
    public void onCommandCancelled(CommandSender executor) {
        // Only players can have entries here, since StateA stores choices only for Player senders.
        if (!(executor instanceof Player)) {
            return;
        }
        this.pendingAttributeSelections.remove(executor.getName());
        this.pendingAttributeIncreaseValue.remove(executor.getName());
        this.pendingAttributeAllocationCost.remove(executor.getName());
    }


    class StateA extends BasicInteractiveCommandState {

        public StateA() {
            super("attribute add");
            setArgumentRange(1, 2);
        }

        @Override
        public boolean execute(CommandSender executor, String identifier, String[] args) {

            // Enforce player only execution
            if (!(executor instanceof Player)) {
                return false;
            }
            
            Player player = (Player) executor;
            Hero hero = plugin.getCharacterManager().getHero(player);

            int allocationPoints = hero.getAllocationPoints();

            // An unknown name stops here, before any amount parsing or points check.
            AttributeType type = AttributeType.matchAttribute(args[0]);

            if (type == null) {
                Translate.message(player, "attribute-menu.no-attribute");
                return false;
            }

            // If the second parameter is a number, apply it as the increase value, otherwise we apply the default of 1
            int increaseAmount = 1;
            // For example, "/attribute add strength 3" gives an amount of 3. "abc" fails parseInt
            // and is reported as invalid. "0" or "-2" parse but are rejected for being below 1.
            if (args.length > 1) {
                try {
                    increaseAmount = Integer.parseInt(args[1]);
                    
                    if (increaseAmount < 1) {
                        Translate.message(player, "commands.low-number", 0);
                        return false;
                    }
                }
                catch (Exception e) {
                    Translate.message(player, "attribute-menu.invalid");
                    return false;
                }
            }

            // A hero with no points is turned away before any cost is computed.
            if (allocationPoints < 1) {
                Translate.message(player, "attribute-menu.no-points");
                return false;
            }
            
            // Store the attribute allocation cost
            int allocationCost = hero.getAttributeAllocationCost(hero.getHeroClass(), type, increaseAmount);

            // Not enough points to cover the cost
            if (allocationPoints < allocationCost) {
                // Both the shortage and the full quote are shown; for example, a hero holding 5
                // points is told the cost of 8.
                Translate.message(player, "attribute-menu.no-points");
                Translate.message(player, "attribute-menu.points-cost", allocationCost, WordUtils.capitalizeFully(type.toString()), increaseAmount);
                return false;
            }

            // A negative cost would pass the check above, because the hero holds at least one
            // point. It is rejected here without a message.
            if ( allocationCost < 0)
                return false;
            
            // The quote and the confirm/cancel prompt go out first. Then all four entries are
            // written, so StateB finds a complete set for this player.
            Translate.message(player, "attribute-menu.confirm-points", allocationCost, WordUtils.capitalizeFully(type.toString()), increaseAmount);
            ChatComponents.ConfirmOrCancel.ATTRIBUTE_ADD.send(executor);
            
            // The class name is stored so that the confirm step applies the change to the class
            // the quote was made for, even if the hero's class changes in between.
            pendingAttributeClass.put(player.getName(), hero.getHeroClass().getName());
            pendingAttributeSelections.put(player.getName(), type);
            pendingAttributeIncreaseValue.put(player.getName(), increaseAmount);
            pendingAttributeAllocationCost.put(player.getName(), allocationCost);
            return true;
        }

    }

    class StateB extends BasicInteractiveCommandState {

        public StateB() {
            super("attribute add confirm");
            setArgumentRange(0, 0);
        }

        @Override
        public boolean execute(CommandSender executor, String identifier, String[] args) {

            if (!(executor instanceof Player)) {
                return true;
            }
            Player player = (Player) executor;
            final Hero hero = plugin.getCharacterManager().getHero(player);

            // Each entry is removed as it is read, so one quote is used up by one confirmation.
            final HeroClass heroClass = plugin.getClassManager().getClass(pendingAttributeClass.remove(player.getName()));
            
            AttributeType type = pendingAttributeSelections.remove(player.getName());
            // The stored cost is negated when it is applied; a quoted cost of 4 becomes -4 as the
            // points change, alongside the stored increase to the attribute.
            int allocationPointsModifierValue = pendingAttributeAllocationCost.remove(player.getName());
            int attributeModifierValue = pendingAttributeIncreaseValue.remove(player.getName());
            
            // Success - save the attribute allocation and deduct the points
            if (hero.modifyAttribute(heroClass, type, attributeModifierValue, allocationPointsModifierValue * -1)) {
                Translate.message(player, "attribute-menu.attribute-allocation-success");
            } else {
                // On failure the interaction is cancelled and the method returns before any
                // recalculation is scheduled.
                cancelInteraction(player);
                Translate.message(player, "attribute-menu.attribute-allocation-failure");
                return true;
            }

            // This runs on the server's main thread 2 ticks later, using the class looked up from
            // the pending entry and the hero's level in that class.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                @Override
                public void run() {
                    hero.recalculateAttributesAndAllocationPoints(heroClass, hero.getHeroLevel(heroClass));
                }
            }, 2L);
            return true;
        }

    }

}
