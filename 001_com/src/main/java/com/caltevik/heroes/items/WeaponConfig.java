/*
 * Holds a weapon's item matcher together with its knockback, penetration and reach values, and
 * round-trips them through Bukkit configuration serialization. The map constructor reads the same
 * four keys that serialize writes, so a map produced by serialize can be passed back in. The
 * matcher is written as its own serialized map and rebuilt through ConfigurationSerialization when
 * read. All fields are final, so an instance does not change after construction.
 */
package com.caltevik.heroes.items;

import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;

public class WeaponConfig implements ConfigurationSerializable {
    /**
     * These keys are shared by serialize and the map constructor; if one is renamed, maps written
     * under the old name fall back to the defaults for that value.
     */
    public static final String MATCHER_SERIALIZATION_KEY = "matcher";
    public static final String KNOCKBACK_SERIALIZATION_KEY = "knockback-level";
    public static final String PENETRATION_SERIALIZATION_KEY = "penetration-percent";
    public static final String REACH_SERIALIZATION_KEY = "reach-distance";

    private final ComplexItemMatcher matcher;
    private final float knockback;
    private final float penetration;
    private final float reach;

    /**
     * Arguments map in order to knockback, penetration and reach, and are stored without any range
     * check.
     */
    public WeaponConfig(ComplexItemMatcher matcher, float knock, float pen, float dist) {
        this.matcher = matcher;
        this.knockback = knock;
        this.penetration = pen;
        this.reach = dist;
    }

    /**
     * Missing keys fall back to knockback 0.5, penetration 0 and reach 3.0, and to a matcher built
     * from two empty strings. Present numeric entries may be any Number and are narrowed to float.
     */
    @SuppressWarnings("unchecked")
    public WeaponConfig(Map<String, Object> serialized) {
        Object rawMatcher = serialized.getOrDefault(MATCHER_SERIALIZATION_KEY, new ComplexItemMatcher("", ""));
        // The matcher entry may be a raw map, which is the form serialize writes, or an object
        // that is already a ComplexItemMatcher, such as the default; any other type fails the cast
        // with a ClassCastException.
        this.matcher = rawMatcher instanceof Map
                ? (ComplexItemMatcher) ConfigurationSerialization.deserializeObject((Map<String, ?>) rawMatcher, ComplexItemMatcher.class)
                : (ComplexItemMatcher) rawMatcher;
        // A present but non-numeric entry fails the Number cast, and a key mapped explicitly to
        // null yields null from getOrDefault and then a NullPointerException.
        this.knockback = ((Number) serialized.getOrDefault(KNOCKBACK_SERIALIZATION_KEY, 0.5f)).floatValue();
        this.penetration = ((Number) serialized.getOrDefault(PENETRATION_SERIALIZATION_KEY, 0.0f)).floatValue();
        this.reach = ((Number) serialized.getOrDefault(REACH_SERIALIZATION_KEY, 3.0f)).floatValue();
    }

    public ComplexItemMatcher getMatcher() {
        return matcher;
    }

    public float getKnockback() {
        return knockback;
    }

    public float getPenetration() {
        return penetration;
    }

    public float getReach() {
        return reach;
    }
    
    @NotNull
    @Override
    public Map<String, Object> serialize() {
        HashMap<String, Object> mapSerializer = new HashMap<>();
        // The matcher is stored as its serialized map rather than as the object, which is why the
        // map constructor has to handle the Map case.
        mapSerializer.put(MATCHER_SERIALIZATION_KEY, matcher.serialize());
        mapSerializer.put(KNOCKBACK_SERIALIZATION_KEY, knockback);
        mapSerializer.put(PENETRATION_SERIALIZATION_KEY, penetration);
        mapSerializer.put(REACH_SERIALIZATION_KEY,reach);
        return mapSerializer;
    }
}
