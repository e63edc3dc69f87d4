package com.caltevik.heroes.nms.versions;

import com.caltevik.heroes.nms.attribute.ICharacterAttributeModifier;

import java.util.UUID;

import org.bukkit.attribute.AttributeModifier;

/**
 * Bukkit attribute modifier whose amount can change after it is built; getAmount returns the
 * current value.
 */
public class CharacterAttributeModifier_v1_15_R1 extends AttributeModifier implements ICharacterAttributeModifier {

    private double value;

    public CharacterAttributeModifier_v1_15_R1(UUID id, String name) {
        super(id, name, 0.0D, Operation.ADD_NUMBER);
    }

    @Override
    public UUID getId() {
        return getUniqueId();
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public double getAmount() {
        return value;
    }
}
