// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_13_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_13_R2;

import java.util.UUID;

public class AttributeModifier {
    public AttributeModifier(UUID id, String name, double amount, int operation) { throw new UnsupportedOperationException(); }

    public UUID a() { throw new UnsupportedOperationException(); }

    public double d() { throw new UnsupportedOperationException(); }
}
