/*
 * Lets a player choose which components their sidebar scoreboard shows. execute reads the single
 * argument, fetches the hero's ManagedScoreboard, and then either empties it, fills it with every
 * HeroUIComponent.Scoreboard component, or toggles the components named in a comma-separated list.
 * Except in the none case and on a cooldown name, it then reports the active components and calls
 * start on the scoreboard.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.ui.HeroUIComponent;
import com.caltevik.heroes.ui.scoreboard.HeroInfoComponent;
import com.caltevik.heroes.ui.scoreboard.PartyComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import to.hc.common.bukkit.ui.ManagedScoreboard;

import static org.bukkit.ChatColor.*;

public class SidebarCommand extends BasicCommand {

    private final Heroes plugin;

    public SidebarCommand(Heroes plugin) {
        super("Sidebar");
        this.plugin = plugin;
        setArgumentRange(1, 1);
        setUsage(DARK_GRAY + "/hero sidebar " + DARK_GRAY + "<" + GRAY + "none" + DARK_GRAY + " | " + GRAY + "all" + DARK_GRAY + " | " + GRAY + "info" + DARK_GRAY + " | " + GRAY
                         + "party" + DARK_GRAY + ">");
        setDescription("Configure the sidebar");
        setIdentifiers("hero sidebar");
    }

    @Override
    public boolean execute(CommandSender executor, String identifier, String[] args) {
        if (!(executor instanceof Player)) {
            return false;
        }

        // Lowercased once here, so the inner switch's second toLowerCase changes nothing.
        String arg = args[0].toLowerCase();
        ManagedScoreboard scoreboard = plugin.getCharacterManager().getHero((Player) executor).getScoreboard();

        // A hero without a scoreboard gets an error message, yet the command still reports itself
        // as handled.
        if (scoreboard == null) {
            executor.sendMessage(RED + "Something went wrong and your missing a scoreboard!");
            return true;
        }

        switch (arg) {
        // Returns early, so start is not called and no summary is sent.
        case "none":
            scoreboard.clearComponents();
            scoreboard.clear();

            executor.sendMessage(GRAY + "Sidebar disabled.");
            return true;
        case "all":
            // Starts from an empty board, then adds every component defined in
            // HeroUIComponent.Scoreboard.
            scoreboard.clearComponents();
            scoreboard.clear();

            for (HeroUIComponent.Scoreboard component : HeroUIComponent.Scoreboard.values()) {
                scoreboard.addComponent(component.component());
            }
            break;

        default:
            // For example, "info,party" toggles both components in turn. A name that matches no
            // case is skipped without a message.
            String[] values = arg.split(",");

            for (String value : values) {
                switch (value.toLowerCase()) {
                case "info":
                case "heroinfo":
                    scoreboard.toggleComponent(HeroInfoComponent.SELF);
                    break;

                case "cooldown":
                case "cooldowns":
                    // Returns at once, so toggles from values earlier in the list stay applied,
                    // but the summary and start are skipped.
                    executor.sendMessage(YELLOW + "Cooldowns are no longer a sidebar component.");
                    return true;

                case "party":
                    scoreboard.toggleComponent(PartyComponent.SELF);
                    break;

                }
            }
            break;
        }

        // Reached only from the all and list cases, so the summary shows the components now on the
        // scoreboard before start runs.
        executor.sendMessage(GRAY + "Changes applied!" + GREEN + " Active components" + WHITE + ": " + HeroUIComponent.Scoreboard.toString(scoreboard));
        scoreboard.start();
        return true;
    }
}
