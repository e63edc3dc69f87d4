/*
 * Overrides populateAABB from NMSPhysics_v1_11_R1 so that it calls Block's seven-argument method a
 * through reflection. The method is looked up once, when the class loads, and held in a static
 * field that every instance shares. If the lookup finds no such method, class initialization fails
 * with ExceptionInInitializerError.
 */
package com.caltevik.heroes.nms.versions.physics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.server.v1_11_R1.AxisAlignedBB;
import net.minecraft.server.v1_11_R1.Block;
import net.minecraft.server.v1_11_R1.BlockPosition;
import net.minecraft.server.v1_11_R1.Entity;
import net.minecraft.server.v1_11_R1.IBlockData;
import net.minecraft.server.v1_11_R1.World;

public class NMSPhysics_v1_11_2_R1 extends NMSPhysics_v1_11_R1 {
    private static final Method POPULATE_COLLISION_BOX_LIST;

    static {
        try {
            POPULATE_COLLISION_BOX_LIST = Block.class.getDeclaredMethod("a", IBlockData.class, World.class, BlockPosition.class, AxisAlignedBB.class, List.class, Entity.class, boolean.class);
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    protected void populateAABB(Block block, World world, BlockPosition pos, IBlockData state, AxisAlignedBB nmsAABBFullBlock, List<AxisAlignedBB> highDetailBounds) {
        try {
            // Passes null as the Entity argument and true as the boolean; invocation failures are
            // printed and not rethrown, so callers get whatever highDetailBounds holds afterward.
            POPULATE_COLLISION_BOX_LIST.invoke(block, state, world, pos, nmsAABBFullBlock, highDetailBounds, null, true);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
