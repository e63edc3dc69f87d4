/*
 * Runs attribute point spending as a two-step exchange with the player. AddState checks the
 * attribute name and amount, asks the hero for the allocation cost, and shows that cost with
 * confirm and cancel chat components. It then parks the request in four maps keyed by player name.
 * ConfirmState takes those entries back out and applies the increase through Hero.modifyAttribute,
 * passing the cost as a negative point change, and schedules a recalculation. The add step must
 * therefore run before confirm for the same player, and cancelling drops the parked request.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.chat.ChatComponents;
import com.caltevik.heroes.command.BasicInteractiveCommand;
import com.caltevik.heroes.command.BasicInteractiveCommandState;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AttributeAddCommand extends BasicInteractiveCommand {

    private final Heroes plugin;
    /**
     * These maps hold pending requests between the add and confirm steps, with one entry per
     * player name in each map: the class name at request time, the chosen attribute, the increase
     * amount and its point cost.
     */
    private final Map<String, String> pendingAttributeClass = new HashMap<String, String>();
    private final Map<String, AttributeType> pendingAttributeSelections = new HashMap<String, AttributeType>();
    private final Map<String, Integer> pendingAttributeIncreaseValue = new HashMap<String, Integer>();
    private final Map<String, Integer> pendingAttributeAllocationCost = new HashMap<String, Integer>();

    public AttributeAddCommand(Heroes plugin) {
        super("Attribute Add");
        this.plugin = plugin;
        setStates(new AddState(), new ConfirmState());
        setDescription("Allocate Attribute Points towards a specific attribute.");
        setUsage("/attribute add §9<attribute> <amount>");
        setArgumentRange(1, 2);
    }

    @Override
    public String getCancelIdentifier() {
        return "attribute add cancel";
    }

    /**
     * Console senders never park a request, so only players need their pending attribute, amount
     * and cost entries removed here.
     */
    @Override
    public void onCommandCancelled(CommandSender executor) {
        if (!(executor instanceof Player)) {
            return;
        }
        pendingAttributeSelections.remove(executor.getName());
        pendingAttributeIncreaseValue.remove(executor.getName());
        pendingAttributeAllocationCost.remove(executor.getName());
    }

    /**
     * First step: validates the input and the cost, then stores the request without changing the
     * hero.
     */
    class AddState extends BasicInteractiveCommandState {
        public AddState() {
            super("attribute add");
            this.setArgumentRange(1, 2);
        }

        @Override
        public boolean execute(CommandSender executor, String identifier, String[] args) {
            if (!(executor instanceof Player)) {
                return false;
            }

            Player player = (Player) executor;
            Hero hero = plugin.getCharacterManager().getHero(player);
            int allocationPoints = hero.getAllocationPoints();
            // With only an attribute argument the increase defaults to a single point.
            int increaseAmount = 1;

            AttributeType type = AttributeType.matchAttribute(args[0]);
            if (type == null) {
                player.sendMessage(ChatColor.RED + "That Attribute does not exist!");
                return false;
            }

            if (args.length > 1) {
                // A non-numeric amount makes parseInt throw and lands in the catch, while a parsed
                // value of 0 or below is refused separately; for example 3 passes, 0 is refused
                // and abc is reported as an invalid amount.
                try {
                    increaseAmount = Integer.parseInt(args[1]);
                    if (increaseAmount < 1) {
                        player.sendMessage(ChatColor.RED + "You must choose to add a number greater than 0.");
                        return false;
                    }

                } catch (Exception e) {
                    player.sendMessage(ChatColor.RED + "That is not a valid amount to increase that attribute by!");
                    return false;
                }
            }

            // A player with no points is turned away before any cost is computed.
            if (allocationPoints < 1) {
                player.sendMessage(ChatColor.RED + "You don't have any allocation points!");
                return false;
            }

            // The cost is computed for the hero's current class and the requested amount; the same
            // value is shown now and later passed to modifyAttribute, so the price is fixed at
            // request time.
            int allocationCost = hero.getAttributeAllocationCost(hero.getHeroClass(), type, increaseAmount);
            // Example: with 5 points and a cost of 8 the request stops here, and the message names
            // both the cost and the amount.
            if (allocationPoints < allocationCost) {
                player.sendMessage(ChatColor.RED + "You don't have enough allocation points for that. " + ChatColor.GRAY
                        + "It would cost " + ChatColor.WHITE + allocationCost + ChatColor.GRAY + " of your allocation points to increase your " + ChatColor.WHITE
                        + WordUtils.capitalizeFully(type.toString()) + ChatColor.GRAY + " attribute by " + ChatColor.WHITE + increaseAmount + ChatColor.GRAY + ".");
                return false;
            }

            if (allocationCost < 0) {
                // Something went wrong...
                return false;
            }

            player.sendMessage(ChatColor.GRAY + "You are about to spend " + ChatColor.WHITE + allocationCost + ChatColor.GRAY + " of your allocation points to increase your "
                    + ChatColor.WHITE + WordUtils.capitalizeFully(type.toString()) + ChatColor.GRAY + " attribute by " + ChatColor.WHITE + increaseAmount + ChatColor.GRAY + ".");

            ChatComponents.ConfirmOrCancel.ATTRIBUTE_ADD.send(executor);

            // Storing the class name means confirm applies the increase to the class the cost was
            // computed for, not to whatever class is current by then.
            pendingAttributeClass.put(player.getName(), hero.getHeroClass().getName());
            pendingAttributeSelections.put(player.getName(), type);
            pendingAttributeIncreaseValue.put(player.getName(), increaseAmount);
            pendingAttributeAllocationCost.put(player.getName(), allocationCost);
            return true;
        }
    }

    /**
     * Second step: consumes the parked request and applies it to the hero.
     */
    class ConfirmState extends BasicInteractiveCommandState {
        public ConfirmState() {
            super("attribute add confirm");
            this.setArgumentRange(0, 0);
        }

        @Override
        public boolean execute(CommandSender executor, String identifier, String[] args) {
            if (!(executor instanceof Player)) {
                return true;
            }

            Player player = (Player) executor;
            final Hero hero = plugin.getCharacterManager().getHero(player);
            // Each remove both reads and clears the player's entry, so a parked request is used at
            // most once; the class is looked up again from its stored name through the class
            // manager.
            final HeroClass heroClass = plugin.getClassManager().getClass(pendingAttributeClass.remove(player.getName()));
            final AttributeType type = pendingAttributeSelections.remove(player.getName());
            final int allocationPointsModifierValue = pendingAttributeAllocationCost.remove(player.getName());
            final int attributeModifierValue = pendingAttributeIncreaseValue.remove(player.getName());

            // The point change is the cost negated, so a cost of 4 passes -4 while the attribute
            // rises by the stored amount; a false result leads to the error branch with nothing
            // reported as spent.
            if (hero.modifyAttribute(heroClass, type, attributeModifierValue, allocationPointsModifierValue * -1)) {
                String successString = "You have successfully spent " + ChatColor.WHITE + allocationPointsModifierValue + ChatColor.GRAY + " of your allocation points to increase your "
                        + ChatColor.WHITE + WordUtils.capitalizeFully(type.toString()) + ChatColor.GRAY + " attribute by " + ChatColor.WHITE + attributeModifierValue + ChatColor.GRAY + "!";
                player.sendMessage(ChatColor.GRAY + successString);

                // The recalculation runs on the main server thread two ticks later, using the
                // hero's level in the class the points went to.
                Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                    @Override
                    public void run() {
                        hero.recalculateAttributesAndAllocationPoints(heroClass, hero.getHeroLevel(heroClass));
                    }
                }, 2);

                return true;
            } else {
                cancelInteraction(player);
                player.sendMessage(ChatColor.RED + "There was an error when attempting to increase your attribute value.");
                return true;
            }
        }
    }
}
