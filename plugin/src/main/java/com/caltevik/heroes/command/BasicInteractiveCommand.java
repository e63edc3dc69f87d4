package com.caltevik.heroes.command;

import com.caltevik.heroes.util.translation.Translate;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;

/**
 * A command that runs its states in turn for each executor, such as a choice followed by
 * "confirm". The command's identifiers and those of the first state start it over; the cancel
 * identifier drops the pending steps.
 */
public abstract class BasicInteractiveCommand extends BasicCommand {

    /**
     * States start empty and execute reads states[0], so setStates must give at least one state
     * before any input other than the cancel identifier arrives.
     */
    private BasicInteractiveCommandState[] states = new BasicInteractiveCommandState[0];
    /**
     * The index of the state each executor, by name, is waiting in.
     */
    private final Map<String, Integer> userStates = new HashMap<>();

    public BasicInteractiveCommand(String name) {
        super(name);
    }

    public void setStates(BasicInteractiveCommandState... states) {
        this.states = states;
    }

    public abstract String getCancelIdentifier();

    /**
     * Called when the pending steps of the executor are dropped, to clear what the states kept.
     */
    public abstract void onCommandCancelled(CommandSender executor);

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public boolean isIdentifier(CommandSender executor, String input) {
        if (super.isIdentifier(executor, input) || getCancelIdentifier().equalsIgnoreCase(input)) {
            return true;
        }
        for (BasicInteractiveCommandState state : states) {
            if (state.isIdentifier(input)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void cancelInteraction(CommandSender executor) {
        // remove gives null when nothing is pending, so onCommandCancelled runs only for executors
        // that were waiting in some state.
        if (userStates.remove(executor.getName()) != null) {
            onCommandCancelled(executor);
        }
    }

    @Override
    public boolean execute(CommandSender executor, String identifier, String[] args) {
        final String key = executor.getName();
        if (getCancelIdentifier().equalsIgnoreCase(identifier)) {
            cancelInteraction(executor);
            Translate.message(executor, "commands.exit");
            return true;
        }

        final Integer current = userStates.get(key);
        final int index;
        // The restart check comes before the pending state, so the command's own identifiers or
        // the first state's always begin again at index 0, even mid-interaction.
        if (super.isIdentifier(executor, identifier) || states[0].isIdentifier(identifier)) {
            index = 0;
        } else if (current != null && states[current].isIdentifier(identifier)) {
            index = current;
        } else {
            sendInvalidInput(executor, current != null);
            return false;
        }

        final BasicInteractiveCommandState state = states[index];
        if (args.length < state.getMinArguments() || args.length > state.getMaxArguments()) {
            // The hint about the cancel identifier is shown only past the first state, where
            // something is pending.
            sendInvalidInput(executor, index > 0);
            return false;
        }

        // Stored before the state runs so that a state calling cancelInteraction is seen by the
        // check below.
        userStates.put(key, index);
        final boolean advance = state.execute(executor, identifier, args);
        if (!userStates.containsKey(key)) {
            // The state cancelled the interaction itself.
            return advance;
        }
        // Past the first state, a failure leaves the executor waiting in that same state.
        // Advancing out of the last state drops the entry, so the next input must start over.
        if (advance) {
            if (index + 1 < states.length) {
                userStates.put(key, index + 1);
            } else {
                userStates.remove(key);
            }
        } else if (index == 0) {
            // A failed start leaves an earlier pending choice as it was.
            if (current != null) {
                userStates.put(key, current);
            } else {
                userStates.remove(key);
            }
        }
        return advance;
    }

    private void sendInvalidInput(CommandSender executor, boolean pending) {
        if (pending) {
            Translate.message(executor, "commands.invalid-input", getCancelIdentifier());
        } else {
            Translate.message(executor, "commands.usage", getUsage());
        }
    }
}
