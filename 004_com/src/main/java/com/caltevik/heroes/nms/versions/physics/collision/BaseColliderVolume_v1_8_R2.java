/*
 * Overlap flow shared by 1.8 (R2) shapes. Any plugin AABB handed in is cast to AABB_v1_8_R2 and
 * unwrapped to its NMS handle. It is then tested against the shape's bounding box before the exact
 * postBoundsOverlapsWithAABB of the subclass is asked. Subclasses implement getBounds, that exact
 * test and offset.
 */
package com.caltevik.heroes.nms.versions.physics.collision;

import com.caltevik.heroes.nms.physics.collision.AABB;
import com.caltevik.heroes.nms.physics.collision.ColliderVolume;

import net.minecraft.server.v1_8_R2.AxisAlignedBB;

import org.bukkit.util.Vector;

/**
 * Abstract implementation for i.e. {@link AABB} and other shapes.
 *
 */
public abstract class BaseColliderVolume_v1_8_R2 implements ColliderVolume
{
    @Override
    public abstract AABB_v1_8_R2 getBounds();

    @Override
    public final boolean overlapsWithAABB(AABB aabb, boolean ignoreBoundsCheck)
    {
        // Throws ClassCastException unless the argument is an AABB_v1_8_R2.
        return this.overlapsWithAABB(((AABB_v1_8_R2) aabb).getHandle(), ignoreBoundsCheck);
    }

    @Override
    public final boolean overlapsWithAABB(AABB aabb)
    {
        return this.overlapsWithAABB(aabb, false);
    }

    public boolean overlapsWithAABB(AxisAlignedBB nmsAABB, boolean ignoreBoundsCheck)
    {
        // The cheap-or-exact order matters: with the flag false, a bounding-box miss ends the test
        // with false and the subclass's check never runs; with it true, only the exact check runs.
        if (ignoreBoundsCheck || this.getBounds().postBoundsOverlapsWithAABB(nmsAABB))
            return this.postBoundsOverlapsWithAABB(nmsAABB);

        return false;
    }

    public final boolean overlapsWithAABB(AxisAlignedBB nmsAABB)
    {
        return this.overlapsWithAABB(nmsAABB, false);
    }

    public abstract boolean postBoundsOverlapsWithAABB(AxisAlignedBB nmsAABB);

    @Override
    public abstract BaseColliderVolume_v1_8_R2 offset(double x, double y, double z);

    @Override
    public abstract BaseColliderVolume_v1_8_R2 offset(Vector vector);
}
