/*
 * Contract for a named number kept per entity, which can be read, set, and loaded from or created
 * on a living entity.
 */
package com.caltevik.heroes.nms.attribute;

import org.bukkit.entity.LivingEntity;

public interface ICharacterAttribute {
    /**
     * The six ids run consecutively from -128 to -123.
     */
    byte ATTRIB_DMG            = Byte.MIN_VALUE;
    byte ATTRIB_EXP            = Byte.MIN_VALUE + 1;
    byte ATTRIB_SPAWNX         = Byte.MIN_VALUE + 2;
    byte ATTRIB_SPAWNY         = Byte.MIN_VALUE + 3;
    byte ATTRIB_SPAWNZ         = Byte.MIN_VALUE + 4;
    byte ATTRIB_FROMSPAWNER    = Byte.MIN_VALUE + 5;

    double getValue();
    void setValue(double value);
    double loadOrCreate(LivingEntity entity, double value);
}
