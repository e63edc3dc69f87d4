package com.caltevik.heroes.util;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Shared helpers: the material name lists that class weapon, offhand and armor permissions are
 * matched against, number formats, and item and inventory handling.
 * <p>
 * The lists hold names rather than Materials, so names this server's Material lacks (netherite on
 * old versions) are simply never matched.
 */
public class Util {

    /**
     * Tier prefixes as Material names spell them, so WOODEN and GOLDEN, not WOOD and GOLD.
     */
    private static final String[] TIERS = {"WOODEN", "STONE", "IRON", "GOLDEN", "DIAMOND", "NETHERITE"};
    private static final String[] ARMOR_TIERS = {"LEATHER", "CHAINMAIL", "IRON", "GOLDEN", "DIAMOND", "NETHERITE"};

    /**
     * Main-hand weapons: swords, axes, bows, crossbows and tridents.
     */
    public static final Set<String> weapons = names(TIERS, new String[]{"SWORD", "AXE"}, "BOW", "CROSSBOW", "TRIDENT");

    /**
     * Digging tools, which count as weapons only when useToolsInPermittedWeapons is on.
     */
    public static final Set<String> picks = names(TIERS, new String[]{"PICKAXE", "SHOVEL", "HOE"});

    /**
     * Every other held item a class may be permitted: the digging tools plus the rods, shears and
     * casting items. Unless useToolsInPermittedWeapons is on, anyone may use them.
     */
    public static final Set<String> toolsNotAlreadyWeapons = names(TIERS, new String[]{"PICKAXE", "SHOVEL", "HOE"},
            "FISHING_ROD", "CARROT_ON_A_STICK", "WARPED_FUNGUS_ON_A_STICK", "SHEARS", "BLAZE_ROD", "STICK", "PAPER", "BOOK",
            "ENDER_PEARL", "CLOCK");

    /**
     * Off-hand only items.
     */
    public static final Set<String> trinkets = names(new String[0], new String[0], "SHIELD", "TOTEM_OF_UNDYING");

    /**
     * Wearable armor pieces of every tier, plus the turtle shell and elytra.
     */
    public static final Set<String> armors = names(ARMOR_TIERS, new String[]{"HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS"},
            "TURTLE_HELMET", "ELYTRA");

    /**
     * Up to two decimals, for experience, weights and health: 12.5 prints "12.5", 3.0 prints "3".
     */
    public static final DecimalFormat decFormat = new DecimalFormat("#0.##");

    /**
     * One decimal, for cooldown seconds left: 2.25 prints "2.2".
     */
    public static final DecimalFormat decFormatCDs = new DecimalFormat("#0.0");

    /**
     * The default walk speed of 0.2 that a percentage change applies to.
     */
    private static final double DEFAULT_WALK_SPEED = 0.2;

    /**
     * Pairs every tier with every kind, then adds the extras. Six tiers and two kinds give twelve
     * names, and three extras make fifteen weapons. Duplicates collapse, and the returned set
     * cannot be modified.
     */
    private static Set<String> names(String[] tiers, String[] kinds, String... extra) {
        Set<String> set = new HashSet<>();
        for (String tier : tiers) {
            for (String kind : kinds) {
                set.add(tier + "_" + kind);
            }
        }
        Collections.addAll(set, extra);
        return Collections.unmodifiableSet(set);
    }

    public static boolean isWeapon(Material material) {
        // Also true for every name in toolsNotAlreadyWeapons, so a pickaxe, stick or book passes
        // here whatever the tools setting is.
        return weapons.contains(material.name()) || toolsNotAlreadyWeapons.contains(material.name());
    }

    public static boolean isTrinket(Material material) {
        return trinkets.contains(material.name());
    }

    /**
     * Turns a fraction of the default walk speed into a walk speed amount: 0.5 gives 0.1.
     */
    public static double convertPercentageToPlayerMovementSpeedValue(double percentage) {
        // Nothing is clamped: 1.5 gives 0.3, and a negative fraction gives a negative speed.
        return DEFAULT_WALK_SPEED * percentage;
    }

    /**
     * Lowercases the text, turns underscores into spaces and capitalises each word:
     * "DIAMOND_SWORD" and "diamond_sword" both give "Diamond Sword".
     */
    public static String fullyCapitalise(String string) {
        char[] chars = string.replace('_', ' ').toLowerCase().toCharArray();
        boolean wordStart = true;
        for (int i = 0; i < chars.length; i++) {
            if (Character.isWhitespace(chars[i])) {
                wordStart = true;
            } else if (wordStart) {
                chars[i] = Character.toUpperCase(chars[i]);
                wordStart = false;
            }
        }
        return String.valueOf(chars);
    }

    /**
     * The item's display name when it has one, otherwise its capitalised material name.
     */
    public static String getFriendlyName(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        // Air has no meta, so the null check must come before hasDisplayName.
        if (meta != null && meta.hasDisplayName()) {
            return meta.getDisplayName();
        }
        return fullyCapitalise(item.getType().name());
    }

    /**
     * Total vanilla experience points at the start of a level, so the client's level and bar agree
     * with the level shown: level 16 is 352 points, 30 is 1395.
     */
    public static int getMCExperience(int level) {
        if (level <= 16) {
            return level * level + 6 * level;
        } else if (level <= 31) {
            // The halves cancel at every whole level, so the cast loses nothing: level 20 is 550
            // points.
            return (int) (2.5 * level * level - 40.5 * level + 360);
        }
        // Level 40 is 2920 points.
        return (int) (4.5 * level * level - 162.5 * level + 2220);
    }

    public static int toInt(String string, int defaultValue) {
        try {
            // Surrounding spaces are ignored, so " 12 " gives 12, while "1.5" or "" gives the
            // default. A null string throws from trim instead.
            return Integer.parseInt(string.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Damages the item as if it had been used: a PlayerItemDamageEvent is called first, so
     * listeners (custom durability among them) may change or cancel the damage, and an item worn
     * through breaks.
     */
    public static void manuallyDamageItemDurability(Player player, ItemStack item, int damage) {
        // Items with no durability, such as blocks, return before any event is fired.
        if (item.getType().getMaxDurability() <= 0) {
            return;
        }

        PlayerItemDamageEvent event = new PlayerItemDamageEvent(player, item, damage);
        Bukkit.getPluginManager().callEvent(event);
        // A listener that cancels the event or sets the damage to zero leaves the item untouched.
        if (event.isCancelled() || event.getDamage() <= 0) {
            return;
        }

        ItemMeta meta = item.getItemMeta();
        // Unbreakable items, and items whose meta is not Damageable, take no damage even though
        // the event was fired.
        if (!(meta instanceof Damageable) || meta.isUnbreakable()) {
            return;
        }

        Damageable damageable = (Damageable) meta;
        // Damage counts up from zero. With a maximum of 250 and 249 already taken, one more point
        // breaks the item.
        int newDamage = damageable.getDamage() + event.getDamage();
        if (newDamage >= item.getType().getMaxDurability()) {
            forcefullyBreakItem(item);
            return;
        }
        damageable.setDamage(newDamage);
        // getItemMeta hands back a copy, so the new damage only lands once the meta is set back.
        item.setItemMeta(meta);
    }

    /**
     * Removes the item as a broken item would be; an emptied stack is air.
     */
    public static void forcefullyBreakItem(ItemStack item) {
        item.setAmount(0);
    }

    /**
     * Moves an item the hero may not use out of its slot into a free storage slot, or drops it at
     * the player's feet when the inventory is full. A slot of -1 means the caller empties the
     * item's slot (armor or off hand) itself. The held slot is never chosen, so a weapon moved out
     * of the hand does not come back to it.
     */
    public static void moveItem(Hero hero, int slot, ItemStack item) {
        Player player = hero.getPlayer();
        PlayerInventory inventory = player.getInventory();
        if (slot != -1) {
            // The slot is cleared first. The search below skips it, so the item never goes back
            // where it was.
            inventory.setItem(slot, null);
        }

        int heldSlot = inventory.getHeldItemSlot();
        int free = -1;
        // Storage rows (9-35) first, then the hotbar.
        for (int i = 0; i < 36 && free == -1; i++) {
            // i from 0 to 26 gives slots 9 to 35, and i from 27 to 35 wraps to hotbar slots 0 to
            // 8.
            int candidate = (i + 9) % 36;
            ItemStack current = inventory.getItem(candidate);
            if (candidate != heldSlot && candidate != slot && (current == null || current.getType() == Material.AIR)) {
                free = candidate;
            }
        }

        if (free != -1) {
            inventory.setItem(free, item);
        } else {
            // With no free slot, the item goes to the ground at the player's position.
            player.getWorld().dropItemNaturally(player.getLocation(), item);
        }
    }

    /**
     * Resends the inventory to the client on the next tick, after the current event has changed
     * it.
     */
    public static void syncInventory(Player player, Heroes plugin) {
        plugin.getServer().getScheduler().runTask(plugin, player::updateInventory);
    }
}
