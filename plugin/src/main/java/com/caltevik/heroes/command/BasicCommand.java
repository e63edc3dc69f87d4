/*
 * Keeps a command's name, texts, identifiers, argument bounds, permission and tab completion in
 * fields that subclasses fill through the setters, and answers the Command interface from them. By
 * default the command is not interactive and has no pending steps to cancel; interactive
 * subclasses override both.
 */
package com.caltevik.heroes.command;

import java.util.List;
import java.util.function.BiFunction;

import org.bukkit.command.CommandSender;

/**
 * A command whose name, texts, identifiers, argument range and permission are set by its
 * subclass.
 */
public abstract class BasicCommand implements Command {

    private final String name;
    private String description = "";
    private String usage = "";
    /**
     * Null until setPermission is called, as there is no default.
     */
    private String permission;
    /**
     * Empty by default, so isIdentifier matches no input until setIdentifiers is called.
     */
    private String[] identifiers = new String[0];
    /**
     * Both bounds stay 0 until setArgumentRange; they are only stored here.
     */
    private int minArguments = 0;
    private int maxArguments = 0;
    /**
     * Null until setTabCompletions is called.
     */
    private BiFunction<CommandSender, String[], List<String>> tabCompletions;

    public BasicCommand(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    @Override
    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    @Override
    public String[] getIdentifiers() {
        return identifiers;
    }

    public void setIdentifiers(String... identifiers) {
        this.identifiers = identifiers;
    }

    @Override
    public int getMinArguments() {
        return minArguments;
    }

    @Override
    public int getMaxArguments() {
        return maxArguments;
    }

    public void setArgumentRange(int min, int max) {
        this.minArguments = min;
        this.maxArguments = max;
    }

    @Override
    public BiFunction<CommandSender, String[], List<String>> getTabCompletions() {
        return tabCompletions;
    }

    public void setTabCompletions(BiFunction<CommandSender, String[], List<String>> tabCompletions) {
        this.tabCompletions = tabCompletions;
    }

    /**
     * Compares ignoring case, so the identifier "skill" matches "SKILL"; a null input matches
     * nothing, since equalsIgnoreCase returns false for null.
     */
    @Override
    public boolean isIdentifier(CommandSender executor, String input) {
        for (String identifier : identifiers) {
            if (identifier.equalsIgnoreCase(input)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    /**
     * Does nothing, because a non-interactive command keeps no state per executor.
     */
    @Override
    public void cancelInteraction(CommandSender executor) {
    }
}
