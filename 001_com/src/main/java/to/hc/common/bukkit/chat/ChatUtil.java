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

    /**
     * Produces a full colored chat line dashed to the specified length desired.
     * @param message
     * @param dash
     * @param color
     * @return
     */
    public static String dashedChatMessage(String message, String dash, ChatColor color) {
        // Normalize message to a length with spaces to either side.
        message = " " + message + " ";
        // Repeat the dash length N times, wherein N is taken from the string the normalized length
        // which is two subtracted from the stripped colored message we need to displayed.
        String dashes = Strings
                .repeat(dash, (55 - ChatColor.stripColor(message).length() - 2) / (dash.length() * 2));

        // Produce the colored line.
        return color + dashes + ChatColor.RESET + message + ChatColor.RESET + color + dashes;
    }

    /**
     * Converts a bukkit ChatColor to a BungeeCord ChatColor
     * @param color
     * @return
     */
    public static net.md_5.bungee.api.ChatColor toBungee(ChatColor color) {
        // Relies on both enums sharing constant names; a name missing on the BungeeCord side
        // throws IllegalArgumentException.
        return net.md_5.bungee.api.ChatColor.valueOf(color.name());
    }

    /**
     * Adds a clicking callback to a component builder.
     *
     * @param component - the component builder to modify.
     * @param callback - proceed when clicked.
     * @return - the builder.
     */
    public static ComponentBuilder clickCallback(ComponentBuilder component, Callback callback) {
        // The callback keeps the same id for ten minutes, so reusing one callback in several
        // messages makes all of them share that id.
        UUID uniqueId = CallbackRegistry.get().create(callback);
        return component.event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, Callback.COMMAND + uniqueId));
    }
}
