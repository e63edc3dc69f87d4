/*
 * Lets a player show, hide or flip their action bar (the hero's record bar) with /hero infobar or
 * /hero actionbar, unless the bar shown at the moment is allowed to override the player.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.command.BasicCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class InfoBarCommand extends BasicCommand {

    private final Heroes plugin;

    public InfoBarCommand(Heroes plugin) {
        super("infobar");
        this.plugin = plugin;
        setArgumentRange(0, 1);
        setUsage("/hero infobar");
        setDescription("Toggle the action bar");
        setIdentifiers("hero infobar", "hero actionbar");
    }

    /**
     * A null mode flips the current visibility, while true or false forces it; the reply reports
     * the visibility read back afterwards.
     */
    private static void toggle(CommandSender executor, Hero hero, final Boolean mode) {
        if (mode == null) {
            hero.getRecordBar().setVisible(!hero.getRecordBar().isVisible());
        }
        else {
            hero.getRecordBar().setVisible(mode);
        }

        if (!hero.getRecordBar().isVisible()) {
            executor.sendMessage(ChatColor.GRAY + "Action bar " + ChatColor.RED + "disabled" + ChatColor.GRAY + "!");
        }
        else {
            executor.sendMessage(ChatColor.GRAY + "Action bar " + ChatColor.GREEN + "enabled" + ChatColor.GRAY + "!");
        }
    }

    @Override
    public boolean execute(CommandSender executor, String identifier, String[] args) {
        // The console has no hero, so it gets false and no message.
        if (!(executor instanceof Player)) {
            return false;
        }

        Player player = (Player) executor;
        Hero hero = plugin.getCharacterManager().getHero(player);
        // When the current bar can override the player, the toggle is refused with a notice.
        if (!hero.getRecordBar().getCurrent().canOverridePlayer()) {
            if (args.length >= 1) {
                // Matching is case-insensitive on on/off words. Any other word changes nothing and
                // sends no reply, yet still returns true.
                switch (args[0].toLowerCase()) {
                    case "true":
                    case "yes":
                    case "on":
                        toggle(executor, hero, true);
                        break;
                    case "false":
                    case "no":
                    case "off":
                        toggle(executor, hero, false);
                        break;
                    default:
                        break;
                }
            }
            else {
                // With no argument, the bar is flipped.
                toggle(executor, hero, null);
            }
        }
        else {
            executor.sendMessage(ChatColor.YELLOW + "The action bar cannot be disabled at this time.");
        }
        return true;
    }
}
