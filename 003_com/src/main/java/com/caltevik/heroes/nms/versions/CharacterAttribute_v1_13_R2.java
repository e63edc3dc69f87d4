/*
 * Stores a named number on a living entity as two max-health attribute modifiers, one holding the
 * value and one its negation. Fixed UUIDs built from the id byte let loadOrCreate find a pair
 * added earlier, take the value from it and apply both again, working on the server handle behind
 * the Bukkit entity.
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

public class CharacterAttribute_v1_13_R2 implements ICharacterAttribute {
    private ICharacterAttributeModifier valueMod;
    private ICharacterAttributeModifier balanceMod;

    public CharacterAttribute_v1_13_R2(String name, byte id) {
        // nameUUIDFromBytes is deterministic, so one id always yields the same two UUIDs, and the
        // arrays differ in their second element, which keeps the pair apart.
        valueMod = new CharacterAttributeModifier_v1_13_R2(UUID.nameUUIDFromBytes(new byte[]{8, 0, 3, id}), name);
        balanceMod = new CharacterAttributeModifier_v1_13_R2(UUID.nameUUIDFromBytes(new byte[]{8, 1, 3, id}), name + "$NEG");
    }

    @Override
    public double getValue() {
        return valueMod.getValue();
    }

    @Override
    public void setValue(double value) {
        valueMod.setValue(value);
        // Keeps the pair opposite: setValue(7) stores 7 and -7.
        balanceMod.setValue(-value);
    }

    @Override
    public double loadOrCreate(LivingEntity entity, double altVal) {
        return loadOrCreate((EntityLiving) ((CraftEntity) entity).getHandle(), altVal);
    }

    private double loadOrCreate(EntityLiving entity, double altVal) {
        AttributeInstance attribute = entity.getAttributeInstance(GenericAttributes.maxHealth);
        // look up existing modifiers by their UUIDs
        AttributeModifier current = attribute.a(((AttributeModifier) valueMod).a());
        AttributeModifier currentBalance = attribute.a(((AttributeModifier) balanceMod).a());
        // Only the value modifier's presence is checked; when it is found, altVal becomes its d()
        // result and both found modifiers go to c before the new pair is added.
        if (current != null) {
            altVal = current.d();
            attribute.c(current);
            attribute.c(currentBalance);
        }
        setValue(altVal);
        attribute.b(((AttributeModifier) valueMod));
        attribute.b(((AttributeModifier) balanceMod));
        return altVal;
    }
}
