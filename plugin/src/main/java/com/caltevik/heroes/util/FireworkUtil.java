/*
 * Marks fireworks and reads the marks back later. A firework item from a dispenser is tagged by
 * setting its display name to a fixed marker string, and the launched entity is recognised by an
 * exact match on its meta display name. A firework shot from a crossbow carries the shooter's name
 * as entity metadata under a plugin-specific key. The two private helpers either put a section
 * sign before every character or remove all section signs.
 */
package com.caltevik.heroes.util;

import com.caltevik.heroes.Heroes;

import javax.annotation.Nullable;

import org.bukkit.Material;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;

@Deprecated
public class FireworkUtil {
    private static final String KEY_FIREWORK_OWNER = "Heroes$FireworkCrossbowOwner";
    /**
     * The display name must equal this marker exactly for fireworkWasDispensed to report true.
     */
    private static final String DISPENSED_FIREWORK_NAME = "Heroes$DispenserFirework";

    public static boolean fireworkWasDispensed(Firework firework) {
        FireworkMeta meta = firework.getFireworkMeta();
        return meta.hasDisplayName() && meta.getDisplayName().equals(DISPENSED_FIREWORK_NAME);
    }

    public static void setFireworkFromDispenser(ItemStack fireworkItemStack) {
        // Null items, non-rocket items and zero-amount stacks are left untouched.
        if (invalidFireworkItemStack(fireworkItemStack)) {
            return;
        }

        ItemMeta meta = fireworkItemStack.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(DISPENSED_FIREWORK_NAME);
            fireworkItemStack.setItemMeta(meta);
        }
    }

    public static void setFireworkFromCrossbower(Firework firework, Player player) {
        firework.setMetadata(KEY_FIREWORK_OWNER, new FixedMetadataValue(Heroes.getInstance(), player.getName()));
    }

    @Nullable
    public static String getFireworkCrossbowerName(Firework firework) {
        if (firework.hasMetadata(KEY_FIREWORK_OWNER)) {
            // Takes the first value in the metadata list for the key; the result is null when the
            // key is absent.
            return firework.getMetadata(KEY_FIREWORK_OWNER).get(0).asString();
        }

        return null;
    }

    public static boolean invalidFireworkItemStack(ItemStack fireworkItemStack) {
        // True for null, for any type other than FIREWORK_ROCKET, and for a zero amount.
        return fireworkItemStack == null || fireworkItemStack.getType() != Material.FIREWORK_ROCKET || fireworkItemStack.getAmount() == 0;
    }

    /**
     * Puts '\247' before every character, so "ab" becomes "§a§b".
     */
    private static String hideText(String text) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] textChars = text.toCharArray();
        for (char c : textChars) {
            // §
            stringBuilder.append('\247').append(c);
        }

        return stringBuilder.toString();
    }

    private static String stripColor(String text) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] textChars = text.toCharArray();
        for (char c : textChars) {
            // §
            if (c != 167) {
                stringBuilder.append(c);
            }
        }

        return stringBuilder.toString();
    }
}
