// Stand-in of the Minecraft server (CraftBukkit), written for this project: an animal, adult unless made a baby.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.EntityType;

public class CraftAgeable extends CraftMob implements Ageable {
    private boolean adult = true;

    public CraftAgeable(CraftWorld world, Location location, EntityType type) {
        super(world, location, type);
    }

    @Override
    public boolean isAdult() {
        return adult;
    }

    public void setBaby() {
        this.adult = false;
    }
}
