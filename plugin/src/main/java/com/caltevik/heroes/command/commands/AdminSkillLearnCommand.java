/*
 * Lets an admin mark a skill as learned or unlearned for one of an online player's classes.
 * execute checks, in order, that the player, class and skill exist, that the class has the skill,
 * and that the skill must be learned before it can be used, then branches on the fourth argument.
 * Learning also requires the hero's level in the skill's class to reach the skill's use level.
 * Every outcome is reported to the sender only.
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
        this.setDescription("Set if a skill is learned for a users class");
        this.setUsage("/hero admin skill learn §9<player> <class> <skill> <learned>");
        // Exactly four arguments are accepted: player, class, skill and the learned flag.
        this.setArgumentRange(4, 4);
        this.setIdentifiers("hero admin skill learn");
        this.setPermission("heroes.admin.skill.learn");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        // Retrieve the player and check for null
        Player player = plugin.getServer().getPlayer(args[0]);
        if (player == null) {
            sender.sendMessage(ChatColor.RED + "Failed to find a matching player for '" + args[0] + ChatColor.RED + "'. Offline players are not supported!");
            return true;
        }

        // Check if the targeted class exists
        HeroClass heroClass = plugin.getClassManager().getClass(args[1]);
        if (heroClass == null) {
            sender.sendMessage(ChatColor.RED + "Failed to find a matching HeroClass for '" + args[1] + "'.");
            return true;
        }

        // Check if the targeted skill exists
        Skill skill = plugin.getSkillManager().getSkill(args[2]);
        if (skill == null) {
            sender.sendMessage(ChatColor.RED + "Failed to find a matching Skill for '" + args[2] + "'.");
            return true;
        }

        // Boolean.parseBoolean gives true only for "true", in any case. Any other text, such as
        // "yes" or "1", is false and takes the unlearn branch.
        boolean learn = Boolean.parseBoolean(args[3]);

        // Check that the hero class has the skill
        if (!heroClass.hasSkill(skill.getName())) {
            sender.sendMessage(ChatColor.RED + "Heroclass '" + args[1] + "' does not have the skill '" + args[2] + "'.");
            return true;
        }

        // Check that the skill has to be learned for the class
        Hero hero = plugin.getCharacterManager().getHero(player);
        HeroSkill heroSkill = hero.getHeroSkillForClass(heroClass, skill);
        // When learnedUse is false the skill needs no learning for this class, so the change is
        // refused whether learning or unlearning was asked.
        if (!heroSkill.getClassSkill().learnedUse()) {
            sender.sendMessage(ChatColor.WHITE + player.getName() + ChatColor.RED + " can not learn the skill " + ChatColor.WHITE + skill.getName() + ChatColor.RED + " for the class " + ChatColor.WHITE + heroClass.getDisplayName() + ChatColor.RED + "because the skill does not need to be learned.");
            return true;
        }

        // Learn only if the hero is an appropriate level
        if (learn) {
            // A skill that is already learned is reported and left unchanged.
            if (heroSkill.isLearned()) {
                sender.sendMessage(ChatColor.WHITE + player.getName() + ChatColor.RED + " already has the skill " + ChatColor.WHITE + skill.getName() + ChatColor.RED + " learned for the class " + ChatColor.WHITE + heroClass.getDisplayName() + ChatColor.RED + ".");
                return true;
            }
            else if (hero.getHeroLevel(heroSkill.getHeroClass()) < heroSkill.getClassSkill().getUseLevel()) {
                sender.sendMessage(ChatColor.WHITE + player.getName() + ChatColor.RED + " can not learn the skill " + ChatColor.WHITE + skill.getName() + ChatColor.RED + " for the class " + ChatColor.WHITE + heroClass.getDisplayName() + ChatColor.RED + "because they are to low level.");
                return true;
            }
            // This is reached only when the skill is not yet learned and the hero's level is high
            // enough.
            heroSkill.adminLearn();
            sender.sendMessage(ChatColor.YELLOW + "Skill has been learned for " + heroClass.getDisplayName() + ".");
            return true;
        }
        // Unlearn the skill
        else {
            // Unlearning a skill that is not learned only reports the fact and changes nothing.
            if (!heroSkill.isLearned()) {
                sender.sendMessage(ChatColor.WHITE + player.getName() + ChatColor.RED + " already has the skill " + ChatColor.WHITE + skill.getName() + ChatColor.RED + " not learned for the class " + ChatColor.WHITE + heroClass.getDisplayName() + ChatColor.RED + ".");
                return true;
            }
            heroSkill.unlearn();
            sender.sendMessage(ChatColor.YELLOW + "Skill has been unlearned for " + heroClass.getDisplayName() + ".");
            return true;
        }

    }
}
