/*
 * Static chat helpers. One centres a message between runs of a dash string sized toward a
 * 55-character line. One maps a Bukkit colour to the BungeeCord colour of the same enum name. One
 * attaches a click that runs "/callback <id>", where the id comes from registering a Callback with
 * CallbackRegistry.
 */
package to.hc.common.bukkit.chat;

import static net.md_5.bungee.api.chat.ClickEvent.Action.RUN_COMMAND;
import static org.bukkit.ChatColor.RESET;
import static org.bukkit.ChatColor.stripColor;

import com.google.common.base.Strings;

import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;

import org.bukkit.ChatColor;

import to.hc.common.bukkit.callback.Callback;
import to.hc.common.bukkit.callback.CallbackRegistry;

public class ChatUtil {
    public static final String LEFT_ARROW = "«";
    public static final String RIGHT_ARROW = "»";

    public static String dashedChatMessage(String message, String dash, ChatColor color) {
        message = ' ' + message + ' ';
        // Colour codes are stripped before measuring, so only visible characters count. Example:
        // "Hi" becomes " Hi " (4 chars), and with dash "-" that gives (55-4-2)/2 = 24 dashes per
        // side. Math.max keeps the count at zero for long messages.
        String dashes = Strings.repeat(dash, Math.max(0, (55 - stripColor(message).length() - 2) / (dash.length() * 2)));
        return color + dashes + RESET + message + RESET + color + dashes;
    }

    @Deprecated
    public static net.md_5.bungee.api.ChatColor toBungee(ChatColor chatColor) {
        // The lookup is by constant name through Enum.valueOf, so a name with no Bungee
        // counterpart throws IllegalArgumentException.
        return net.md_5.bungee.api.ChatColor.valueOf(chatColor.name());
    }

    public static ComponentBuilder clickCallback(ComponentBuilder builder, Callback callback) {
        UUID uniqueId = CallbackRegistry.get().create(callback);
        return builder.event(new ClickEvent(RUN_COMMAND, "/callback " + uniqueId));
    }

}
