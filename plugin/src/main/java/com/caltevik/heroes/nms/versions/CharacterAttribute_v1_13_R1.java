/*
 * Keeps a named pair of max-health modifiers for a living entity, working on the server's internal
 * entity handle: one holds a value and the other holds its negation. loadOrCreate prefers a value
 * already stored on the entity over the fallback, takes any old pair off, and then attaches this
 * object's pair.
 */
package com.caltevik.heroes.nms.versions;

import com.caltevik.heroes.nms.attribute.ICharacterAttribute;
import com.caltevik.heroes.nms.attribute.ICharacterAttributeModifier;

import java.util.UUID;

import net.minecraft.server.v1_13_R2.AttributeInstance;
import net.minecraft.server.v1_13_R2.AttributeModifier;
import net.minecraft.server.v1_13_R2.EntityLiving;
import net.minecraft.server.v1_13_R2.GenericAttributes;

import org.bukkit.craftbukkit.v1_13_R2.entity.CraftEntity;
import org.bukkit.entity.LivingEntity;

public class CharacterAttribute_v1_13_R1 implements ICharacterAttribute {

    private final ICharacterAttributeModifier valueMod;
    private final ICharacterAttributeModifier balanceMod;

    public CharacterAttribute_v1_13_R1(String name, byte id) {
        // UUID.nameUUIDFromBytes is deterministic, so the same id yields the same UUIDs on every
        // run. The two arrays differ only in their second byte, which keeps the two UUIDs
        // distinct.
        this.valueMod = new CharacterAttributeModifier_v1_13_R1(UUID.nameUUIDFromBytes(new byte[]{8, 0, 3, id}), name);
        this.balanceMod = new CharacterAttributeModifier_v1_13_R1(UUID.nameUUIDFromBytes(new byte[]{8, 1, 3, id}), name + "$NEG");
    }

    @Override
    public double getValue() {
        return valueMod.getValue();
    }

    @Override
    public void setValue(double value) {
        valueMod.setValue(value);
        // The companion gets the negation, for example 5.0 and -5.0.
        balanceMod.setValue(-value);
    }

    @Override
    public double loadOrCreate(LivingEntity entity, double altVal) {
        // The casts require a CraftBukkit entity whose handle is an EntityLiving.
        return loadOrCreate((EntityLiving) ((CraftEntity) entity).getHandle(), altVal);
    }

    private double loadOrCreate(EntityLiving entity, double altVal) {
        AttributeInstance attribute = entity.getAttributeInstance(GenericAttributes.maxHealth);

        AttributeModifier current = attribute.a(((AttributeModifier) valueMod).a());
        AttributeModifier currentBalance = attribute.a(((AttributeModifier) balanceMod).a());

        // For example, with a fallback of 10 and a stored value modifier reading 4, the method
        // returns 4. If no stored modifier is found, 10 is kept.
        if (current != null) {
            altVal = current.d();
            attribute.c(current);
            attribute.c(currentBalance);
        }

        setValue(altVal);

        // These casts need the modifier objects to extend the server's AttributeModifier.
        attribute.b((AttributeModifier) valueMod);
        attribute.b((AttributeModifier) balanceMod);

        return altVal;
    }
}
