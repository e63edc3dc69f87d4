/*
 * Prints the party help menu: a translated title, then one 'usage - description' line for each
 * party sub-command. Each sub-command is fetched from the plugin's command handler by its
 * registered name.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.command.Command;
import com.caltevik.heroes.command.CommandHandler;
import com.caltevik.heroes.util.translation.Translate;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class PartyHelpCommand extends BasicCommand {

    private final Heroes plugin;

    public PartyHelpCommand(Heroes plugin) {
        super("Party Help");
        this.plugin = plugin;
        this.setDescription("Displays the party help menu.");
        this.setUsage("/party help");
        this.setArgumentRange(0, 0);
        this.setIdentifiers("party help");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {

        CommandHandler commandHandler = plugin.getCommandHandler();
        // Lookups use the names passed to each command's super constructor, as 'Party Help' is
        // here, and list order is print order. A renamed command has to be renamed here too.
        List<Command> commands = new ArrayList<>();
        commands.add(commandHandler.getCommand("Party Help"));
        commands.add(commandHandler.getCommand("Party Invite"));
        commands.add(commandHandler.getCommand("Party Accept"));
        commands.add(commandHandler.getCommand("Party Chat"));
        commands.add(commandHandler.getCommand("Party Kick"));
        commands.add(commandHandler.getCommand("Party Lead"));
        commands.add(commandHandler.getCommand("Party Leave"));
        commands.add(commandHandler.getCommand("Party Mode"));
        commands.add(commandHandler.getCommand("Party Who"));

        Translate.message(sender, "commands.title", Translate.get("commands.party.help-title"));
        for (Command command : commands) {
            // Each line shows the usage in dark aqua and the description in gray, split by a white
            // dash.
            sender.sendMessage(ChatColor.DARK_AQUA + command.getUsage() + ChatColor.WHITE + " - " + ChatColor.GRAY + command.getDescription());
        }

        return true;
    }
}
