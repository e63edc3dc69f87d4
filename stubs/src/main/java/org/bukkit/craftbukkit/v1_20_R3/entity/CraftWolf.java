// Stand-in of the Minecraft server (CraftBukkit), written for this project: a wolf, which can be angered.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Wolf;

public class CraftWolf extends CraftAgeable implements Wolf {
    private boolean angry;

    public CraftWolf(CraftWorld world, Location location) {
        super(world, location, EntityType.WOLF);
    }

    @Override
    public void setAngry(boolean angry) {
        this.angry = angry;
    }

    public boolean isAngry() {
        return angry;
    }
}
