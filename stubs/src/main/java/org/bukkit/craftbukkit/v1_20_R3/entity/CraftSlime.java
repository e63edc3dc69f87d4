// Stand-in of the Minecraft server (CraftBukkit), written for this project: a slime of a size (1 unless set).
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Slime;

public class CraftSlime extends CraftMob implements Slime {
    private int size = 1;

    public CraftSlime(CraftWorld world, Location location, EntityType type) {
        super(world, location, type);
    }

    @Override
    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
