/*
 * Runs a two-step race change for players. The choose step checks the requested race against
 * cooldown, mastery, parent and permission rules, works out a fee, shows a summary, and stores the
 * selection and fee under the player's name. The confirm step takes those pending entries, fires a
 * cancellable change event, charges the fee, may reset experience, switches the race, starts a
 * cooldown and saves the hero. The two maps are state shared by both steps and the cancel handler,
 * which drops both entries, so confirm depends on choose having succeeded for the same player
 * name.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.events.AfterClassChangeEvent;
import com.caltevik.heroes.api.events.ClassChangeEvent;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.chat.ChatComponents;
import com.caltevik.heroes.command.BasicInteractiveCommand;
import com.caltevik.heroes.command.BasicInteractiveCommandState;
import com.caltevik.heroes.command.CommandHandler;
import com.caltevik.heroes.util.Properties;
import com.caltevik.heroes.util.translation.Translate;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RaceCommand extends BasicInteractiveCommand {
    private final Heroes plugin;
    /**
     * Race picked by each player name; written at the end of a successful choose step and removed
     * on confirm or cancel.
     */
    private final Map<String, HeroClass> pendingClassSelections = new HashMap<>();
    /**
     * Fee worked out in the choose step for each player name; confirm reads it back as a primitive
     * double, so it expects choose to have stored one first.
     */
    private final Map<String, Double> pendingClassCostStatus = new HashMap<>();

    public RaceCommand(Heroes plugin) {
        super("Choose Race Class");
        this.plugin = plugin;
        setStates(new ChooseState(), new ConfirmState());
        setDescription("Select a race");
        setUsage("/hero race §9<type>");
        setIdentifiers("hero race");
        // Race names are suggested only when the argument array has two entries; any other
        // position gets an empty list.
        setTabCompletions((player, args) -> {
            if (args.length == 2) {
                return this.plugin.getClassManager().getAllRaces();
            }
            return Properties.EMPTY_LIST;
        });
    }

    @Override
    public String getCancelIdentifier() {
        return "hero cancel";
    }

    @Override
    public void onCommandCancelled(CommandSender executor) {
        // Only players ever get pending entries, so other senders have nothing to clear.
        if (!(executor instanceof Player))
            return;
        pendingClassSelections.remove(executor.getName());
        pendingClassCostStatus.remove(executor.getName());
    }

    class ChooseState extends BasicInteractiveCommandState {
        public ChooseState() {
            // Both the short and the full identifier reach this state, and exactly one argument,
            // the race name, is required.
            super("hero rac", "hero race");
            setArgumentRange(1, 1);
        }

        @Override
        public boolean execute(CommandSender executor, String identifier, String[] args) {

            if (!(executor instanceof Player))
                return false;

            Properties props = Heroes.properties;
            Player player = (Player) executor;
            Hero hero = plugin.getCharacterManager().getHero(player);
            HeroClass currentClass = hero.getRaceClass();
            HeroClass newClass = plugin.getClassManager().getClass(args[0]);

            // The default race placeholder identifier can't be chosen by name, even when it
            // exists.
            if (newClass == null || newClass.getIdentifier().equals("__default_race__")) {
                Translate.message(executor, "commands.choose.no-class");
                return false;
            }

            // Check for race-change cooldown
            Long cooldown = hero.getCooldown("race-change");
            // The cooldown is an absolute millisecond timestamp, and the time left is shown in
            // whole seconds: for example, 90500 ms left is reported as 90.
            if (cooldown != null && cooldown > System.currentTimeMillis()) {
                Translate.message(player, "commands.choose.too-recent-race", ((cooldown - System.currentTimeMillis()) / 1000));
                return false;
            }

            // Rejected if the target is already the hero's race or is the same as the primary
            // class.
            if (newClass.equals(currentClass) || newClass.equals(hero.getHeroClass())) {
                Translate.message(player, "commands.choose.already-race");
                return false;
            }

            if (!newClass.isRace()) { // Not secondary
                Translate.message(player, "commands.choose.not-secondary");
                return false;
            }

            // With lockAtHighestTier set, a mastered, non-default race that has no parents can't
            // be swapped away.
            if (!currentClass.isDefaultRace() && hero.isMaster(currentClass) && currentClass.getParents().isEmpty() && props.lockAtHighestTier) {
                executor.sendMessage(ChatColor.RED + "You have mastered your race and can not choose a new one!");
                return false;
            }

            // With lockPathTillMaster set, the current race must be mastered first; this check
            // applies on its own, apart from the rule above.
            if (!hero.isMaster(currentClass) && props.lockPathTillMaster) {
                executor.sendMessage(ChatColor.RED + "You must master this race before swapping to another.");
                return false;
            }

            // Every strong parent must be mastered, and when weak parents exist at least one of
            // them must be mastered too.
            if (!newClass.hasNoParents()) {
                for (HeroClass h : newClass.getStrongParents()) {
                    if (!hero.isMaster(h)) {
                        Translate.message(executor, "commands.choose.master-all", newClass.getDisplayName(), newClass.getStrongParentsFormatted().toString());
                        return false;
                    }
                }
                boolean check = false;
                for (HeroClass h : newClass.getWeakParents()) {
                    if (hero.isMaster(h)) {
                        check = true;
                        break;
                    }
                }

                if (!check && !newClass.getWeakParents().isEmpty()) {
                    Translate.message(executor, "commands.choose.master-one", newClass.getDisplayName(), newClass.getWeakParentsFormatted().toString());
                    return false;
                }
            }

            // The permission node uses the lowercased identifier, so identifier "Elf" needs
            // heroes.races.elf; default races skip this check.
            if (!newClass.isDefaultRace() && !CommandHandler.hasPermission(player, "heroes.races." + newClass.getIdentifier().toLowerCase())) {
                Translate.message(executor, "commands.choose.no-permission", newClass.getDisplayName());
                return false;
            }

            double cost = newClass.getCost();

            // By precedence this reads (current race set and not the default race) OR first switch
            // not free, and only when it is false is the fee 0. Otherwise the class cost stands,
            // unless the hero already has experience in the target: then with oldRaceSwapCost 100,
            // a per-level cost of 10 and level 5, the fee is 100 + 10 * 5 = 150.
            if (currentClass != null && !currentClass.equals(plugin.getClassManager().getDefaultRace()) || !Heroes.properties.firstSwitchFreeRace) {
                if (hero.getExperience(newClass) > 0) {
                    cost = props.oldRaceSwapCost + (props.oldRaceSwapCostPerLevel * hero.getHeroLevel(newClass));
                }
            } else {
                cost = 0.0;
            }

            // A hero with enough masteries pays the formula at the target's max level, overriding
            // the cost above; with the same numbers and max level 50, that is 100 + 10 * 50 = 600.
            if (props.swapWithMasteriesHasFullCost && hero.getMasteredClasses().size() >= props.numberOfMasteriesForFullCost) {
                cost = props.oldRaceSwapCost + (props.oldRaceSwapCostPerLevel * newClass.getMaxLevel());
            }

            // A free mastered swap takes priority. Otherwise the fee drops to 0 when economy is
            // off, no economy provider is present, or the cost is not positive.
            if (hero.isMaster(newClass) && props.swapMasterFree) {
                cost = 0.0;
            } else if (!props.economy || Heroes.econ == null || cost <= 0.0) {
                cost = 0.0;
            }

            // The balance is only checked here to refuse early; nothing is withdrawn until the
            // confirm step.
            if (props.economy && cost > 0.0) {
                if (!Heroes.econ.has(player, cost)) {
                    player.sendMessage(ChatColor.GRAY + "It will cost " + ChatColor.WHITE + Heroes.econ.format(cost) + ChatColor.GRAY + " to switch races, you only have " + ChatColor.WHITE + Heroes.econ.getBalance(player));
                    return false;
                }
            }

            pendingClassCostStatus.put(player.getName(), cost);

            executor.sendMessage(" ");
            executor.sendMessage(ChatColor.GRAY + "You have chosen...");
            executor.sendMessage(ChatColor.GREEN + "»" + "  " + ChatColor.BLUE + newClass.getDisplayName() + ChatColor.WHITE + ": " + ChatColor.GRAY + newClass.getDescription().toLowerCase());
            // Skill names are batched into lines. A line is sent once the buffer passes 80
            // characters, checked before the next name is appended, so a line may run past 80.
            StringBuilder skills = new StringBuilder();
            for (String skillName : newClass.getSkillNames()) {
                if (skills.length() > 80) {
                    executor.sendMessage(ChatColor.GRAY + "Skills: " + skills);
                    skills = new StringBuilder();
                }
                skills.append(skillName).append(" ");
            }
            if (skills.length() > 0) {
                executor.sendMessage(ChatColor.GRAY + "Skills: " + skills);
            }
            if (cost > 0) {
                executor.sendMessage(ChatColor.WHITE + "Fee" + ChatColor.GRAY + ": " + ChatColor.WHITE + Heroes.econ.format(cost));
            }
            executor.sendMessage(" ");
            ChatComponents.ConfirmOrCancel.GENERIC.send(executor);

            // Stored only after every check has passed, next to the fee saved above, so a failed
            // choose leaves no selection for confirm.
            pendingClassSelections.put(player.getName(), newClass);
            return true;
        }
    }

    class ConfirmState extends BasicInteractiveCommandState {
        public ConfirmState() {
            super("hero confirm");
            setArgumentRange(0, 0);
        }

        @Override
        public boolean execute(CommandSender executor, String identifier, String[] args) {
            // Non-players get true here, whereas the choose step returns false for them.
            if (!(executor instanceof Player))
                return true;

            Player player = (Player) executor;
            Hero hero = plugin.getCharacterManager().getHero(player);
            HeroClass currentClass = hero.getRaceClass();
            HeroClass newClass = pendingClassSelections.remove(player.getName());
            double cost = pendingClassCostStatus.remove(player.getName());
            Properties prop = Heroes.properties;

            // Listeners may cancel the change or alter the fee; the fee read back from the event
            // afterwards is the one charged.
            ClassChangeEvent event = new ClassChangeEvent(hero, currentClass, newClass, cost);
            plugin.getServer().getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                cancelInteraction(player);
                player.sendMessage(ChatColor.RED + "You're not allowed to join that race");
                return true;
            }

            cost = event.getCost();

            // The balance is checked again because it may have changed since the choose step, or
            // the event may have raised the fee.
            if (cost > 0) {
                if (!Heroes.econ.has(player, cost)) {
                    player.sendMessage(ChatColor.RED + "You're unable to meet the offering of" + ChatColor.WHITE + Heroes.econ.format(cost) + ChatColor.GREEN + " to become " + ChatColor.WHITE + newClass.getDisplayName());
                    return true;
                }
                Heroes.econ.withdrawPlayer(player, cost);
                player.sendMessage(ChatColor.GREEN + "The Gods are pleased with your offering of " + ChatColor.WHITE + Heroes.econ.format(cost) + ChatColor.GREEN + ".");
            }
            // Unmastered progress is wiped when resetExpOnClassChange is set, mastered progress
            // only when resetMasteryOnClassChange is set, once the fee is paid.
            if (currentClass != null && ((prop.resetExpOnClassChange && !hero.isMaster(currentClass)) || (prop.resetMasteryOnClassChange && hero.isMaster(currentClass)))) {
                hero.setExperience(currentClass, 0.0);
            }
            hero.changeHeroClass(newClass, false, true);
            player.sendMessage(" ");
            player.sendMessage(" ");
            player.sendMessage(ChatColor.GRAY + "You are reborn as a " + ChatColor.WHITE + newClass.getIdentifier() + ChatColor.GREEN + "!");
            // Stored as an absolute millisecond timestamp; the check in ChooseState compares it to the
            // current time.
            hero.setCooldown("race-change", System.currentTimeMillis() + Properties.raceCooldown);
            // Saved after the cooldown is set, so the cooldown is stored along with the new race.
            plugin.getCharacterManager().saveHero(hero, false);
            // This event fires after the change has been applied and saved; cancelling it only
            // ends the interaction and does not undo the switch.
            AfterClassChangeEvent afterEvent = new AfterClassChangeEvent(hero, currentClass, newClass, cost);
            plugin.getServer().getPluginManager().callEvent(afterEvent);
            if (afterEvent.isCancelled()) {
                cancelInteraction(player);
                return true;
            }

            return true;
        }
    }
}
