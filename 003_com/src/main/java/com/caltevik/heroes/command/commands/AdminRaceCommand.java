/*
 * Handles the admin command that moves an online player's hero to a different race class. The
 * player is resolved by name and the race through the class manager, and the command refuses
 * unknown names, classes that are not races, and the race the hero already has. A ClassChangeEvent
 * is fired before anything changes, so listeners can cancel it. Only when it is not cancelled does
 * the hero switch race and both sides get a message. An AfterClassChangeEvent then carries the old
 * and new race to listeners.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.events.AfterClassChangeEvent;
import com.caltevik.heroes.api.events.ClassChangeEvent;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.command.BasicCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AdminRaceCommand extends BasicCommand {

    private final Heroes plugin;

    public AdminRaceCommand(Heroes plugin) {
        super("AdminClassCommand");
        this.plugin = plugin;
        setDescription("Changes a users race");
        setUsage("/hero admin race §9<player> <race>");
        setArgumentRange(2, 2);
        setIdentifiers("hero admin race");
        setPermission("heroes.admin.race");
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        // The constructor declares exactly two arguments. The lookup covers online players only,
        // so an offline name yields null and ends the command here.
        Player player = plugin.getServer().getPlayer(args[0]);
        if (player == null) {
            sender.sendMessage(ChatColor.RED + "Failed to find a matching player for '" + args[0] + ChatColor.RED + "'. Offline players are not supported!");
            return true;
        }

        HeroClass race = plugin.getClassManager().getClass(args[1]);
        if (race == null) {
            sender.sendMessage(ChatColor.RED + "Failed to find a matching HeroClass for '" + args[1] + "'.");
            return true;
        }

        // A class found by name may be an ordinary class, so only classes flagged as races get
        // past this check.
        if (!race.isRace()) {
            sender.sendMessage(ChatColor.RED + args[1] + " is not a race!");
            return true;
        }

        Hero hero = plugin.getCharacterManager().getHero(player);
        // The equals call is made on the requested race, so a hero with no race at all falls
        // through to the change.
        if (race.equals(hero.getRaceClass())) {
            sender.sendMessage(ChatColor.RED + player.getName() + " is already a " + race.getName());
            return true;
        }

        ClassChangeEvent classChangeEvent = new ClassChangeEvent(hero, hero.getRaceClass(), race, 0D, false, false);
        plugin.getServer().getPluginManager().callEvent(classChangeEvent);
        // A listener that cancels the pre-change event leaves the hero untouched.
        if (classChangeEvent.isCancelled()) {
            sender.sendMessage(ChatColor.RED + "Failed to set the player to that class due to class restrictions.");
            return true;
        }

        // The old race has to be read before changeHeroClass. Afterwards getRaceClass returns the
        // new race, and the after-event would then report the same race twice.
        HeroClass previousRace = hero.getRaceClass();
        hero.changeHeroClass(race, false, true);
        sender.sendMessage(ChatColor.GRAY + "You have successfully changed " + ChatColor.WHITE + player.getName() + ChatColor.GRAY + "'s HeroClass to " + ChatColor.WHITE + race.getName() + ChatColor.GRAY + ".");
        player.sendMessage(ChatColor.GRAY + "You have been reborn as a " + ChatColor.WHITE + race.getName() + ChatColor.GRAY + "!");

        // Add in a class change event so it will cause proper heroes actions to be correctly called
        AfterClassChangeEvent event = new AfterClassChangeEvent(hero, previousRace, race, 0D, false, false);
        plugin.getServer().getPluginManager().callEvent(event);
        return true;
    }
}
