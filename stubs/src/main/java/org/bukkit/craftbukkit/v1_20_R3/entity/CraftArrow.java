// Stand-in of the Minecraft server (CraftBukkit), written for this project: an arrow and the damage it carries (2 unless set).
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;

public class CraftArrow extends CraftProjectile implements Arrow {
    private double damage = 2;

    public CraftArrow(CraftWorld world, Location location) {
        this(world, location, EntityType.ARROW);
    }

    protected CraftArrow(CraftWorld world, Location location, EntityType type) {
        super(world, location, type);
    }

    @Override
    public double getDamage() {
        return damage;
    }

    @Override
    public void setDamage(double damage) {
        this.damage = damage;
    }
}
