/*
 * Handles the admin command that restores shield for the players matched by name, or for the
 * sender when no argument is given. Optional arguments give the fraction of maximum shield to add,
 * a duration and a period in milliseconds. With no duration the shield is set at once. With a
 * duration, a new AdminShieldSkill is created and used, and it adds a PeriodicShieldEffect built
 * from the period, duration and amount, passed to it as strings.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.PeriodicShieldEffect;
import com.caltevik.heroes.characters.skill.ActiveSkill;
import com.caltevik.heroes.command.BasicCommand;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;

public class AdminShieldCommand extends BasicCommand {

    private final Heroes plugin;

    public AdminShieldCommand(Heroes plugin) {
        super("AdminShield");
        this.plugin = plugin;
        setDescription("Restores a hero to full or partial shield");
        setUsage("/hero admin shield §9<player> [percent(0.0-1.0)] [duration(ms)] [period(ms)]");
        setArgumentRange(0, 4);
        setIdentifiers("hero admin shield");
        setPermission("heroes.admin.shield");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        if (args.length > 0) {
            // matchPlayer can return several online players for a partial name, and every one of
            // them is restored.
            List<Player> pList = plugin.getServer().matchPlayer(args[0]);
            if (pList.isEmpty()) {
                sender.sendMessage(ChatColor.RED + "No player named " + args[0] + " was found!");
                return true;
            }

            // Each optional number keeps its default (1 for percent, 0 for duration and period)
            // when it is missing or cannot be parsed, because parse errors are caught and ignored.
            float percent = 1;
            if (args.length > 1) {
                try {
                    percent = Float.parseFloat(args[1]);
                } catch (NumberFormatException e) {
                }
            }

            long duration = 0;
            if (args.length > 2) {
                try {
                    duration = Long.parseLong(args[2]);
                } catch (NumberFormatException e) {
                }
            }

            long period = 0;
            if (args.length > 3) {
                try {
                    period = Long.parseLong(args[3]);
                } catch (NumberFormatException e) {
                }
            }

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < pList.size(); i++) {
                Player player = pList.get(i);
                Hero hero = plugin.getCharacterManager().getHero(player);

                // The amount is a share of the maximum, added to the current shield and clamped to
                // the range 0 to max. For example, max 200, current 50 and percent 0.5 give a
                // delta of 100 and a new shield of 150. Percent 1 from 150 would reach 350 and is
                // cut to 200, and a percent of -1 drops the shield to 0.
                float delta = percent * hero.getMaxShield();
                int newShield = (int) Math.min(Math.max(hero.getShield() + delta, 0), hero.getMaxShield());
                if (duration == 0) {
                    hero.setShield(newShield);
                    player.sendMessage(ChatColor.GRAY + "The gods have restored your shield!");
                } else {
                    ActiveSkill skill = new AdminShieldSkill(plugin);
                    // The timed path passes the unclamped delta cast to int, as strings in the
                    // order period, duration, delta that AdminShieldSkill.use parses. A delta of
                    // 100.7 is sent as "100".
                    skill.use(hero, new String[] { "" + period, "" + duration, "" + (int) delta });
                }

                // Names are joined with two spaces between them into the single summary sent to
                // the sender.
                if (i > 0) {
                    sb.append("  ");
                }
                sb.append(player.getDisplayName());
            }

            sender.sendMessage(ChatColor.GRAY + "You have restored " + ChatColor.WHITE + sb.toString() + ChatColor.GRAY + "'s shield.");

        } else {
            // Without arguments, a console sender gets an error. Any other sender is cast to
            // Player and restored to full shield.
            if (sender instanceof ConsoleCommandSender) {
                sender.sendMessage(ChatColor.RED + "You must specify a player to restore shield to.");
            } else {
                Player player = (Player) sender;
                Hero hero = plugin.getCharacterManager().getHero(player);
                hero.setShield(hero.getMaxShield());
                player.sendMessage(ChatColor.GRAY + "Your shield has been fully restored!");
            }
        }
        return true;
    }

    /**
     * Internal skill whose only job is to attach the periodic shield effect; the command creates a
     * fresh one for each timed restore.
     */
    class AdminShieldSkill extends ActiveSkill {

        public AdminShieldSkill(Heroes plugin) {
            super(plugin, "AdminShield");
        }

        @Override
        public SkillResult use(Hero hero, String[] args) {
            long period = 0;
            try {
                period = Long.parseLong(args[0]);
            } catch (NumberFormatException e) {
            }

            long duration = 0;
            try {
                duration = Long.parseLong(args[1]);
            } catch (NumberFormatException e) {
            }

            int delta = 0;
            try {
                delta = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
            }

            hero.addEffect(new PeriodicShieldEffect(this, "AdminShield", hero.getPlayer(), period, duration, delta));
            return SkillResult.NORMAL;
        }

        @Override
        public String getDescription(Hero hero) {
            return "";
        }

    }

}
