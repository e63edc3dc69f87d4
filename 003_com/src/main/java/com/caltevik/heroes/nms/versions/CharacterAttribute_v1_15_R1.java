/*
 * Stores a named number on a living entity as two max-health attribute modifiers through the
 * Bukkit attribute API, one holding the value and one its negation. Fixed UUIDs built from the id
 * byte let loadOrCreate find a pair added earlier, keep its amount and add both again.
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
    private ICharacterAttributeModifier valueMod;
    private ICharacterAttributeModifier balanceMod;

    public CharacterAttribute_v1_15_R1(String name, byte id) {
        // The same id gives the same UUIDs on every run, and the differing second element keeps
        // the two apart.
        valueMod = new CharacterAttributeModifier_v1_15_R1(UUID.nameUUIDFromBytes(new byte[]{8, 0, 3, id}), name);
        balanceMod = new CharacterAttributeModifier_v1_15_R1(UUID.nameUUIDFromBytes(new byte[]{8, 1, 3, id}), name + "$NEG");
    }

    @Override
    public double getValue() {
        return valueMod.getValue();
    }

    @Override
    public void setValue(double value) {
        valueMod.setValue(value);
        balanceMod.setValue(-value);
    }

    @Override
    public double loadOrCreate(LivingEntity entity, double altVal) {
        AttributeInstance instance = entity.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        AttributeModifier current = getByUUID(instance, valueMod.getId());
        AttributeModifier currentBalance = getByUUID(instance, balanceMod.getId());

        // A stored amount wins over altVal: with 12 stored and altVal 0, both old modifiers are
        // removed, the pair is added again as 12 and -12, and 12 is returned.
        if (current != null) {
            altVal = current.getAmount();
            instance.removeModifier(current);
            instance.removeModifier(currentBalance);
        }

        setValue(altVal);
        instance.addModifier(((AttributeModifier) valueMod));
        instance.addModifier(((AttributeModifier) balanceMod));
        return altVal;
    }

    private AttributeModifier getByUUID(AttributeInstance instance, UUID id) {
        // Linear scan of the instance's modifiers; gives null when no UUID matches.
        return instance.getModifiers().stream().filter(m -> m.getUniqueId().equals(id)).findFirst().orElse(null);
    }
}
