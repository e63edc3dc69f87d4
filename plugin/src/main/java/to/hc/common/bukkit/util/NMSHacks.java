/*
 * Static facade that picks a version-specific compatibility implementation when the class first
 * initializes, and forwards its methods to that implementation. The server implementation's
 * package name selects the Compat_ and Title_ classes by suffix. The Compat_ class is instantiated
 * into compat, and the Title_ class is written into a private static field of TitleBuilder. If
 * either class fails to load, initialization logs the cause and throws, so the class fails to
 * initialize.
 */
package to.hc.common.bukkit.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import to.hc.common.bukkit.CraftAttribute;
import to.hc.common.bukkit.chat.ChatSendResult;
import to.hc.common.bukkit.chat.Title;
import to.hc.common.bukkit.chat.TitleBuilder;
import to.hc.common.bukkit.compat.CompatBase;

public final class NMSHacks {
    private static CompatBase compat;

    static {
        String version = Bukkit.getServer().getClass().getPackage().getName();
        // Keeps only the segment after the last dot of the package name.
        version = version.substring(version.lastIndexOf('.') + 1);

        // Captures the number after "v1_"; without a match minor stays 0, so the raw segment is
        // used as the suffix.
        Pattern MINOR_MATCH_PATTERN = Pattern.compile("v1_([0-9]+)");
        Matcher matcher = MINOR_MATCH_PATTERN.matcher(version);
        int minor = 0;
        if (matcher.find()) {
            minor = Integer.parseInt(matcher.group(1));
        }

        // A minor of 17 or more shares one implementation with the vLATEST suffix; lower minors
        // need a class named after the exact segment.
        String interfaceVersion = (minor >= 17) ? "vLATEST" : version;

        try {
            Class<?> clazz = Class.forName("to.hc.common.bukkit.compat.Compat_" + interfaceVersion);

            if (CompatBase.class.isAssignableFrom(clazz)) {
                // getDeclaredConstructor needs an accessible no-argument constructor; failures to
                // find or invoke it are caught below.
                compat = (CompatBase) clazz.getDeclaredConstructor().newInstance();
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            // Major and minor are parsed again only to shape the error message. The first part
            // without its leading char gives major and the second part gives minor, and parts that
            // fail to parse keep the defaults 1 and 0.
            String[] versionParts = version.split("_");
            int major = 1;
            try {
                major = Integer.parseInt(versionParts[0].substring(1));
            } catch (NumberFormatException e1) {
            }
            minor = 0;
            if (versionParts.length > 1) {
                try {
                    minor = Integer.parseInt(versionParts[1]);
                } catch (NumberFormatException e1) {
                }
            }
            String errorMessage = "Unable to load Compat layer for " + version;
            if (major == 1 && minor < 13) {
                errorMessage += ". Please use Heroes version 1.8.X for MC 1.12 or lower versions.";
            }
            Bukkit.getPluginManager().getPlugin("Heroes").getLogger().log(Level.SEVERE, errorMessage, e);
            // Thrown from a static initializer, this reaches the caller as an
            // ExceptionInInitializerError, and later uses of the class fail with
            // NoClassDefFoundError.
            throw new UnsupportedOperationException(errorMessage);
        }

        try {
            Class<?> clazz = Class.forName("to.hc.common.bukkit.compat.Title_" + interfaceVersion);
            if (Title.class.isAssignableFrom(clazz)) {
                // titleClass is static, so the reflective set passes null as the target object.
                Field field = TitleBuilder.class.getDeclaredField("titleClass");
                field.setAccessible(true);
                field.set(null, clazz);
            }
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
            Bukkit.getPluginManager().getPlugin("Heroes").getLogger().log(Level.SEVERE, "Unable to load Compat layer for " + version, e);
            throw new UnsupportedOperationException("Unable to load Title layer for " + version);
        }
    }

    /**
     * Empty on purpose: calling it forces the static initializer to run, so a missing
     * compatibility layer surfaces at this call rather than at first use.
     */
    public static void init() {
    }

    public static ChatSendResult sendMessage(CommandSender viewer, BaseComponent component) {
        return compat.sendMessage(viewer, component);
    }

    public static ChatSendResult sendMessage(CommandSender viewer, BaseComponent component, String fallback) {
        return compat.sendMessage(viewer, component, fallback);
    }

    public static ChatSendResult sendMessage(CommandSender viewer, BaseComponent[] components) {
        return compat.sendMessage(viewer, components);
    }

    public static ChatSendResult sendMessage(CommandSender viewer, BaseComponent[] components, String fallback) {
        return compat.sendMessage(viewer, components, fallback);
    }

    public static ChatSendResult sendMessageAsMinecraft(CommandSender viewer, BaseComponent[] components) {
        return compat.sendMessageAsMinecraft(viewer, components);
    }

    public static void sendActionBar(Player viewer, String string) {
        compat.sendActionBar(viewer, string);
    }

    public static void setAttributeValue(LivingEntity entity, CraftAttribute attribute, double value) {
        compat.setAttributeValue(entity, attribute, value);
    }

    public static ChatColor getItemStackRarityColor(ItemStack stack) {
        return compat.getItemStackRarityColor(stack);
    }

    @Deprecated
    public static String getItemStackCompoundTagAsString(ItemStack stack) {
        return compat.getItemStackCompoundTagAsString(stack);
    }

    public static HoverEvent getHoverEventWithItemStack(ItemStack stack) {
        return compat.getHoverEventFromItemStack(stack);
    }

    /**
     * ManagedScoreboard.split uses this limit to decide whether a line fits in a single entry.
     */
    public static int getMaxScoreboardEntryNameLength() {
        return compat.getMaxScoreboardEntryNameLength();
    }
}
