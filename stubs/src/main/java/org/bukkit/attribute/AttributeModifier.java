// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.attribute;

import java.util.UUID;

public class AttributeModifier {
    private final UUID uuid;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID uuid, String name, double amount, Operation operation) {
        this.uuid = uuid;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public double getAmount() {
        return amount;
    }

    public Operation getOperation() {
        return operation;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the UUID only; Bukkit also compares name, amount, operation and slot.
        return obj instanceof AttributeModifier && uuid.equals(((AttributeModifier) obj).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    public enum Operation {
        // Added to the base value.
        ADD_NUMBER,
        // The base value times (1 + the sum of these amounts).
        ADD_SCALAR,
        // Each multiplies the result by (1 + amount).
        MULTIPLY_SCALAR_1
    }
}
