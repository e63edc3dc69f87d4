package com.caltevik.heroes.nms.versions;

import com.caltevik.heroes.nms.attribute.ICharacterAttributeModifier;

import java.util.UUID;

import net.minecraft.server.v1_13_R2.AttributeModifier;

/**
 * Server attribute modifier whose amount can change after it is built; the server reads the
 * amount through d().
 */
public class CharacterAttributeModifier_v1_13_R1 extends AttributeModifier implements ICharacterAttributeModifier {

    /**
     * Holds the live amount, starting at 0.0 like the amount given to super. getValue and d() both
     * return this field, so a setValue takes effect at once.
     */
    private double value;

    public CharacterAttributeModifier_v1_13_R1(UUID id, String name) {
        // Operation 0 adds the amount to the attribute's base value.
        super(id, name, 0.0D, 0);
    }

    @Override
    public UUID getId() {
        return a();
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
    public double d() {
        return value;
    }
}
