// Stand-in of the Minecraft server (CraftBukkit), written for this project: a creeper.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.EntityType;

public class CraftCreeper extends CraftMonster implements Creeper {
    public CraftCreeper(CraftWorld world, Location location) {
        super(world, location, EntityType.CREEPER);
    }
}
