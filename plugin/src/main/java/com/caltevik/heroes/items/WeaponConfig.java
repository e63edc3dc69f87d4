package com.caltevik.heroes.items;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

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
     * the server's default knockback, 0 penetration and 3.0 reach. Values that are present are
     * cast to Float, so any other boxed type throws ClassCastException.
     */
    public WeaponConfig(Map<String, Object> serialized) {
        this.matcher = (ComplexItemMatcher) serialized.getOrDefault(MATCHER_SERIALIZATION_KEY, new ComplexItemMatcher("", ""));
        this.knockback = (Float) serialized.getOrDefault(KNOCKBACK_SERIALIZATION_KEY, Heroes.properties.defaultKnockback);
        this.penetration = (Float) serialized.getOrDefault(PENETRATION_SERIALIZATION_KEY, 0.0f);
        this.reach = (Float) serialized.getOrDefault(REACH_SERIALIZATION_KEY, 3.0f);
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
        // The matcher is stored in its serialized form, not as the matcher object.
        mapSerializer.put(MATCHER_SERIALIZATION_KEY, this.matcher.serialize());
        mapSerializer.put(KNOCKBACK_SERIALIZATION_KEY, this.knockback);
        mapSerializer.put(PENETRATION_SERIALIZATION_KEY, this.penetration);
        mapSerializer.put(REACH_SERIALIZATION_KEY, this.reach);
        return mapSerializer;
    }

}
