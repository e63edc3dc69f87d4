/*
 * Handles the command that reports a skill's build version, reachable under both an admin
 * identifier and a plain one. The skill is looked up by name. A missing skill gets an error, and a
 * skill without a version is reported as unknown.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.command.BasicCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class AdminSkillVersionCommand extends BasicCommand {

    private final Heroes plugin;

    public AdminSkillVersionCommand(Heroes plugin) {
        super("AdminSkillVersionCommand");
        this.plugin = plugin;
        setDescription("Gets the build version of a skill if available");
        setUsage("/hero admin skill version §9<skill>");
        setArgumentRange(1, 1);
        setIdentifiers("hero admin skill version", "hero skill version");
        setPermission("heroes.admin.skill.version");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        Skill skill = plugin.getSkillManager().getSkill(args[0]);
        if (skill == null) {
            sender.sendMessage(ChatColor.RED + "The skill '" + ChatColor.WHITE + args[0] + ChatColor.RED + "' does not exist.");
            return true;
        }

        // The text defaults to a red "unknown" and is replaced by the blue version only when
        // hasVersion is true.
        String version = ChatColor.RED + "unknown";
        if (skill.hasVersion()) {
            version = ChatColor.BLUE + skill.getVersion();
        }

        sender.sendMessage(ChatColor.WHITE + skill.getName() + ChatColor.GRAY + "'s skill version: " + version);
        return true;
    }

}
