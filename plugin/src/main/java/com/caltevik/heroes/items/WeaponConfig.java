/*
 * Holds one weapon's combat settings: an item matcher plus knockback, penetration and reach as
 * floats. It converts them to and from the string-keyed maps that Bukkit's configuration
 * serialization reads and writes. serialize stores the matcher as its own nested map, and the map
 * constructor accepts that nested map or an already-built matcher, so a saved config loads back
 * with the same four values.
 */
package com.caltevik.heroes.items;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;

public class WeaponConfig implements ConfigurationSerializable {
    public static final String MATCHER_SERIALIZATION_KEY = "matcher";
    public static final String KNOCKBACK_SERIALIZATION_KEY = "knockback-level";
    public static final String PENETRATION_SERIALIZATION_KEY = "penetration-percent";
    public static final String REACH_SERIALIZATION_KEY = "reach-distance";
    private final ComplexItemMatcher matcher;
    private final float knockback;
    private final float penetration;
    private final float reach;

    public WeaponConfig(ComplexItemMatcher matcher, float knock, float pen, float dist) {
        this.matcher = matcher;
        this.knockback = knock;
        this.penetration = pen;
        this.reach = dist;
    }

    /**
     * Deserialization constructor used by Bukkit. Each missing key falls back: an empty matcher,
     * the server's default knockback, 0 penetration and 3.0 reach. Values that are present may be
     * any Number and are narrowed to float.
     */
    @SuppressWarnings("unchecked")
    public WeaponConfig(Map<String, Object> serialized) {
        // The fallback is a ready-made matcher, not a map, so a missing key takes the cast branch
        // below instead of being deserialized.
        Object rawMatcher = serialized.getOrDefault(MATCHER_SERIALIZATION_KEY, new ComplexItemMatcher("", ""));
        // A nested section that Bukkit has not yet turned into an object arrives as a raw Map and
        // is deserialized here. Any value that is neither a Map nor a ComplexItemMatcher fails the
        // cast with ClassCastException.
        this.matcher = rawMatcher instanceof Map
                ? (ComplexItemMatcher) ConfigurationSerialization.deserializeObject((Map<String, ?>) rawMatcher, ComplexItemMatcher.class)
                : (ComplexItemMatcher) rawMatcher;
        // The server default is read when this object is built, so later changes to
        // Heroes.properties do not reach configs already loaded. A YAML integer such as 2 arrives
        // as an Integer and becomes 2.0f; a non-numeric value throws ClassCastException.
        this.knockback = ((Number) serialized.getOrDefault(KNOCKBACK_SERIALIZATION_KEY, Heroes.properties.defaultKnockback)).floatValue();
        this.penetration = ((Number) serialized.getOrDefault(PENETRATION_SERIALIZATION_KEY, 0.0f)).floatValue();
        this.reach = ((Number) serialized.getOrDefault(REACH_SERIALIZATION_KEY, 3.0f)).floatValue();
    }

    public ComplexItemMatcher getMatcher() {
        return this.matcher;
    }

    public float getKnockback() {
        return this.knockback;
    }

    public float getPenetration() {
        return this.penetration;
    }

    public float getReach() {
        return this.reach;
    }

    @Override
    public @NotNull Map<String, Object> serialize() {
        HashMap<String, Object> mapSerializer = new HashMap<>();
        // Storing the matcher's map rather than the object is what lets the map constructor's Map
        // branch read it back.
        mapSerializer.put(MATCHER_SERIALIZATION_KEY, this.matcher.serialize());
        mapSerializer.put(KNOCKBACK_SERIALIZATION_KEY, this.knockback);
        mapSerializer.put(PENETRATION_SERIALIZATION_KEY, this.penetration);
        mapSerializer.put(REACH_SERIALIZATION_KEY, this.reach);
        return mapSerializer;
    }

}
