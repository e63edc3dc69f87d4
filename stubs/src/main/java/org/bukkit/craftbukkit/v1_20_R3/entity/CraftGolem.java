// Stand-in of the Minecraft server (CraftBukkit), written for this project: a golem.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Golem;

public class CraftGolem extends CraftMob implements Golem {
    public CraftGolem(CraftWorld world, Location location, EntityType type) {
        super(world, location, type);
    }
}
