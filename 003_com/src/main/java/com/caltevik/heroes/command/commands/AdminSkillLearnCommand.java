/*
 * Handles the admin command that marks a skill as learned or unlearned for one of a player's
 * classes. The player, class and skill are resolved by name, and the class must list the skill
 * before the hero's per-class skill entry is fetched. Only skills whose class configuration
 * requires learning can be toggled. Learning also requires that the skill is not yet learned and
 * that the hero's level in that class reaches the skill's use level. Unlearning requires that the
 * skill is currently learned.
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

public class AdminSkillLearnCommand extends BasicCommand {
    private final Heroes plugin;

    public AdminSkillLearnCommand(Heroes plugin) {
        super("AdminSkillLearnCommand");
        this.plugin = plugin;
        setDescription("Set if a skill is learned for a users class");
        setUsage("/hero admin skill learn §9<player> <class> <skill> <learned>");
        setArgumentRange(4, 4);
        setIdentifiers("hero admin skill learn");
        setPermission("heroes.admin.skill.learn");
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

        // Boolean.parseBoolean yields true only for "true" in any letter case. Any other text,
        // such as "yes" or "1", is false and sends the command down the unlearn path.
        boolean learned = Boolean.parseBoolean(args[3]);

        // The class check runs before getHeroSkillForClass, so the per-class entry is only
        // requested for a skill the class offers.
        if (!heroClass.hasSkill(skill.getName())) {
            sender.sendMessage(ChatColor.RED + "Heroclass '" + args[1] + "' does not have the skill '" + args[2] + "'.");
            return true;
        }

        Hero hero = plugin.getCharacterManager().getHero(player);
        HeroSkill heroSkill = hero.getHeroSkillForClass(heroClass, skill);

        // Skills that can be used without learning are refused for both directions, learning and
        // unlearning alike.
        if (!heroSkill.getClassSkill().learnedUse()) {
            sender.sendMessage(ChatColor.WHITE + player.getName() + ChatColor.RED + " can not learn the skill " + ChatColor.WHITE + skill.getName() + ChatColor.RED + " for the class " + ChatColor.WHITE + heroClass.getName() + ChatColor.RED + "because the skill does not need to be learned.");
            return true;
        }

        if (learned) {
            if (heroSkill.isLearned()) {
                sender.sendMessage(ChatColor.WHITE + player.getName() + ChatColor.RED + " already has the skill " + ChatColor.WHITE + skill.getName() + ChatColor.RED + " learned for the class " + ChatColor.WHITE + heroClass.getName() + ChatColor.RED + ".");
                return true;
            }

            // The level compared is the hero's level in the class that owns the skill entry. A
            // hero at level 9 cannot be given a skill with use level 10, while a hero at level 10
            // passes.
            if (hero.getHeroLevel(heroSkill.getHeroClass()) < heroSkill.getClassSkill().getUseLevel()) {
                sender.sendMessage(ChatColor.WHITE + player.getName() + ChatColor.RED + " can not learn the skill " + ChatColor.WHITE + skill.getName() + ChatColor.RED + " for the class " + ChatColor.WHITE + heroClass.getName() + ChatColor.RED + "because they are to low level.");
                return true;
            }

            // This is reached only when the skill needs learning, is not yet learned and the level
            // requirement is met.
            heroSkill.adminLearn();
            sender.sendMessage(ChatColor.YELLOW + "Skill has been learned for " + heroClass.getName() + ".");
            return true;
        }

        // Unlearning a skill that is not learned only sends a message; nothing changes.
        if (!heroSkill.isLearned()) {
            sender.sendMessage(ChatColor.WHITE + player.getName() + ChatColor.RED + " already has the skill " + ChatColor.WHITE + skill.getName() + ChatColor.RED + " not learned for the class " + ChatColor.WHITE + heroClass.getName() + ChatColor.RED + ".");
            return true;
        }
        heroSkill.unlearn();
        sender.sendMessage(ChatColor.YELLOW + "Skill has been unlearned for " + heroClass.getName() + ".");
        return true;
    }
}
