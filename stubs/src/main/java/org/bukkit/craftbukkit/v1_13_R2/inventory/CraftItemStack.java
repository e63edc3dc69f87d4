// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_13_R2), written for this project from the plugin's calls; it does not run.
package org.bukkit.craftbukkit.v1_13_R2.inventory;

import net.minecraft.server.v1_13_R2.ItemStack;

public class CraftItemStack {
    /**
     * Always throws here; CraftBukkit returns a server-side copy of the stack.
     */
    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack stack) { throw new UnsupportedOperationException(); }
}
