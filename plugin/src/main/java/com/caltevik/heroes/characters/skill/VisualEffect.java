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
 * Utility for one-shot firework visuals. Each firework it spawns carries a metadata key so that
 * event handlers can recognise it through isInstantFirework.
 */
public class VisualEffect {

    /**
     * One NMS handler is fetched at class load and shared by every call.
     */
    private static final NMSHandler handler = NMSHandler.getInterface();

    private static final String KEY_INSTANT_FIREWORK = "Heroes$InstantFirework";
    /**
     * A single metadata value is shared by all fireworks and owned by the plugin instance. Only
     * the presence of the key is ever checked; the value itself is not read.
     */
    private static final FixedMetadataValue INSTANT_FIREWORK_METADATA = new FixedMetadataValue(Heroes.getInstance(), true);

    @Deprecated
    public VisualEffect() {}

    /**
     * Creates and detonates a firework effect at the specified location.
     *
     * @param fe the firework effect
     * @param loc the location where the firework will be spawned.
     */
    public static void playInstantFirework(FireworkEffect fe, Location loc) {
        // Guard against an invalid location (e.g. no world)
        Objects.requireNonNull(loc.getWorld());
        // Create the spigot firework
        Firework spigotFirework = getSpigotFirework(loc);
        // Pass the spigot firework to the handler and allow it to play the firework.
        handler.playInstantFirework(spigotFirework, fe, loc);
    }

    /**
     * Creates and detonates a firework effect at the specified location.
     *
     * @param world unused, the world is taken from the location.
     * @param l the location where the firework will be spawned.
     * @param fe the firework effect
     * @deprecated See {@link #playInstantFirework(FireworkEffect, Location)}
     */
    @Deprecated
    public void playFirework(World world, Location l, FireworkEffect fe) {
        // Guard against an invalid location (e.g. no world)
        Objects.requireNonNull(l.getWorld());
        // Create the spigot firework
        Firework spigotFirework = getSpigotFirework(l);
        // Pass the spigot firework to the handler and allow it to play the firework.
        handler.playInstantFirework(spigotFirework, fe, l);
    }

    /**
     * Spawns an instant firework at the specified location.
     *
     * @param loc the location where the firework will spawn.
     * @return the firework instance.
     */
    private static Firework getSpigotFirework(Location loc) {
        World world = loc.getWorld();
        // Both public callers run requireNonNull on the world first. The assert only documents
        // that precondition, and it does nothing unless assertions are enabled.
        assert world != null;
        // Spawn a firework in the world
        Firework spigotFirework = (Firework) world.spawn(loc, Firework.class);
        // Stamp the firework with a value to identify it later within events.
        spigotFirework.setMetadata(KEY_INSTANT_FIREWORK, INSTANT_FIREWORK_METADATA);
        return spigotFirework;
    }

    /**
     * Checks whether a given firework has Heroes' flag set.
     *
     * @param firework the firework to check
     * @return true if the spawning of the detonating firework was initiated by Heroes
     */
    public static boolean isInstantFirework(Firework firework) {
        // The check is key presence alone, so fireworks spawned anywhere else never match.
        return firework.hasMetadata(KEY_INSTANT_FIREWORK);
    }

}
