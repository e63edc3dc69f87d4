/*
 * Runs a two-step attribute purchase. The add step checks the attribute, the amount and the points
 * cost, then stores the offer for the player, and the confirm step spends it. AddState and
 * ConfirmState share four maps keyed by player name: AddState writes all four and ConfirmState
 * removes all four, so confirm depends on a prior successful add for that player. When the change
 * succeeds, attributes and allocation points are recalculated on a task scheduled two ticks later.
 * When it fails, the interaction is cancelled.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.chat.ChatComponents;
import com.caltevik.heroes.command.BasicInteractiveCommand;
import com.caltevik.heroes.command.BasicInteractiveCommandState;
import com.caltevik.heroes.util.Util;
import com.caltevik.heroes.util.translation.Translate;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AttributeAddCommand extends BasicInteractiveCommand {

    private final Heroes plugin;
    /**
     * All four maps are filled together in AddState and read together in ConfirmState, keyed by player
     * name.
     */
    private final Map<String, String> pendingAttributeClass = new HashMap<>();
    private final Map<String, AttributeType> pendingAttributeSelections = new HashMap<>();
    private final Map<String, Integer> pendingAttributeIncreaseValue = new HashMap<>();
    private final Map<String, Integer> pendingAttributeAllocationCost = new HashMap<>();

    public AttributeAddCommand(Heroes plugin) {
        super("Attribute Add");
        this.plugin = plugin;
        setStates(new AddState(), new ConfirmState());
        setDescription(Translate.get("commands.attribute-add.help"));
        setUsage("/attribute add §9<attribute> <amount>");
        setIdentifiers("hero attribute add", "attribute add");
        // The attribute name is required and the amount is optional.
        setArgumentRange(1, 2);
    }

    @Override
    public String getCancelIdentifier() {
        return "attribute add cancel";
    }

    @Override
    public void onCommandCancelled(CommandSender executor) {
        // Non-players never get entries, because AddState rejects them before storing anything.
        if (!(executor instanceof Player)) {
            return;
        }
        pendingAttributeSelections.remove(executor.getName());
        pendingAttributeIncreaseValue.remove(executor.getName());
        pendingAttributeAllocationCost.remove(executor.getName());
    }

    class AddState extends BasicInteractiveCommandState {

        public AddState() {
            super("attribute add");

            setArgumentRange(1, 2);
        }

        @Override
        public boolean execute(CommandSender executor, String identifier, String[] args) {
            if (!(executor instanceof Player)) {
                return false;
            }

            Player player = (Player) executor;
            Hero hero = plugin.getCharacterManager().getHero(player);
            // The point total is read once and used for both the zero-points check and the cost
            // check below.
            int allocationPoints = hero.getAllocationPoints();

            // Check if the attribute exists
            AttributeType type = AttributeType.matchAttribute(args[0]);
            if (type == null) {
                Translate.message(player, "attribute-menu.no-attribute");
                return false;
            }

            // Load the increase value if applicable
            int increaseAmount = 1;
            if (args.length > 1) {
                try {
                    // Example: "3" gives 3, "0" or "-2" is refused with the low-number message,
                    // and "abc" throws NumberFormatException, which the catch turns into the
                    // invalid message.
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
            // Load the full allocation requirements
            if (allocationPoints < 1) {
                Translate.message(player, "attribute-menu.no-points");
                return false;
            }

            // The cost is for the hero's current class. Example: with 5 points and a cost of 6,
            // the player gets the no-points message and then the cost message.
            int allocationCost = hero.getAttributeAllocationCost(hero.getHeroClass(), type, increaseAmount);
            if (allocationPoints < allocationCost) {
                Translate.message(player, "attribute-menu.no-points");
                Translate.message(player, "attribute-menu.points-cost", allocationCost, Util.fullyCapitalise(type.toString()), increaseAmount);
                return false;
            }

            // A negative cost would pass the points check above and then be negated in ConfirmState. It
            // is refused here without a message.
            if (allocationCost < 0) {
                return false;
            }

            // All conditions past display the choices
            Translate.message(player, "attribute-menu.confirm-points", allocationCost, Util.fullyCapitalise(type.toString()), increaseAmount);
            ChatComponents.ConfirmOrCancel.ATTRIBUTE_ADD.send(executor);
            // Only the class identifier is stored, so confirm applies to the class that was active
            // when the offer was made, even if the player has since switched class.
            pendingAttributeClass.put(player.getName(), hero.getHeroClass().getIdentifier());
            pendingAttributeSelections.put(player.getName(), type);
            pendingAttributeIncreaseValue.put(player.getName(), increaseAmount);
            pendingAttributeAllocationCost.put(player.getName(), allocationCost);
            return true;
        }
    }

    class ConfirmState extends BasicInteractiveCommandState {

        public ConfirmState() {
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
            // The class is looked up again from the identifier stored in AddState.
            final HeroClass heroClass = plugin.getClassManager().getClass(pendingAttributeClass.remove(player.getName()));
            AttributeType type = pendingAttributeSelections.remove(player.getName());
            // These Integer values are unboxed to int. With no stored entry for the player, remove
            // returns null and unboxing throws NullPointerException.
            int allocationPointsModifierValue = pendingAttributeAllocationCost.remove(player.getName());
            int attributeModifierValue = pendingAttributeIncreaseValue.remove(player.getName());

            // Attempt to modify the attribute
            if (hero.modifyAttribute(heroClass, type, attributeModifierValue, allocationPointsModifierValue * -1)) {
                Translate.message(player, "attribute-menu.attribute-allocation-success");
                // Recalculate the attributes and allocation points
                Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                    @Override
                    public void run() {
                        // The recalculation uses the hero's level in the stored class, which may
                        // differ from the class the hero currently has.
                        hero.recalculateAttributesAndAllocationPoints(heroClass, hero.getHeroLevel(heroClass));
                    }
                }, 2L);
                return true;
            }
            else {
                // The pending entries were already removed above. Cancelling ends the interactive
                // session so that a new add has to start over.
                cancelInteraction(player);
                Translate.message(player, "attribute-menu.attribute-allocation-failure");
                return true;
            }
        }
    }
}
