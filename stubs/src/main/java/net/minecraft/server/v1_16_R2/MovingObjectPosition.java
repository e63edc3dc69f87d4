// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_16_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_16_R2;

public abstract class MovingObjectPosition {
    protected MovingObjectPosition(Vec3D pos) { throw new UnsupportedOperationException(); }

    public Vec3D getPos() { throw new UnsupportedOperationException(); }

    public abstract EnumMovingObjectType getType();

    public enum EnumMovingObjectType {
        MISS,
        BLOCK,
        ENTITY
    }
}
