// Stand-in of the MythicLib API, written for this project from the plugin's calls.
package io.lumine.mythic.lib.api.stat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A player's stats: each the sum of the modifiers that sources (items, skills) put on it under their keys. */
public class StatMap {
    private final Map<String, Map<String, Double>> modifiers = new ConcurrentHashMap<>();

    /** Sets the source's modifier of the stat, replacing the one it had. */
    public void addModifier(String stat, String key, double value) {
        modifiers.computeIfAbsent(stat, s -> new ConcurrentHashMap<>()).put(key, value);
    }

    public void removeModifier(String stat, String key) {
        Map<String, Double> statModifiers = modifiers.get(stat);
        if (statModifiers != null) {
            statModifiers.remove(key);
        }
    }

    /** The sum of the stat's modifiers, 0 when it has none. */
    public double getStat(String stat) {
        Map<String, Double> statModifiers = modifiers.get(stat);
        return statModifiers == null ? 0 : statModifiers.values().stream().mapToDouble(Double::doubleValue).sum();
    }
}
