package com.caltevik.heroes.util;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Sends plain (untranslated) messages in the gray-with-white-highlights style of the hero's
 * experience and level notices.
 */
public class Messaging {

    /**
     * Sends the message in gray with $1, $2 ... replaced by the parameters in white, so
     * send(player, "You gained a level! (Lvl $1 $2)", "5", "Mage") shows the level and class name
     * highlighted.
     */
    public static void send(CommandSender receiver, String message, String... params) {
        // Each parameter switches back to gray after itself, so the text that follows keeps the
        // base colour.
        receiver.sendMessage(ChatColor.GRAY + parameterize(message, params));
    }

    /**
     * Placeholders are replaced from the highest index down, so "$1" never eats the start of
     * "$10".
     */
    private static String parameterize(String message, String... params) {
        for (int i = params.length - 1; i >= 0; i--) {
            // replace swaps every occurrence. A parameter whose own text holds a lower placeholder
            // such as "$1" is replaced again later.
            message = message.replace("$" + (i + 1), ChatColor.WHITE + params[i] + ChatColor.GRAY);
        }
        return message;
    }
}
