/*
 * Shows an online player's statistics to the sender by looking up that player's hero and passing
 * it to StatsInfoCommand's shared display routine.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.command.BasicCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AdminStatsInfoCommand extends BasicCommand {

    private final Heroes plugin;

    public AdminStatsInfoCommand(Heroes plugin) {
        super("View a Player's Statistic Information");
        this.plugin = plugin;
        setDescription("Displays a specific hero's statistic information");
        setUsage("/hero admin stats §9<player>");
        // Exactly one argument is accepted: the player name.
        setArgumentRange(1, 1);
        setIdentifiers("hero admin stats");
        setPermission("heroes.admin.stats");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        // Unknown player names get false back. The other admin commands return true after their
        // own error message.
        Player player = plugin.getServer().getPlayer(args[0]);
        if (player == null) {
            sender.sendMessage(ChatColor.RED + "Failed to find a matching player for '" + args[0] + ChatColor.RED + "'. Offline players are not supported!");
            return false;
        }

        Hero hero = plugin.getCharacterManager().getHero(player);

        // The output goes to the sender, not to the player who was looked up, so an admin or the
        // console can inspect any online player.
        StatsInfoCommand.displayStatsInfo(hero, sender);

        return true;
    }

}
