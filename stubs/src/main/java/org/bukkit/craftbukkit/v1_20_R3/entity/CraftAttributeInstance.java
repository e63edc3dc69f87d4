// Stand-in of the Minecraft server (CraftBukkit), written for this project: an attribute of a living entity, a base value and its modifiers.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;

public class CraftAttributeInstance implements AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public CraftAttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    @Override
    public double getBaseValue() {
        return baseValue;
    }

    @Override
    public void setBaseValue(double value) {
        this.baseValue = value;
    }

    @Override
    public Collection<AttributeModifier> getModifiers() {
        return new ArrayList<>(modifiers.values());
    }

    // A modifier whose UUID is already applied is refused.
    @Override
    public void addModifier(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.getUniqueId())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.getUniqueId(), modifier);
    }

    @Override
    public void removeModifier(AttributeModifier modifier) {
        if (modifier != null) {
            modifiers.remove(modifier.getUniqueId());
        }
    }

    // The base plus every ADD_NUMBER amount, times (1 + the ADD_SCALAR amounts), times (1 + amount)
    // for each MULTIPLY_SCALAR_1; amounts are read now, so a modifier whose amount changes counts anew.
    @Override
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.ADD_NUMBER) {
                value += modifier.getAmount();
            }
        }
        double scalar = 1;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.ADD_SCALAR) {
                scalar += modifier.getAmount();
            }
        }
        value *= scalar;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) {
                value *= 1 + modifier.getAmount();
            }
        }
        // The server clamps the result to the attribute's allowed range; this stub does not.
        return value;
    }
}
