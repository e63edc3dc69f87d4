// Stand-in of the Minecraft server (CraftBukkit), written for this project: a magma cube.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.MagmaCube;

public class CraftMagmaCube extends CraftSlime implements MagmaCube {
    public CraftMagmaCube(CraftWorld world, Location location) {
        super(world, location, EntityType.MAGMA_CUBE);
    }
}
