package to.hc.common.bukkit.callback;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles the callback command.  Will invoke the callback if it still exists, else tell the
 * subject that it wasn't valid.
 */
public final class CallbackCommand implements CommandExecutor {

    private static final String INVALID_CALLBACK =
            ChatColor.RED + "The callback you provided was not valid. " +
                    "Keep in mind that callbacks will expire after 10 minutes, so " +
                    "you might want to consider clicking faster next time!";

    @Override
    public boolean onCommand(CommandSender source, Command command, String alias, String[] args) {
        // Only the first argument is read; extra arguments are ignored.
        if (args.length > 0) {
            try {
                UUID uniqueId = UUID.fromString(args[0]);
                // Parsing happens before lookup so a malformed id throws IllegalArgumentException
                // and is reported with the same message as an expired or used one.
                Optional<Callback> callback = CallbackRegistry.get().get(uniqueId);

                if (callback.isPresent()) {
                    // Accept the callback.
                    callback.get().accept(source);
                } else {
                    source.sendMessage(INVALID_CALLBACK);
                }
            } catch (IllegalArgumentException e) {
                // Given string wasn't a UUID in its naming.
                source.sendMessage(INVALID_CALLBACK);
            }
            // Returning true after any argument suppresses the usage text; only an empty argument
            // list returns false so Bukkit shows the usage.
            return true;
        }
        return false;
    }

}
