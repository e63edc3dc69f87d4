/*
 * Handles the admin command that prepares or unprepares a skill for a player. For preparing, the
 * checks run in a fixed order: access to the skill, whether any source requires preparation,
 * whether it is already prepared, class level, learned state, the prepared-skill count limit and
 * the remaining prepare points. The first failure is reported and stops the command, and
 * adminPrepareSkill is called only when every check passes. Unpreparing only requires the skill to
 * be currently prepared.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.skill.HeroSkill;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.command.BasicCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AdminSkillPrepareCommand extends BasicCommand {
    private final Heroes plugin;

    public AdminSkillPrepareCommand(Heroes plugin) {
        super("AdminSkillPrepareCommand");
        this.plugin = plugin;
        setDescription("Set if a skill is prepared for a user");
        setUsage("/hero admin skill prepare §9<player> <skill> <prepared>");
        setArgumentRange(3, 3);
        setIdentifiers("hero admin skill prepare");
        setPermission("heroes.admin.skill.prepare");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        Player player = plugin.getServer().getPlayer(args[0]);
        if (player == null) {
            sender.sendMessage(ChatColor.RED + "Failed to find a matching player for '" + args[0] + ChatColor.RED + "'. Offline players are not supported!");
            return true;
        }

        Skill skill = plugin.getSkillManager().getSkill(args[1]);
        if (skill == null) {
            sender.sendMessage(ChatColor.RED + "Failed to find a matching Skill for '" + args[1] + "'.");
            return true;
        }

        // Only "true" in any letter case selects preparing; any other value leads to unpreparing.
        boolean prepare = Boolean.parseBoolean(args[2]);

        Hero hero = plugin.getCharacterManager().getHero(player);
        if (prepare) { // Prepare the skill.
            // Lots of requirement checks
            if (!hero.hasAccessToSkill(skill)) {
                sender.sendMessage(ChatColor.WHITE + player.getName() + ChatColor.RED + " can not prepare the skill " + ChatColor.WHITE + skill.getName() + ChatColor.RED + " because none of their classes has the skill.");
                return true;
            }
            // The skill can come from the primary class, the secondary class, the race or the
            // global skills, and any of these lookups may return null.
            HeroSkill primary = hero.getHeroSkillForPrimary(skill);
            HeroSkill secondary = hero.getHeroSkillForSecondary(skill);
            HeroSkill race = hero.getHeroSkillForRace(skill);
            HeroSkill global = hero.getHeroSkillForGlobal(skill);
            // The command is refused only when none of the four sources configures the skill for
            // prepared use. A source that is null or does not use preparation counts as not
            // needing it, so one non-null source with prepared use is enough to continue.
            if ((primary == null || !primary.getClassSkill().preparedUse()) && (secondary == null || !secondary.getClassSkill().preparedUse()) && (race == null || !race.getClassSkill().preparedUse()) && (global == null || !global.getClassSkill().preparedUse())) {
                sender.sendMessage(ChatColor.WHITE + player.getName() + ChatColor.RED + " can not prepare the skill " + ChatColor.WHITE + skill.getName() + ChatColor.RED + " because the skill does not need to be prepared.");
                return true;
            }
            if (hero.isSkillPrepared(skill)) {
                sender.sendMessage(ChatColor.WHITE + player.getName() + ChatColor.RED + " already has the skill " + ChatColor.WHITE + skill.getName() + ChatColor.RED + " prepared.");
                return true;
            }
            // The two canUseSkill overloads are reported differently. A failure of the
            // three-argument call is reported as too low a class level, and a failure of the
            // four-argument call as the skill not being learned.
            if (!hero.canUseSkill(skill, true, true)) {
                sender.sendMessage(ChatColor.WHITE + player.getName() + ChatColor.RED + " can not prepare the skill " + ChatColor.WHITE + skill.getName() + ChatColor.RED + " due to their class(s) not being high enough level.");
                return true;
            }
            if (!hero.canUseSkill(skill, true, false, true)) {
                sender.sendMessage(ChatColor.WHITE + player.getName() + ChatColor.RED + " can not prepare the skill " + ChatColor.WHITE + skill.getName() + ChatColor.RED + " due to not have the skill learned.");
                return true;
            }
            // The limit is a hard cap: with a limit of 3 and 3 skills already prepared, the
            // request is refused.
            if (hero.getPreparedSkillCount() >= hero.getPreparedSkillLimit()) {
                sender.sendMessage(ChatColor.WHITE + player.getName() + ChatColor.RED + " can not prepare the skill " + ChatColor.WHITE + skill.getName() + ChatColor.RED + " having reached the max number of prepared skills.");
                return true;
            }
            // The final check compares this skill's prepare cost with the hero's remaining prepare
            // points.
            if (!hero.hasSkillPreparePointsRemaining(hero.getSkillPrepareCost(skill).getAsInt())) {
                sender.sendMessage(ChatColor.WHITE + player.getName() + ChatColor.RED + " can not prepare the skill " + ChatColor.WHITE + skill.getName() + ChatColor.RED + " due to not having enough remaining skill prepare points.");
                return true;
            }
            // End checks

            hero.adminPrepareSkill(skill);
            sender.sendMessage(ChatColor.YELLOW + "Skill has been prepared.");
            return true;
        }
        // Unpreparing a skill that is not prepared only sends a message, and no other checks apply
        // on this path.
        if (!hero.isSkillPrepared(skill)) {
            sender.sendMessage(ChatColor.WHITE + player.getName() + ChatColor.RED + " already has the skill " + ChatColor.WHITE + skill.getName() + ChatColor.RED + " unprepared.");
            return true;
        }

        hero.unprepareSkill(skill);
        sender.sendMessage(ChatColor.YELLOW + "Skill has been unprepared.");
        return true;
    }
}
