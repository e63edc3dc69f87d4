package com.caltevik.heroes.characters.equipment;

import org.bukkit.Material;

/**
 * The worn equipment pieces. Any other material placed on the head counts as a hat.
 */
public enum EquipmentType {
    HELMET,
    CHESTPLATE,
    LEGGINGS,
    BOOTS,
    ELYTRA;

    /**
     * Matches the piece name itself or a material named after it, e.g. IRON_HELMET, TURTLE_HELMET
     * and ELYTRA are recognized, CARVED_PUMPKIN is not.
     */
    public static boolean isRecognizedType(Material material) {
        String name = material.name();
        for (EquipmentType type : values()) {
            // The underscore allows only a whole trailing word to match, so a name ending in
            // HELMET with no underscore before it is not a helmet.
            if (name.equals(type.name()) || name.endsWith("_" + type.name())) {
                return true;
            }
        }
        return false;
    }
}
