/*
 * Runs overlap tests in two stages: a cheap test against the box that getBounds returns, then the
 * subclass's exact postBoundsOverlapsWithAABB. Concrete shapes implement both, along with offset
 * methods that return this type.
 */
package com.caltevik.heroes.nms.versions.physics.collision;

import com.caltevik.heroes.nms.physics.collision.AABB;
import com.caltevik.heroes.nms.physics.collision.ColliderVolume;

import net.minecraft.server.v1_13_R2.AxisAlignedBB;

import org.bukkit.util.Vector;

public abstract class BaseColliderVolume_v1_13_R2 implements ColliderVolume {

	@Override
	abstract public AABB_v1_13_R2 getBounds();

	@Override
	public final boolean overlapsWithAABB(AABB aabb, boolean ignoreBoundsCheck) {
		// Only AABB_v1_13_R2 arguments get past this cast; any other AABB throws
		// ClassCastException. The handle it exposes feeds both test stages.
		return this.overlapsWithAABB(((AABB_v1_13_R2) aabb).getHandle(), ignoreBoundsCheck);
	}

	@Override
	public final boolean overlapsWithAABB(AABB aabb) {
		return this.overlapsWithAABB(aabb, false);
	}

	/**
	 * A false ignoreBoundsCheck lets a bounds miss end the test with false. A true value skips
	 * straight to the shape's exact test.
	 */
	public boolean overlapsWithAABB(AxisAlignedBB nmsAABB, boolean ignoreBoundsCheck) {
		if (!ignoreBoundsCheck && !this.getBounds().postBoundsOverlapsWithAABB(nmsAABB))
            return false;
        return this.postBoundsOverlapsWithAABB(nmsAABB);
    }

	public final boolean overlapsWithAABB(AxisAlignedBB nmsAABB) {
		return this.overlapsWithAABB(nmsAABB, false);
	}

	abstract public boolean postBoundsOverlapsWithAABB(AxisAlignedBB nmsAABB);

	@Override
	abstract public BaseColliderVolume_v1_13_R2 offset(double x, double y, double z);

	@Override
	abstract public BaseColliderVolume_v1_13_R2 offset(Vector vector);
}
