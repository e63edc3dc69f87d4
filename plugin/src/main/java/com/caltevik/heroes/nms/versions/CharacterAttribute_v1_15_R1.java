/*
 * Keeps a named pair of max-health modifiers on a living entity through the Bukkit attribute API:
 * one holds a value and the other holds its negation. loadOrCreate prefers a value already stored
 * on the entity over the fallback, removes any old pair, and then attaches this object's pair.
 */
package com.caltevik.heroes.nms.versions;

import com.caltevik.heroes.nms.attribute.ICharacterAttribute;
import com.caltevik.heroes.nms.attribute.ICharacterAttributeModifier;

import java.util.UUID;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.LivingEntity;

public class CharacterAttribute_v1_15_R1 implements ICharacterAttribute {

    private final ICharacterAttributeModifier valueMod;
    private final ICharacterAttributeModifier balanceMod;

    public CharacterAttribute_v1_15_R1(String name, byte id) {
        // nameUUIDFromBytes is deterministic, so the same id gives the same UUIDs on every run.
        // The two arrays differ only in their second byte.
        this.valueMod = new CharacterAttributeModifier_v1_15_R1(UUID.nameUUIDFromBytes(new byte[]{8, 0, 3, id}), name);
        this.balanceMod = new CharacterAttributeModifier_v1_15_R1(UUID.nameUUIDFromBytes(new byte[]{8, 1, 3, id}), name + "$NEG");
    }

    @Override
    public double getValue() {
        return valueMod.getValue();
    }

    @Override
    public void setValue(double value) {
        valueMod.setValue(value);
        // For example, 5.0 and -5.0.
        balanceMod.setValue(-value);
    }

    @Override
    public double loadOrCreate(LivingEntity entity, double altVal) {

        AttributeInstance instance = entity.getAttribute(Attribute.GENERIC_MAX_HEALTH);

        AttributeModifier current = getByUUID(instance, valueMod.getId());
        AttributeModifier currentBalance = getByUUID(instance, balanceMod.getId());

        // For example, with a fallback of 10 and a stored modifier of 4, the method returns 4.
        // With none found, 10 is kept.
        if (current != null) {
            altVal = current.getAmount();
            instance.removeModifier(current);
            instance.removeModifier(currentBalance);
        }

        setValue(altVal);

        // The old pair is removed first, so the entity does not end up with two modifiers that
        // share a UUID. The casts need Bukkit AttributeModifier subclasses.
        instance.addModifier((AttributeModifier) valueMod);
        instance.addModifier((AttributeModifier) balanceMod);

        return altVal;
    }

    /**
     * Scans the modifiers linearly and returns the first one with a matching UUID, or null if none
     * match.
     */
    private AttributeModifier getByUUID(AttributeInstance instance, UUID id) {
        return instance.getModifiers().stream().filter(m -> m.getUniqueId().equals(id)).findFirst().orElse(null);
    }
}
