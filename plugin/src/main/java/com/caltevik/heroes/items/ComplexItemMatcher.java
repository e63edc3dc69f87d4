/*
 * Matches items by case-sensitive substring checks on the material name and on the display name,
 * with patterns loaded from or saved to configuration maps. A pattern counts as present only when
 * it is longer than one character. isAMatch chooses its test from the present patterns: both, name
 * only, type only, or none, which never matches.
 */
package com.caltevik.heroes.items;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ComplexItemMatcher implements ConfigurationSerializable {

    public static final String NAME_MATCH_SERIALIZATION_KEY = "name-match";
    public static final String TYPE_MATCH_SERIALIZATION_KEY = "type-match";

    private final String nameMatch;
    private final String typeMatch;

    public ComplexItemMatcher(String nameMatch, String typeMatch) {
        this.nameMatch = nameMatch;
        this.typeMatch = typeMatch;
    }

    public ComplexItemMatcher(Map<String, Object> serialized) {
        // Missing keys become empty strings, which the has-checks treat as absent.
        this.nameMatch = (String) serialized.getOrDefault(NAME_MATCH_SERIALIZATION_KEY, "");
        this.typeMatch = (String) serialized.getOrDefault(TYPE_MATCH_SERIALIZATION_KEY, "");
    }

    public boolean hasBothMatches() {
        return hasNameMatch() && hasTypeMatch();
    }

    public boolean hasNameMatch() {
        // A one-character pattern such as "X" counts as absent, like null or empty.
        return nameMatch != null && nameMatch.length() > 1;
    }

    public boolean hasTypeMatch() {
        return typeMatch != null && typeMatch.length() > 1;
    }

    public String getNameMatch() {
        return nameMatch;
    }

    public String getTypeMatch() {
        return typeMatch;
    }

    public boolean isAMatch(ItemStack item) {
        if (item == null) return false;
        else if (hasBothMatches()) {
            // For example, "SWORD" matches the material name DIAMOND_SWORD.
            if (!item.getType().name().contains(typeMatch))
                return false;

            ItemMeta meta = item.getItemMeta();
            // Items without a custom display name fail every name check.
            if (meta.getDisplayName() == null)
                return false;

            return meta.getDisplayName().contains(nameMatch);
        }
        else if (hasNameMatch()) {
            ItemMeta meta = item.getItemMeta();
            if (meta.getDisplayName() == null)
                return false;
            return meta.getDisplayName().contains(nameMatch);
        }
        else if (hasTypeMatch()) {
            return item.getType().name().contains(typeMatch);
        }
        return false;
    }

    /**
     * Static factory of the kind Bukkit's configuration serialization looks for.
     */
    public static ComplexItemMatcher deserialize(Map<String, Object> map) {
        return new ComplexItemMatcher(map);
    }

    @Override
    public Map<String, Object> serialize() {
        // Both keys are always written, even when a pattern is null or empty.
        HashMap<String, Object> mapSerializer = new HashMap<>();
        mapSerializer.put(NAME_MATCH_SERIALIZATION_KEY, nameMatch);
        mapSerializer.put(TYPE_MATCH_SERIALIZATION_KEY, typeMatch);
        return mapSerializer;
    }

}
