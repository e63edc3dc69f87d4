// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_16_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_16_R2;

import java.util.List;
import java.util.function.Predicate;

public class World {
    public Fluid getFluid(BlockPosition position) { throw new UnsupportedOperationException(); }

    public IBlockData getType(BlockPosition position) { throw new UnsupportedOperationException(); }

    public List<Entity> getEntities(Entity except, AxisAlignedBB box, Predicate<? super Entity> filter) { throw new UnsupportedOperationException(); }

    public org.bukkit.World getWorld() { throw new UnsupportedOperationException(); }
}
