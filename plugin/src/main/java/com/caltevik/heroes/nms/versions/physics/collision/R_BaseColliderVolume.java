/*
 * Splits each overlap query into a test against the shape's AxisAlignedBoundingBox bounds and then
 * the shape's exact test. Subclasses supply getBounds, postBoundsOverlapsWithAABB and offset
 * methods that return this type.
 */
package com.caltevik.heroes.nms.versions.physics.collision;

import com.caltevik.heroes.nms.physics.collision.AABB;
import com.caltevik.heroes.nms.physics.collision.ColliderVolume;

import org.bukkit.util.Vector;

public abstract class R_BaseColliderVolume implements ColliderVolume {

	@Override
	abstract public AxisAlignedBoundingBox getBounds();

	@Override
	public final boolean overlapsWithAABB(AABB aabb, boolean ignoreBoundsCheck) {
		// Accepts only AxisAlignedBoundingBox instances; any other AABB throws ClassCastException
		// at this cast.
		return this.overlapsWithAABB((AxisAlignedBoundingBox) aabb, ignoreBoundsCheck);
	}

	@Override
	public final boolean overlapsWithAABB(AABB aabb) {
		return this.overlapsWithAABB(aabb, false);
	}

	/**
	 * If the bounds test misses and ignoreBoundsCheck is false, the result is false without the
	 * exact test. Otherwise only the exact test decides.
	 */
	public boolean overlapsWithAABB(AxisAlignedBoundingBox nmsAABB, boolean ignoreBoundsCheck) {
		if (!ignoreBoundsCheck && !this.getBounds().postBoundsOverlapsWithAABB(nmsAABB))
            return false;
        return this.postBoundsOverlapsWithAABB(nmsAABB);
    }

	public final boolean overlapsWithAABB(AxisAlignedBoundingBox nmsAABB) {
		return this.overlapsWithAABB(nmsAABB, false);
	}

	abstract public boolean postBoundsOverlapsWithAABB(AxisAlignedBoundingBox nmsAABB);

	@Override
	abstract public R_BaseColliderVolume offset(double x, double y, double z);

	@Override
	abstract public R_BaseColliderVolume offset(Vector vector);
}
