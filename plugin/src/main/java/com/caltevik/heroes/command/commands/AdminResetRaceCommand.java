/*
 * Resets an online player's race to the class manager's default race. The current race is captured
 * first and used as the from-value of both ClassChangeEvent and AfterClassChangeEvent. Between the
 * two events the hero's class is set, skill checks run against the new race, both sides are
 * messaged and the hero is saved.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.events.AfterClassChangeEvent;
import com.caltevik.heroes.api.events.ClassChangeEvent;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.command.BasicCommand;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AdminResetRaceCommand extends BasicCommand {

    private final Heroes plugin;

    public AdminResetRaceCommand(Heroes plugin) {
        super("AdminResetRaceCommand");
        this.plugin = plugin;
        setDescription("Changes a users race");
        setUsage("/hero admin resetrace §9<player>");
        // Exactly one argument is accepted: the player name.
        setArgumentRange(1, 1);
        setIdentifiers("hero admin resetrace");
        setPermission("heroes.admin.resetrace");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        // Retrieve the player and check for null
        Player player = plugin.getServer().getPlayer(args[0]);
        if (player == null) {
            sender.sendMessage(ChatColor.RED + "Failed to find a matching player for '" + args[0] + ChatColor.RED + "'. Offline players are not supported!");
            return true;
        }

        Hero hero = plugin.getCharacterManager().getHero(player);

        // This is read before the class is set, so that both events can still report the race the
        // hero is leaving.
        HeroClass currentRace = hero.getRaceClass();
        HeroClass defaultRace = plugin.getClassManager().getDefaultRace();

        // Call the class change event
        ClassChangeEvent event = new ClassChangeEvent(hero, currentRace, defaultRace, 0.0, false, true);
        Bukkit.getPluginManager().callEvent(event);

        hero.setHeroClass(defaultRace, false, true);
        // Skill checks run after setHeroClass so that they see the default race rather than the
        // old one.
        plugin.getCharacterManager().performSkillChecks(hero);

        // Display the new race change message(s)
        String raceName = ChatColor.WHITE + defaultRace.getDisplayName();
        sender.sendMessage(ChatColor.GRAY + "You have successfully reset " + ChatColor.WHITE + player.getName() + ChatColor.GRAY + "'s race to " + raceName + ChatColor.GRAY + ".");
        player.sendMessage(ChatColor.GRAY + "You are reborn as a " + raceName + ChatColor.GREEN + "!");

        // The hero is saved before the after-event fires.
        plugin.getCharacterManager().saveHero(hero, false);

        // Call the after class change event
        AfterClassChangeEvent afterEvent = new AfterClassChangeEvent(hero, currentRace, defaultRace, 0.0, false, true);
        plugin.getServer().getPluginManager().callEvent(afterEvent);
        return true;
    }

}
