// Stand-in of the Minecraft server (CraftBukkit), written for this project: a hostile mob (zombie, skeleton, spider …).
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;

public class CraftMonster extends CraftMob implements Monster {
    public CraftMonster(CraftWorld world, Location location, EntityType type) {
        super(world, location, type);
    }
}
