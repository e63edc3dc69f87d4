// Stand-in of the Minecraft server (CraftBukkit), written for this project: a thrown trident.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Trident;

public class CraftTrident extends CraftArrow implements Trident {
    public CraftTrident(CraftWorld world, Location location) {
        super(world, location, EntityType.TRIDENT);
    }
}
