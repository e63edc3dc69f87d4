// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_16_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_16_R2;

public class MovingObjectPositionEntity extends MovingObjectPosition {
    public MovingObjectPositionEntity(Entity entity, Vec3D pos) {
        super(pos);
        throw new UnsupportedOperationException();
    }

    public Entity getEntity() { throw new UnsupportedOperationException(); }

    @Override
    public EnumMovingObjectType getType() { throw new UnsupportedOperationException(); }
}
