/*
 * Handles the admin command that sets the level of a skill within one of a player's classes. The
 * player, class and skill are resolved by name, and the class must offer the skill. The hero's
 * per-class skill entry then receives the new level through adminSetLevel. Each failed lookup
 * sends its own message and stops the command.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.skill.HeroSkill;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.command.BasicCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AdminSkillLevelCommand extends BasicCommand {
    private final Heroes plugin;

    public AdminSkillLevelCommand(Heroes plugin) {
        super("AdminSkillLevelCommand");
        this.plugin = plugin;
        setDescription("Set the level of a skill for a users class");
        setUsage("/hero admin skill level §9<player> <class> <skill> <level>");
        setArgumentRange(4, 4);
        setIdentifiers("hero admin skill level");
        setPermission("heroes.admin.skill.level");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        Player player = plugin.getServer().getPlayer(args[0]);
        if (player == null) {
            sender.sendMessage(ChatColor.RED + "Failed to find a matching player for '" + args[0] + ChatColor.RED + "'. Offline players are not supported!");
            return true;
        }

        HeroClass heroClass = plugin.getClassManager().getClass(args[1]);
        if (heroClass == null) {
            sender.sendMessage(ChatColor.RED + "Failed to find a matching HeroClass for '" + args[1] + "'.");
            return true;
        }

        Skill skill = plugin.getSkillManager().getSkill(args[2]);
        if (skill == null) {
            sender.sendMessage(ChatColor.RED + "Failed to find a matching Skill for '" + args[2] + "'.");
            return true;
        }

        if (!heroClass.hasSkill(skill.getName())) {
            sender.sendMessage(ChatColor.RED + "Heroclass '" + args[1] + "' does not have the skill '" + args[2] + "'.");
            return true;
        }

        Hero hero = plugin.getCharacterManager().getHero(player);
        // The entry is fetched before the level is parsed, so a bad level is only reported once
        // every name lookup has succeeded.
        HeroSkill heroSkill = hero.getHeroSkillForClass(heroClass, skill);

        // A level below 1 is turned into a NumberFormatException so that it shares the
        // invalid-level message with non-numeric input. "0" and "abc" both fail, while "3" passes.
        try {
            int level = Integer.parseInt(args[3]);
            if (level < 1) {
                throw new NumberFormatException();
            }

            heroSkill.adminSetLevel(level);
            sender.sendMessage(ChatColor.YELLOW + "Skill level changed.");
            return true;
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "Invalid level value.");
            // The lookup failures above return true, but an invalid level returns false to the
            // command handler.
            return false;
        }
    }
}
