/*
 * Picks a version-specific compatibility layer at class load and exposes it through static
 * methods. The static initializer takes the last dot-separated segment of the server class's
 * package name and loads the classes "Compat_" and "Title_" with that suffix from the compat
 * package. It instantiates the first and writes the second into a private static field of
 * TitleBuilder through reflection. Every public method then forwards its arguments unchanged to
 * the shared compat instance, so behaviour differs per server version.
 */
package to.hc.common.bukkit.util;

import java.lang.reflect.Field;
import java.util.logging.Level;

import net.md_5.bungee.api.chat.BaseComponent;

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
    /**
     * The body is empty on purpose: calling it forces the static initializer to run, so a missing
     * layer fails at a known point rather than on first message.
     */
    public static void init(){

    }
    /**
     * Assigned once by the static initializer and read by every forwarding method below.
     */
    private static CompatBase compat;
    static {
        String v = Bukkit.getServer().getClass().getPackage().getName();
        // For example, a package "org.example.v1" yields the suffix "v1".
        v = v.substring(v.lastIndexOf('.') + 1);
        try {
            Class<?> clazz = Class.forName("to.hc.common.bukkit.compat.Compat_" + v);
            if (CompatBase.class.isAssignableFrom(clazz)) {
                compat = (CompatBase)clazz.newInstance();
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            Bukkit.getPluginManager().getPlugin("Heroes").getLogger().log(Level.SEVERE,"Unable to load Compat layer for " + v,e);
            // Throwing from a static initializer surfaces as ExceptionInInitializerError, and
            // later uses of this class then fail with NoClassDefFoundError.
            throw new UnsupportedOperationException("Unable to load Compat layer for " + v);
        }
        try{
            Class<?> clazz = Class.forName("to.hc.common.bukkit.compat.Title_" + v);
            if (Title.class.isAssignableFrom(clazz)) {
                Field titleClass = TitleBuilder.class.getDeclaredField("titleClass");
                titleClass.setAccessible(true);
                // The null target works because titleClass is static; a non-static field would
                // make set throw NullPointerException.
                titleClass.set(null, clazz);
            }
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
            Bukkit.getPluginManager().getPlugin("Heroes").getLogger().log(Level.SEVERE,"Unable to load Compat layer for " + v,e);
            throw new UnsupportedOperationException("Unable to load Title layer for " + v);
        }


    }


    /**
     * These overloads and the ones below only delegate; fallBack and the result come from the
     * loaded layer.
     */
    public static ChatSendResult sendMessage(CommandSender viewer ,BaseComponent component) {
        return compat.sendMessage(viewer,component);
    }

    public static ChatSendResult sendMessage(CommandSender viewer ,BaseComponent component,String fallBack) {
        return compat.sendMessage(viewer,component,fallBack);
    }


    public static ChatSendResult sendMessage(CommandSender viewer, BaseComponent[] component) {
        return compat.sendMessage(viewer,component);
    }

    public static ChatSendResult sendMessage(CommandSender viewer, BaseComponent[] component, String fallBack) {
        return compat.sendMessage(viewer,component,fallBack);
    }
    public static ChatSendResult sendMessageAsMinecraft(CommandSender viewer  , BaseComponent[] component){
        return compat.sendMessageAsMinecraft(viewer,component);
    }

    public static void sendActionBar(Player viewer, String raw) {
        compat.sendActionBar(viewer,raw);
    }

    public static void setAttributeValue(LivingEntity entity, CraftAttribute cAttribute, double value) {
        compat.setAttributeValue(entity , cAttribute, value);
    }
    public static double getAttributeValue(LivingEntity entity, CraftAttribute cAttribute) {
        return compat.getAttributeValue(entity, cAttribute);
    }

    /**
     * The type of nmsColor is not checked here; the compat layer must accept it.
     */
    public static <T> ChatColor getMinecraftColorAsBukkit (T nmsColor){
        return compat.getMinecraftColorAsBukkit(nmsColor);
    }
    public static ChatColor getItemStackRarityColor(ItemStack item) {
        return compat.getItemStackRarityColor(item);
    }
    public static String getItemStackCompoundTagAsString(ItemStack item) {
        return compat.getItemStackCompoundTagAsString(item);
    }
    /**
     * The limit comes from the loaded layer, so it can differ between server versions.
     */
    public static int getMaxScoreboardEntryNameLength(){
        return compat.getMaxScoreboardEntryNameLength();
    }



}
