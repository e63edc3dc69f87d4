/*
 * Handles the admin command that puts an online player's hero back on the class manager's default
 * race. That race may be null, which leaves the hero with no race. The command fires a
 * ClassChangeEvent, sets the race, reruns the character manager's skill checks and messages both
 * the sender and the player. It then saves the hero and finally fires an AfterClassChangeEvent
 * with the old and new race.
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
        setArgumentRange(1, 1);
        setIdentifiers("hero admin resetrace");
        setPermission("heroes.admin.resetrace");
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        // With a one-argument range, args[0] is the player name, and only online players can be
        // found.
        Player player = plugin.getServer().getPlayer(args[0]);
        if (player == null) {
            sender.sendMessage(ChatColor.RED + "Failed to find a matching player for '" + args[0] + ChatColor.RED + "'. Offline players are not supported!");
            return true;
        }

        Hero hero = plugin.getCharacterManager().getHero(player);
        // The race is captured before setHeroClass so that both events can report the race the
        // hero had.
        HeroClass heroRace = hero.getRaceClass();

        // Call the events and set the race to default.
        HeroClass defaultRace = plugin.getClassManager().getDefaultRace();

        ClassChangeEvent event = new ClassChangeEvent(hero, heroRace, defaultRace, 0D, false, true);
        Bukkit.getPluginManager().callEvent(event);

        // Set the player's race to the default.
        hero.setHeroClass(defaultRace, false, true);
        // Skill checks run after the race is set, so they see the default race rather than the old
        // one.
        plugin.getCharacterManager().performSkillChecks(hero);

        String name;
        // A null default race is shown as "raceless", and the player message drops "as a" in that
        // case, e.g. "You are reborn raceless!" rather than "You are reborn as a <race>!".
        if (defaultRace != null) {
            name = ChatColor.WHITE + defaultRace.getName();
        } else {
            name = "raceless";
        }
        // Notify the player of the change.
        sender.sendMessage(ChatColor.GRAY + "You have successfully reset " + ChatColor.WHITE + player.getName() + ChatColor.GRAY + "'s race to " + name + ChatColor.GRAY + ".");

        if (defaultRace != null) {
            player.sendMessage(ChatColor.GRAY + "You are reborn as a " + name + ChatColor.GREEN + "!");
        } else {
            player.sendMessage(ChatColor.GRAY + "You are reborn " + name + ChatColor.GREEN + "!");

        }

        // The hero is saved before the after-event fires, so listeners run after the new race has
        // been stored.
        plugin.getCharacterManager().saveHero(hero, false);
        // Add in a class change event so it will cause proper heroes actions to be correctly called
        AfterClassChangeEvent afterEvent = new AfterClassChangeEvent(hero, heroRace, defaultRace, 0D, false, true);
        plugin.getServer().getPluginManager().callEvent(afterEvent);
        return true;
    }
}
