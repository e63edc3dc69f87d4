/*
 * Two-stage overlap for 1.8 (R3) shapes. The plugin AABB is cast to AABB_v1_8_R3 and its NMS
 * handle is passed on. Unless the caller skips it, the bounding box from getBounds must overlap
 * before the subclass's postBoundsOverlapsWithAABB is consulted. Subclasses supply bounds, the
 * exact test and offset.
 */
package com.caltevik.heroes.nms.versions.physics.collision;

import com.caltevik.heroes.nms.physics.collision.AABB;
import com.caltevik.heroes.nms.physics.collision.ColliderVolume;

import net.minecraft.server.v1_8_R3.AxisAlignedBB;

import org.bukkit.util.Vector;

public abstract class BaseColliderVolume_v1_8_R3 implements ColliderVolume
{
    @Override
    public abstract AABB_v1_8_R3 getBounds();

    @Override
    public final boolean overlapsWithAABB(AABB aabb, boolean ignoreBoundsCheck)
    {
        // Any AABB from a different server version makes this cast throw ClassCastException.
        return this.overlapsWithAABB(((AABB_v1_8_R3) aabb).getHandle(), ignoreBoundsCheck);
    }

    @Override
    public final boolean overlapsWithAABB(AABB aabb)
    {
        return this.overlapsWithAABB(aabb, false);
    }

    public boolean overlapsWithAABB(AxisAlignedBB nmsAABB, boolean ignoreBoundsCheck)
    {
        // A false flag means a bounding-box miss returns false at once; true bypasses the box and
        // relies on the exact test alone.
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
    public abstract BaseColliderVolume_v1_8_R3 offset(double x, double y, double z);

    @Override
    public abstract BaseColliderVolume_v1_8_R3 offset(Vector vector);
}
