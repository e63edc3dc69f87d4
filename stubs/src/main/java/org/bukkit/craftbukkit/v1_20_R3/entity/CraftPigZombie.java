// Stand-in of the Minecraft server (CraftBukkit), written for this project: a zombified piglin, which can be angered.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.PigZombie;

public class CraftPigZombie extends CraftMonster implements PigZombie {
    private boolean angry;

    public CraftPigZombie(CraftWorld world, Location location) {
        super(world, location, EntityType.ZOMBIFIED_PIGLIN);
    }

    @Override
    public void setAngry(boolean angry) {
        this.angry = angry;
    }

    public boolean isAngry() {
        return angry;
    }
}
