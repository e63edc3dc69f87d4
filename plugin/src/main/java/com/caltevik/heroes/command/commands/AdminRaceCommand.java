/*
 * Handles the admin command that moves an online player onto a named race. execute resolves the
 * player and the class by name and refuses anything that is not a race or is already the hero's
 * race. It then fires a cancellable ClassChangeEvent, changes the race only if no listener
 * cancelled it, messages both the sender and the player, and finally fires AfterClassChangeEvent.
 * Tab completion offers race names at the race argument.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.events.AfterClassChangeEvent;
import com.caltevik.heroes.api.events.ClassChangeEvent;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.util.Properties;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AdminRaceCommand extends BasicCommand {

    private final Heroes plugin;

    public AdminRaceCommand(Heroes plugin) {
        super("AdminClassCommand");
        this.plugin = plugin;
        this.setDescription("Changes a users race");
        this.setUsage("/hero admin race §9<player> <race>");
        // Exactly two arguments are accepted: the player name first, then the race name.
        this.setArgumentRange(2, 2);
        this.setIdentifiers("hero admin race");
        this.setPermission("heroes.admin.race");
        this.setTabCompletions((s, arg) -> {
            if (arg.length == 3) {
                // Don't recommend raceclass when doing admin
                return null;
            }
            else if (arg.length == 4) {
                // Every race from the class manager is offered, including the hero's current one;
                // execute rejects that case later.
                return plugin.getClassManager().getAllRaces();
            }
            return Properties.EMPTY_LIST;
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        // Retrieve the player and check for null
        Player player = plugin.getServer().getPlayer(args[0]);
        // Bukkit's getPlayer(String) looks only at online players. Returning true after the error
        // message means the usage text is not shown.
        if (player == null) {
            sender.sendMessage(ChatColor.RED + "Failed to find a matching player for '" + args[0] + ChatColor.RED + "'. Offline players are not supported!");
            return true;
        }

        // Retrieve the targeted class and check for null
        HeroClass heroClass = plugin.getClassManager().getClass(args[1]);
        // getClass covers every HeroClass, races and ordinary classes alike, so the race check
        // below is still needed.
        if (heroClass == null) {
            sender.sendMessage(ChatColor.RED + "Failed to find a matching HeroClass for '" + args[1] + "'.");
            return true;
        }

        // Is the class a race
        if (!heroClass.isRace()) {
            sender.sendMessage(ChatColor.RED + args[1] + " is not a race!");
            return true;
        }

        Hero hero = plugin.getCharacterManager().getHero(player);
        // This check comes before the event, so asking for the race the hero already has fires no
        // events at all.
        if (heroClass.equals(hero.getRaceClass())) {
            sender.sendMessage(ChatColor.RED + player.getName() + " is already a " + heroClass.getDisplayName());
            return true;
        }

        // Call the class change event
        ClassChangeEvent event = new ClassChangeEvent(hero, hero.getRaceClass(), heroClass, 0.0, false, false);
        plugin.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            sender.sendMessage(ChatColor.RED + "Failed to set the player to that class due to class restrictions.");
            return true;
        }

        // The race only changes once the event has passed uncancelled.
        hero.changeHeroClass(heroClass, false, true);

        // Display the class change message(s)
        sender.sendMessage(ChatColor.GRAY + "You have successfully changed " + ChatColor.WHITE + player.getName() + ChatColor.GRAY + "'s HeroClass to " + ChatColor.WHITE + heroClass.getDisplayName() + ChatColor.GRAY + ".");
        // The target player gets a translated notice with the new race's display name, separate
        // from the sender's message above.
        Translate.message(player, "commands.choose.race", heroClass.getDisplayName());

        // Call the after class change event
        AfterClassChangeEvent afterEvent = new AfterClassChangeEvent(hero, event.getFrom(), heroClass, 0.0, false, false);
        plugin.getServer().getPluginManager().callEvent(afterEvent);
        return true;
    }
}
