// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_16_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_16_R2;

public class MovingObjectPositionBlock extends MovingObjectPosition {
    /**
     * Private here, so nothing can build one; the server's constructors are public.
     */
    private MovingObjectPositionBlock() {
        super(null);
        throw new UnsupportedOperationException();
    }

    public BlockPosition getBlockPosition() { throw new UnsupportedOperationException(); }

    public EnumDirection getDirection() { throw new UnsupportedOperationException(); }

    @Override
    public EnumMovingObjectType getType() { throw new UnsupportedOperationException(); }
}
