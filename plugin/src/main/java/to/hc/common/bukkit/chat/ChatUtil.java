/*
 * Chat formatting helpers: dash-padded banner lines, Bukkit-to-BungeeCord color conversion, and
 * clickable components that run a registered callback.
 */
package to.hc.common.bukkit.chat;

import com.google.common.base.Strings;

import java.util.UUID;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;

import org.bukkit.ChatColor;

import to.hc.common.bukkit.callback.Callback;
import to.hc.common.bukkit.callback.CallbackRegistry;

public class ChatUtil {

    public static final String LEFT_ARROW = "\u00AB";
    public static final String RIGHT_ARROW = "\u00BB";

    public static String dashedChatMessage(String message, String dash, ChatColor color) {
        // The added spaces count toward the width; "Hi" becomes " Hi " of length 4, giving (55 - 4
        // - 2) / 2 = 24 dashes per side for a one-character dash.
        message = " " + message + " ";

        // pads both sides with dashes up to a chat line width of 55; long messages get no dashes
        String dashes = Strings.repeat(dash, Math.max(0, (55 - ChatColor.stripColor(message).length() - 2) / (dash.length() * 2)));

        return color + dashes + ChatColor.RESET + message + ChatColor.RESET + color + dashes;
    }

    public static net.md_5.bungee.api.ChatColor toBungee(ChatColor chatColor) {
        // Matches by constant name and throws IllegalArgumentException if BungeeCord has no
        // constant of that name.
        return net.md_5.bungee.api.ChatColor.valueOf(chatColor.name());
    }

    public static ComponentBuilder clickCallback(ComponentBuilder builder, Callback callback) {
        UUID uniqueId = CallbackRegistry.get().create(callback);
        // The UUID resolves through the registry only for ten minutes after creation.
        return builder.event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/callback " + uniqueId.toString()));
    }
}
