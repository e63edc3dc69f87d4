/*
 * Stores a numeric character value on an entity's max health as a value modifier and a balance
 * modifier holding its negation. setValue updates both, and loadOrCreate takes over a previously
 * stored amount, removes the old pair and attaches this one.
 */
package com.caltevik.heroes.nms.versions;

import com.caltevik.heroes.nms.attribute.ICharacterAttribute;
import com.caltevik.heroes.nms.attribute.ICharacterAttributeModifier;

import java.util.UUID;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.LivingEntity;

public class CharacterAttribute_vLATEST implements ICharacterAttribute {

    private ICharacterAttributeModifier valueMod;
    private ICharacterAttributeModifier balanceMod;

    public CharacterAttribute_vLATEST(String name, byte id) {
        // The same id always produces the same two UUIDs, because nameUUIDFromBytes is
        // deterministic; only the second byte differs between the value and balance arrays.
        valueMod = new CharacterAttributeModifier_vLATEST(UUID.nameUUIDFromBytes(new byte[]{0x08, 0x00, 0x03, id}), name);
        balanceMod = new CharacterAttributeModifier_vLATEST(UUID.nameUUIDFromBytes(new byte[]{0x08, 0x01, 0x03, id}), name + "$NEG");
    }

    @Override
    public double getValue() {
        return this.valueMod.getValue();
    }

    @Override
    public void setValue(double value) {
        this.valueMod.setValue(value);
        // Writing the negation keeps the net effect at zero, e.g. 3 gives +3 and -3.
        this.balanceMod.setValue(-value);
    }

    @Override
    public double loadOrCreate(LivingEntity entity, double altVal) {

        // get the attributes we need to track
        AttributeInstance instance = entity.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        AttributeModifier current = getByUUID(instance, valueMod.getId());
        AttributeModifier currentBalance = getByUUID(instance, balanceMod.getId());

        // if a modifier already exists, take over its value instead of the given one
        if (current != null) {
            // Example: a stored amount of 7 overrides an altVal of 20, so 7 is set and returned.
            altVal = current.getAmount();

            // remove previous attributes
            instance.removeModifier(current);
            instance.removeModifier(currentBalance);
        }

        // set the values
        setValue(altVal);

        // add new modifiers
        instance.addModifier((AttributeModifier) valueMod);
        // These casts require the modifier objects to be AttributeModifier instances.
        instance.addModifier((AttributeModifier) balanceMod);

        // return the new base value
        return altVal;
    }

    private AttributeModifier getByUUID(AttributeInstance instance, UUID id) {
        // Yields the first modifier whose UUID equals id, or null when none does.
        return ((AttributeModifier) instance.getModifiers().stream().filter(m -> m.getUniqueId().equals(id)).findFirst().orElse(null));
    }
}
