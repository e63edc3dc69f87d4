// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_13_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_13_R2;

public class Entity {
    public World world;
    public double locX;
    public double locZ;
    public float yaw;
    public boolean velocityChanged;

    public org.bukkit.entity.Entity getBukkitEntity() { throw new UnsupportedOperationException(); }

    public AxisAlignedBB getBoundingBox() { throw new UnsupportedOperationException(); }

    public DataWatcher getDataWatcher() { throw new UnsupportedOperationException(); }

    public boolean isAlive() { throw new UnsupportedOperationException(); }
}
