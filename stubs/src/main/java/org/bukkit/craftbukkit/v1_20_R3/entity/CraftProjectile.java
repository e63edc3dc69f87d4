// Stand-in of the Minecraft server (CraftBukkit), written for this project: a thrown or shot entity and who launched it.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Projectile;
import org.bukkit.projectiles.ProjectileSource;

public class CraftProjectile extends CraftEntity implements Projectile {
    private ProjectileSource shooter;

    public CraftProjectile(CraftWorld world, Location location, EntityType type) {
        super(world, location, type, 0.5, 0.5);
    }

    @Override
    public ProjectileSource getShooter() {
        return shooter;
    }

    public void setShooter(ProjectileSource shooter) {
        this.shooter = shooter;
    }
}
