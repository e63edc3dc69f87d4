package com.caltevik.heroes.command;

import java.util.List;
import java.util.function.BiFunction;

import org.bukkit.command.CommandSender;

/**
 * A command of the plugin. It is reached through its identifiers: the Bukkit command label
 * followed by words, such as "hero info".
 */
public interface Command {

    String getName();

    String getDescription();

    String getUsage();

    /**
     * @return the permission needed to run the command, or null when none is needed.
     */
    String getPermission();

    /**
     * Words are separated by single spaces; tab completion splits on " ".
     */
    String[] getIdentifiers();

    /**
     * Both bounds are inclusive. CommandHandler checks them only for commands that are not
     * interactive.
     */
    int getMinArguments();

    int getMaxArguments();

    /**
     * @return the suggestions for the Bukkit arguments typed after the label, or null when the
     *         command has none.
     */
    BiFunction<CommandSender, String[], List<String>> getTabCompletions();

    /**
     * @param input the label and words typed, lower-cased and joined by spaces.
     */
    boolean isIdentifier(CommandSender executor, String input);

    /**
     * True makes CommandHandler skip its argument range check and leave it to the command.
     */
    boolean isInteractive();

    /**
     * Drops the pending steps of an interactive command for the executor.
     */
    void cancelInteraction(CommandSender executor);

    /**
     * @param identifier the identifier the command was reached by.
     * @param args       the words typed after the identifier.
     * @return whether the command did what was asked.
     */
    boolean execute(CommandSender executor, String identifier, String[] args);
}
