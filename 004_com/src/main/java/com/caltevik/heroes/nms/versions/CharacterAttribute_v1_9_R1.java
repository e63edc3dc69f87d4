/*
 * Ties a named numeric value to a living entity's max-health attribute as a pair of modifiers, one
 * holding the value and one holding its negation. loadOrCreate connects the pair to an entity and
 * prefers a value found there over the caller's fallback.
 */
package com.caltevik.heroes.nms.versions;

import com.caltevik.heroes.nms.attribute.ICharacterAttribute;
import com.caltevik.heroes.nms.attribute.ICharacterAttributeModifier;

import java.util.UUID;

import net.minecraft.server.v1_9_R1.AttributeInstance;
import net.minecraft.server.v1_9_R1.AttributeModifier;
import net.minecraft.server.v1_9_R1.EntityLiving;
import net.minecraft.server.v1_9_R1.GenericAttributes;

import org.bukkit.craftbukkit.v1_9_R1.entity.CraftEntity;
import org.bukkit.entity.LivingEntity;

public class CharacterAttribute_v1_9_R1 implements ICharacterAttribute
{
    private ICharacterAttributeModifier valueMod;
    private ICharacterAttributeModifier balanceMod;

    public CharacterAttribute_v1_9_R1(String name, byte id)
    {
        // Both UUIDs are name-based on fixed byte arrays that differ only in the second byte. As a
        // result a given id yields the same distinct pair on every run, which lets loadOrCreate
        // find a pair connected earlier.
        valueMod = new CharacterAttributeModifier_v1_9_R1(UUID.nameUUIDFromBytes(new byte[] { 0x08, 0x00, 0x03, id }), name);
        balanceMod = new CharacterAttributeModifier_v1_9_R1(UUID.nameUUIDFromBytes(new byte[] { 0x08, 0x01, 0x03, id }), name + "$NEG");
    }

    @Override
    public double getValue()
    {
        return valueMod.getValue();
    }
    @Override
    public void setValue(double value)
    {
        // The balance modifier always gets the negation, so the two values sum to zero. For
        // example, 6 gives 6 and -6.
        valueMod.setValue(value);
        balanceMod.setValue(-value);
    }

    @Override
    public double loadOrCreate(LivingEntity entity, double altVal)
    {
        // The entity must be a CraftEntity whose handle is an EntityLiving; otherwise the casts
        // throw ClassCastException.
        return loadOrCreate((EntityLiving) ((CraftEntity) entity).getHandle(), altVal);
    }

    private double loadOrCreate(EntityLiving entity, double altVal)
    {
        AttributeInstance attribute = entity.getAttributeInstance(GenericAttributes.maxHealth);
        AttributeModifier current = attribute.a(((AttributeModifier) valueMod).a());
        AttributeModifier currentBalance = attribute.a(((AttributeModifier) balanceMod).a());

        // When the attribute instance yields a modifier for valueMod, altVal is overwritten from
        // it, so the caller's fallback is only used when nothing is found. setValue then applies
        // the final altVal to both modifiers before they are handed to the instance, and that same
        // altVal is returned.
        if (current != null)
        {
            altVal = current.d();

            attribute.c(current);
            attribute.c(currentBalance);
        }

        setValue(altVal);
        attribute.b((AttributeModifier) valueMod);
        attribute.b((AttributeModifier) balanceMod);

        return altVal;
    }
}
