/*
 * Plays firework effects by spawning a real Firework entity at the location and handing it, with
 * the effect, to the server-version handler. Each spawned firework is tagged with a metadata key,
 * so isInstantFirework can later tell these fireworks apart from others.
 */
package com.caltevik.heroes.characters.skill;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.nms.NMSHandler;

import java.util.Objects;

import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Firework;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * Utility class for playing firework effects.
 */
public class VisualEffect {
    private static NMSHandler handler = NMSHandler.getInterface();
    private static final String KEY_INSTANT_FIREWORK = "Heroes$InstantFirework";
    /**
     * A single metadata value is created when the class loads, so the plugin instance must exist
     * before the class is first used.
     */
    private static final FixedMetadataValue INSTANT_FIREWORK_METADATA = new FixedMetadataValue(Heroes.getInstance(), true);

    @Deprecated
    public VisualEffect() {
    }

    public static void playInstantFirework(FireworkEffect fe, Location loc) {
        // Fails with a NullPointerException before spawning anything when the location has no
        // world.
        Objects.requireNonNull(loc.getWorld());

        Firework spigotFirework = getSpigotFirework(loc);
        handler.playInstantFirework(spigotFirework, fe, loc);
    }

    @Deprecated
    public void playFirework(World world, Location loc, FireworkEffect fe) {
        Objects.requireNonNull(loc.getWorld());

        Firework spigotFirework = getSpigotFirework(loc);
        handler.playInstantFirework(spigotFirework, fe, loc);
    }

    private static Firework getSpigotFirework(Location loc) {
        var world = loc.getWorld();
        assert world != null;

        var spigotFirework = world.spawn(loc, Firework.class);
        // This tag is what isInstantFirework checks for.
        spigotFirework.setMetadata(KEY_INSTANT_FIREWORK, INSTANT_FIREWORK_METADATA);
        return spigotFirework;
    }

    public static boolean isInstantFirework(Firework firework) {
        return firework.hasMetadata(KEY_INSTANT_FIREWORK);
    }
}
