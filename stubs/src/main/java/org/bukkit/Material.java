// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum Material {
    AIR,
    APPLE,
    ARROW,
    BAKED_POTATO,
    BEEF,
    BEETROOT,
    BEETROOT_SOUP,
    BLAZE_ROD,
    BOOK,
    BOW(384),
    BREAD,
    CAKE,
    CARROT,
    CARROT_ON_A_STICK(25),
    CHAINMAIL_BOOTS(195),
    CHAINMAIL_CHESTPLATE(240),
    CHAINMAIL_HELMET(165),
    CHAINMAIL_LEGGINGS(225),
    CHICKEN,
    CHORUS_FRUIT,
    CLOCK,
    COD,
    COOKED_BEEF,
    COOKED_CHICKEN,
    COOKED_COD,
    COOKED_MUTTON,
    COOKED_PORKCHOP,
    COOKED_RABBIT,
    COOKED_SALMON,
    COOKIE,
    CROSSBOW(465),
    DIAMOND,
    DIAMOND_AXE(1561),
    DIAMOND_BOOTS(429),
    DIAMOND_CHESTPLATE(528),
    DIAMOND_HELMET(363),
    DIAMOND_HOE(1561),
    DIAMOND_LEGGINGS(495),
    DIAMOND_PICKAXE(1561),
    DIAMOND_SHOVEL(1561),
    DIAMOND_SWORD(1561),
    DRIED_KELP,
    ELYTRA(432),
    EMERALD_BLOCK,
    ENCHANTED_GOLDEN_APPLE,
    ENCHANTING_TABLE,
    ENDER_PEARL,
    FIRE,
    FIREWORK_ROCKET,
    FISHING_ROD(64),
    GLOW_BERRIES,
    GOLDEN_APPLE,
    GOLDEN_AXE(32),
    GOLDEN_BOOTS(91),
    GOLDEN_CARROT,
    GOLDEN_CHESTPLATE(112),
    GOLDEN_HELMET(77),
    GOLDEN_HOE(32),
    GOLDEN_LEGGINGS(105),
    GOLDEN_PICKAXE(32),
    GOLDEN_SHOVEL(32),
    GOLDEN_SWORD(32),
    GOLD_BLOCK,
    GRAY_WOOL,
    HONEY_BOTTLE,
    IRON_AXE(250),
    IRON_BOOTS(195),
    IRON_CHESTPLATE(240),
    IRON_HELMET(165),
    IRON_HOE(250),
    IRON_LEGGINGS(225),
    IRON_PICKAXE(250),
    IRON_SHOVEL(250),
    IRON_SWORD(250),
    LEATHER_BOOTS(65),
    LEATHER_CHESTPLATE(80),
    LEATHER_HELMET(55),
    LEATHER_LEGGINGS(75),
    LIME_WOOL,
    LINGERING_POTION,
    MAP,
    MELON_SLICE,
    MUSHROOM_STEW,
    MUTTON,
    NETHERITE_AXE(2031),
    NETHERITE_BOOTS(481),
    NETHERITE_CHESTPLATE(592),
    NETHERITE_HELMET(407),
    NETHERITE_HOE(2031),
    NETHERITE_LEGGINGS(555),
    NETHERITE_PICKAXE(2031),
    NETHERITE_SHOVEL(2031),
    NETHERITE_SWORD(2031),
    PAPER,
    PISTON,
    POISONOUS_POTATO,
    PORKCHOP,
    POTATO,
    POTION,
    PUFFERFISH,
    PUMPKIN,
    PUMPKIN_PIE,
    RABBIT,
    RABBIT_STEW,
    REDSTONE_BLOCK,
    RED_WOOL,
    ROTTEN_FLESH,
    SALMON,
    SHEARS(238),
    SHIELD(336),
    SPLASH_POTION,
    STICK,
    STONE_AXE(131),
    STONE_HOE(131),
    STONE_PICKAXE(131),
    STONE_SHOVEL(131),
    STONE_SWORD(131),
    SUSPICIOUS_STEW,
    SWEET_BERRIES,
    TRIDENT(250),
    TROPICAL_FISH,
    TURTLE_HELMET(275),
    WARPED_FUNGUS_ON_A_STICK(100),
    WOODEN_AXE(59),
    WOODEN_HOE(59),
    WOODEN_PICKAXE(59),
    WOODEN_SHOVEL(59),
    WOODEN_SWORD(59),
    // The ground of the stand-in server's world.
    STONE;

    /**
     * This map holds only the constants listed above, so getMaterial and matchMaterial return null
     * for any other name, such as DIRT, that Bukkit's full Material list resolves.
     */
    private static final Map<String, Material> BY_NAME = new HashMap<>();

    static {
        for (Material material : values()) {
            BY_NAME.put(material.name(), material);
        }
    }

    private final short maxDurability;

    Material() {
        this(0);
    }

    Material(int maxDurability) {
        this.maxDurability = (short) maxDurability;
    }

    // 0 for items that do not wear.
    public short getMaxDurability() {
        return maxDurability;
    }

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    // Exact constant name, or null.
    public static Material getMaterial(String name) {
        return BY_NAME.get(name);
    }

    // Lenient lookup: "minecraft:" prefix, case, spaces and other separators do not matter.
    public static Material matchMaterial(String name) {
        // This stub does not check for a null name, so a null throws NullPointerException at
        // startsWith, where Bukkit rejects it up front with IllegalArgumentException.
        String filtered = name;
        if (filtered.startsWith(NamespacedKey.MINECRAFT + ":")) {
            filtered = filtered.substring(NamespacedKey.MINECRAFT.length() + 1);
        }
        filtered = filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", "");
        return BY_NAME.get(filtered);
    }
}
