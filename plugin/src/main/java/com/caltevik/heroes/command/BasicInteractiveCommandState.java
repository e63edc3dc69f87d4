package com.caltevik.heroes.command;

import org.bukkit.command.CommandSender;

/**
 * One step of an interactive command, reached by its own identifiers.
 */
public abstract class BasicInteractiveCommandState {

    private final String[] identifiers;
    /**
     * Both bounds default to 0, so a state takes no words after its identifier until
     * setArgumentRange is called.
     */
    private int minArguments = 0;
    private int maxArguments = 0;

    public BasicInteractiveCommandState(String... identifiers) {
        this.identifiers = identifiers;
    }

    /**
     * The whole input is compared, ignoring case, so identifiers are full phrases such as
     * "attribute add".
     */
    public boolean isIdentifier(String input) {
        for (String identifier : identifiers) {
            if (identifier.equalsIgnoreCase(input)) {
                return true;
            }
        }
        return false;
    }

    public int getMinArguments() {
        return minArguments;
    }

    public int getMaxArguments() {
        return maxArguments;
    }

    public void setArgumentRange(int min, int max) {
        this.minArguments = min;
        this.maxArguments = max;
    }

    /**
     * @return true to move the executor on to the next state, false to stay in this one.
     */
    public abstract boolean execute(CommandSender executor, String identifier, String[] args);
}
