package com.caltevik.heroes.listeners;

import com.caltevik.heroes.items.ComplexItemMatcher;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

/**
 * Wrapper ConfigurationSerializable class to hold ComplexItemMatcher and Max Durability
 */
public class DurabilityConfig implements ConfigurationSerializable {

    public static final String MATCHER_SERIALIZATION_KEY = "matcher";
    public static final String MAX_DURABILITY_SERIALIZATION_KEY = "max-durability";

    private final ComplexItemMatcher matcher;
    private final int maxDurability;

    public DurabilityConfig(ComplexItemMatcher matcher, int maxDurability) {
        this.matcher = matcher;
        this.maxDurability = maxDurability;
    }

    /**
     * Used when deserializing from config. A missing matcher falls back to a matcher built from
     * two empty strings, and a missing max becomes 0. The matcher may be the map serialize() writes
     * for it. A max that is not an Integer throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    public DurabilityConfig(Map<String, Object> serialized) {
        Object matcher = serialized.getOrDefault(MATCHER_SERIALIZATION_KEY, new ComplexItemMatcher("", ""));
        this.matcher = matcher instanceof Map ? new ComplexItemMatcher((Map<String, Object>) matcher) : (ComplexItemMatcher) matcher;
        this.maxDurability = (Integer) serialized.getOrDefault(MAX_DURABILITY_SERIALIZATION_KEY, 0);
    }

    public ComplexItemMatcher getMatcher() {
        return matcher;
    }

    public int getMaxDurability() {
        return maxDurability;
    }

    @Override
    public Map<String, Object> serialize() {
        HashMap<String, Object> mapSerializer = new HashMap<>();
        // The matcher is written as its own serialized map, not as the object.
        mapSerializer.put(MATCHER_SERIALIZATION_KEY, matcher.serialize());
        mapSerializer.put(MAX_DURABILITY_SERIALIZATION_KEY, maxDurability);
        return mapSerializer;
    }
}
