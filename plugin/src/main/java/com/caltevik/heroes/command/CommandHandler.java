package com.caltevik.heroes.command;

import com.caltevik.heroes.util.translation.Translate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BiFunction;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Runs the plugin's commands for the Bukkit commands it is the executor of. The label and the
 * arguments are joined into words; the command with the longest matching identifier runs with the
 * words that follow it.
 */
public class CommandHandler implements CommandExecutor, TabCompleter {

    /**
     * In the order the commands were added; the first whose identifier matches runs.
     */
    private final List<Command> commands = new ArrayList<>();

    /**
     * A command equal to one already added is ignored, so each appears at most once.
     */
    public void addCommand(Command command) {
        if (!commands.contains(command)) {
            commands.add(command);
        }
    }

    public void removeCommand(Command command) {
        commands.remove(command);
    }

    /**
     * @return the first command with that name, ignoring case, or null.
     */
    public Command getCommand(String name) {
        for (Command command : commands) {
            if (command.getName().equalsIgnoreCase(name)) {
                return command;
            }
        }
        return null;
    }

    public Collection<Command> getCommands() {
        return Collections.unmodifiableList(commands);
    }

    /**
     * @return true when no permission is needed or the sender has it.
     */
    public static boolean hasPermission(CommandSender sender, String permission) {
        // A null or empty permission means anyone may run the command.
        return permission == null || permission.isEmpty() || sender.hasPermission(permission);
    }

    @Override
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command bukkitCommand, String label, String[] args) {
        // For "/hero admin race Bob Human" the words are hero, admin, race, Bob, Human. Runs of 5
        // words down to 1 are tried, so "hero admin race" matches at 3 and leaves Bob and Human as
        // arguments.
        final String[] words = new String[args.length + 1];
        words[0] = label;
        System.arraycopy(args, 0, words, 1, args.length);

        for (int length = words.length; length > 0; length--) {
            // Only the identifier is lower-cased; the arguments keep the case they were typed in.
            final String identifier = String.join(" ", Arrays.copyOfRange(words, 0, length)).toLowerCase();
            final Command command = findCommand(sender, identifier);
            if (command == null) {
                continue;
            }

            final String[] commandArgs = Arrays.copyOfRange(words, length, words.length);
            if (!hasPermission(sender, command.getPermission())) {
                Translate.message(sender, "errors.no-permission");
            } else if (commandArgs.length == 1 && commandArgs[0].equals("?")) {
                Translate.message(sender, "commands.help", command.getName());
                Translate.message(sender, "commands.description", command.getDescription());
                Translate.message(sender, "commands.usage", command.getUsage());
            } else if (!command.isInteractive()
                    && (commandArgs.length < command.getMinArguments() || commandArgs.length > command.getMaxArguments())) {
                // Interactive commands check the argument range of each state themselves.
                Translate.message(sender, "commands.usage", command.getUsage());
            } else {
                // The result of execute is not used here; the command's own messages are all the
                // sender sees.
                command.execute(sender, identifier, commandArgs);
            }
            // Once a command matched, true is returned even after an error message, so Bukkit does
            // not add its own usage text.
            return true;
        }

        Translate.message(sender, "commands.unknown");
        return true;
    }

    /**
     * Offers the next word of the identifiers that start with the words typed, and the suggestions
     * of the command whose identifier was typed in full. When that command has no suggestions (or
     * answers null) and no identifier goes on, Bukkit's default, the names of online players, is
     * used.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, org.bukkit.command.Command bukkitCommand, String label, String[] args) {
        if (args.length == 0) {
            return null;
        }
        final List<String> typed = new ArrayList<>();
        typed.add(label);
        // The label and every complete word; the last argument is the word being typed.
        typed.addAll(Arrays.asList(args).subList(0, args.length - 1));
        final String partial = args[args.length - 1].toLowerCase();

        // Sorted, and an option offered by several commands appears once.
        final TreeSet<String> suggestions = new TreeSet<>();
        for (Command command : commands) {
            if (!hasPermission(sender, command.getPermission())) {
                continue;
            }
            for (String identifier : command.getIdentifiers()) {
                final String[] identifierWords = identifier.split(" ");
                // With "hero admin" typed and "r" partial, the identifier "hero admin race" offers
                // "race".
                if (identifierWords.length > typed.size() && startsWith(identifierWords, typed)
                        && identifierWords[typed.size()].toLowerCase().startsWith(partial)) {
                    suggestions.add(identifierWords[typed.size()]);
                }
            }
        }

        // The longest typed run that names a command is asked for completions. For "/hero admin
        // race Bo" the command gets args admin, race, Bo, three of them, which AdminRaceCommand
        // treats as the player slot.
        for (int length = typed.size(); length > 0; length--) {
            final Command command = findCommand(sender, String.join(" ", typed.subList(0, length)).toLowerCase());
            if (command == null) {
                continue;
            }
            final BiFunction<CommandSender, String[], List<String>> completions = command.getTabCompletions();
            final List<String> options = completions == null || !hasPermission(sender, command.getPermission())
                    ? null : completions.apply(sender, args);
            if (options == null) {
                // Returning null lets Bukkit fall back to online player names.
                return suggestions.isEmpty() ? null : new ArrayList<>(suggestions);
            }
            for (String option : options) {
                if (option.toLowerCase().startsWith(partial)) {
                    suggestions.add(option);
                }
            }
            // Only the command with the longest matching identifier is asked.
            break;
        }
        return new ArrayList<>(suggestions);
    }

    /**
     * The first command in add order whose identifier matches wins.
     */
    private Command findCommand(CommandSender sender, String identifier) {
        for (Command command : commands) {
            if (command.isIdentifier(sender, identifier)) {
                return command;
            }
        }
        return null;
    }

    /**
     * Callers check that identifierWords is longer than typed before calling, so every index here
     * exists.
     */
    private static boolean startsWith(String[] identifierWords, List<String> typed) {
        for (int i = 0; i < typed.size(); i++) {
            if (!identifierWords[i].equalsIgnoreCase(typed.get(i))) {
                return false;
            }
        }
        return true;
    }
}
