// Stand-in of the Minecraft server (CraftBukkit), written for this project: the data of a block, which here is only its material.
package org.bukkit.craftbukkit.v1_20_R3.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class CraftBlockData implements BlockData {
    private final Material material;

    public CraftBlockData(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal whenever the material matches; the server's block data also compares states such
        // as facing.
        return obj instanceof CraftBlockData && ((CraftBlockData) obj).material == material;
    }

    @Override
    public int hashCode() {
        return material.hashCode();
    }
}
