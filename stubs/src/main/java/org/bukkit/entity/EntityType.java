// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.entity;

import java.util.Locale;

public enum EntityType {
    ARROW(false),
    BEE,
    BLAZE,
    CAVE_SPIDER,
    CHICKEN,
    CREEPER,
    DROPPED_ITEM(false),
    DROWNED,
    EGG(false),
    ENDERMITE,
    FIREWORK(false),
    GHAST,
    HUSK,
    ILLUSIONER,
    IRON_GOLEM,
    MAGMA_CUBE,
    OCELOT,
    PHANTOM,
    PIG,
    PIGLIN,
    PILLAGER,
    PLAYER,
    SHEEP,
    SILVERFISH,
    SKELETON,
    SLIME,
    SNOWBALL(false),
    SPIDER,
    STRAY,
    STRIDER,
    TRIDENT(false),
    WITHER,
    WITHER_SKELETON,
    WOLF,
    ZOGLIN,
    ZOMBIE,
    ZOMBIE_HORSE,
    ZOMBIE_VILLAGER,
    ZOMBIFIED_PIGLIN,
    // A thrown splash potion, as the stand-in server's console throws one.
    SPLASH_POTION(false);

    private final boolean alive;

    EntityType() {
        this(true);
    }

    EntityType(boolean alive) {
        this.alive = alive;
    }

    public String getName() {
        // Bukkit gives the game's id here: "item" for DROPPED_ITEM, not "dropped_item" as this
        // stub does.
        return name().toLowerCase(Locale.ROOT);
    }

    public boolean isAlive() {
        return alive;
    }
}
