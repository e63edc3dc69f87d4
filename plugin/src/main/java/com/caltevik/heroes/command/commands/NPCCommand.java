/*
 * Sets or resets the class of the NPC the sender picked with /npc select, which must be backed by
 * a Player entity so it has a hero. One argument, reset, wipes the hero back to the default class;
 * two arguments, class or prof, assign a named primary or secondary class. Each change first
 * checks a permission that depends on whether the sender owns the NPC, then saves the hero through
 * the character manager.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.events.ClassChangeEvent;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.util.translation.Translate;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.trait.Owner;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NPCCommand extends BasicCommand {

    private final Heroes plugin;

    public NPCCommand(Heroes plugin) {
        super("NPCCommand");
        this.plugin = plugin;
        this.setArgumentRange(1, 2);
        this.setIdentifiers("hero npc");
        this.setUsage("/hero npc <reset|class|prof> <name>");
        this.setDescription("Set (or reset) selected (/npc select) NPC's active Hero class and profession");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        if (!(sender instanceof Player)) {
            return false;
        }
        Player player = (Player) sender;

        // The cast to Citizens reaches the per-sender selector that /npc select fills.
        NPC selected = ((Citizens) CitizensAPI.getPlugin()).getNPCSelector().getSelected(sender);

        if (selected == null) {
            player.sendMessage("You have no NPCs selected!");
            return true;
        }

        // Heroes are looked up by Player, so only player-shaped NPCs can carry a class.
        if (!(selected.getEntity() instanceof Player)) {
            player.sendMessage("Setting classes on non-player NPCs is not supported!");
            return true;
        }

        if (args.length == 1) {
            if (args[0].equalsIgnoreCase("reset")) {
                boolean flag = false;
                // Owners need heroes.npc.reset, and anyone else needs heroes.npc.reset.others.
                if (selected.getTrait(Owner.class).isOwnedBy(sender)) {
                    flag = sender.hasPermission("heroes.npc.reset");
                } else {
                    flag = sender.hasPermission("heroes.npc.reset.others");
                }

                if (!flag) {
                    sender.sendMessage(Translate.get("errors.no-permission"));
                    return false;
                }

                Hero hero = plugin.getCharacterManager().getHero((Player) selected.getEntity());
                resetHero(hero);
                // Saved straight after the reset, through the same call the class branches use.
                plugin.getCharacterManager().saveHero(hero, false);
                sender.sendMessage("Class reset");
                return true;
            } else {
                return false;
            }
        } else if (args.length == 2) {
            boolean flag = false;
            // Same owner rule for class changes: owners need heroes.npc.class, and others need
            // heroes.npc.class.others.
            if (selected.getTrait(Owner.class).isOwnedBy(sender)) {
                flag = sender.hasPermission("heroes.npc.class");
            } else {
                flag = sender.hasPermission("heroes.npc.class.others");
            }

            if (!flag) {
                sender.sendMessage(Translate.get("errors.no-permission"));
                return false;
            }

            // try to set primary class
            if (args[0].equalsIgnoreCase("class")) {
                String className = args[1];
                HeroClass hc = plugin.getClassManager().getClass(className);

                // Unknown names and non-primary classes are rejected with a message and true,
                // unlike the false returned for an unknown sub-command.
                if (hc == null || !hc.isPrimary()) {
                    sender.sendMessage("Class " + className + " not found or is not a primary class!");
                    return true;
                }

                Hero hero = plugin.getCharacterManager().getHero((Player) selected.getEntity());
                hero.setHeroClass(hc, false, false);
                plugin.getCharacterManager().saveHero(hero, false);
                sender.sendMessage("Class changed");
                return true;
            } else if (args[0].equalsIgnoreCase("prof")) {
                String className = args[1];
                HeroClass hc = plugin.getClassManager().getClass(className);

                if (hc == null || !hc.isSecondary()) {
                    sender.sendMessage("Class " + className + " not found or is not a secondary class!");
                    return true;
                }

                Hero hero = plugin.getCharacterManager().getHero((Player) selected.getEntity());
                // Differs from the class branch only in requiring isSecondary and passing true as
                // the second argument of setHeroClass.
                hero.setHeroClass(hc, true, false);
                plugin.getCharacterManager().saveHero(hero, false);
                sender.sendMessage("Class changed");
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the hero to a fresh state. It clears effects, summons, experience, cooldowns, binds
     * and masteries, then moves the primary class to the configured default and clears the
     * secondary.
     */
    private void resetHero(Hero hero) {
        HeroClass defaultClass = plugin.getClassManager().getDefaultClass();

        hero.silentClearEffects(false); // Clear all effects
        hero.clearSummons(); // Delete any summoned mobs and objects
        hero.clearExperience(); // Reset experience
        hero.clearCooldowns(); // Clear any skill cooldowns
        hero.clearBinds(); // Clear bound skills
        hero.clearMasteries(); // Clear mastered classes

        // Each event is built from the hero's class before the change and fired before
        // setHeroClass, so listeners see the old and new class together.
        ClassChangeEvent classChangeEvent = new ClassChangeEvent(hero, hero.getHeroClass(), defaultClass, 0D, false, true);
        Bukkit.getPluginManager().callEvent(classChangeEvent);
        hero.setHeroClass(defaultClass, false, false);

        // The secondary class goes to null, announced with the shorter ClassChangeEvent
        // constructor.
        ClassChangeEvent profChangeEvent = new ClassChangeEvent(hero, hero.getSecondaryClass(), null, 0D);
        Bukkit.getPluginManager().callEvent(profChangeEvent);
        hero.setHeroClass(null, true, true);

        // Experience is synced to the default class only after both class changes, and skill
        // checks run last against the final classes.
        hero.syncExperience(defaultClass);

        plugin.getCharacterManager().performSkillChecks(hero);

    }

}
