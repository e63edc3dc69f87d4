/*
 * Wraps a Bukkit BoundingBox as a collider that can be tested for overlap, moved, resized, merged
 * and ray-cast against. Every method that changes the shape clones the wrapped box, changes the
 * clone and wraps it in a new instance, so the receiver keeps its corners. Overlap requests come
 * in through R_BaseColliderVolume, which tests getBounds first and then
 * postBoundsOverlapsWithAABB; for a box, both tests use this same box.
 */
package com.caltevik.heroes.nms.versions.physics.collision;

import com.caltevik.heroes.nms.physics.collision.AABB;
import com.caltevik.heroes.nms.versions.physics.R_RayCastHit;

import javax.annotation.Nullable;

import org.bukkit.entity.Entity;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class AxisAlignedBoundingBox extends R_BaseColliderVolume implements AABB {

	/**
	 * Final reference, but getBoundingBox hands out this very object and the BoundingBox
	 * constructor stores its argument as given, so changes made through either reference reach
	 * this instance.
	 */
	private final BoundingBox aabb;

	public AxisAlignedBoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
		this.aabb = new BoundingBox(x1, y1, z1, x2, y2, z2);
	}

	public AxisAlignedBoundingBox(Vector corner1, Vector corner2) {
		this.aabb = BoundingBox.of(corner1, corner2);
	}

	public AxisAlignedBoundingBox(BoundingBox aabb) {
		this.aabb = aabb;
	}

	public BoundingBox getBoundingBox() {
		return this.aabb;
	}

	/**
	 * Copies the six corner values of any AABB implementation into a new box. It reads nothing
	 * from this instance, and combine relies on it to accept boxes of other classes.
	 */
	public AxisAlignedBoundingBox convertFromAABB(AABB aabb) {
		return new AxisAlignedBoundingBox(
				aabb.getMinX(),
				aabb.getMinY(),
				aabb.getMinZ(),
				aabb.getMaxX(),
				aabb.getMaxY(),
				aabb.getMaxZ()
				);
	}

	public static AxisAlignedBoundingBox createGenericFromEntity(Entity entity) {
		return new AxisAlignedBoundingBox(entity.getBoundingBox());
	}

	@Override
	public double getMinX() {
		return this.aabb.getMinX();
	}

	@Override
	public double getMinY() {
		return this.aabb.getMinY();
	}

	@Override
	public double getMinZ() {
		return this.aabb.getMinZ();
	}

	@Override
	public Vector getMin() {
		return this.aabb.getMin();
	}

	@Override
	public double getMaxX() {
		return this.aabb.getMaxX();
	}

	@Override
	public double getMaxY() {
		return this.aabb.getMaxY();
	}

	@Override
	public double getMaxZ() {
		return this.aabb.getMaxZ();
	}

	@Override
	public Vector getMax() {
		return this.aabb.getMax();
	}

	@Override
	public double getCenterX() {
		return this.aabb.getCenterX();
	}

	@Override
	public double getCenterY() {
		return this.aabb.getCenterY();
    }

	@Override
	public double getCenterZ() {
		return this.aabb.getCenterZ();
    }

	@Override
	public Vector getCenter() {
		return this.aabb.getCenter();
	}

	/**
	 * Clones first because Bukkit's expandDirectional changes the box it is called on. A positive
	 * amount moves the max face and a negative amount moves the min face, so extend(2, 0, 0) on x
	 * 0..1 gives x 0..3.
	 */
	@Override
	public AxisAlignedBoundingBox extend(double x, double y, double z) {
		return new AxisAlignedBoundingBox(this.aabb.clone().expandDirectional(x, y, z));
	}

	@Override
	public AxisAlignedBoundingBox extend(Vector vector) {
		return new AxisAlignedBoundingBox(this.aabb.clone().expandDirectional(vector));
	}

	/**
	 * A box is its own bounds, so the broad test and the exact test in R_BaseColliderVolume run on
	 * the same box.
	 */
	@Override
	public AxisAlignedBoundingBox getBounds() {
		return this;
	}

	@Override
	public boolean postBoundsOverlapsWithAABB(AxisAlignedBoundingBox nmsAABB) {
        return this.aabb.overlaps(nmsAABB.getBoundingBox());
    }

	/**
	 * Shifts both corners by the same amount, so x 0..1 offset by (2, 0, 0) becomes x 2..3.
	 */
	@Override
	public AxisAlignedBoundingBox offset(double x, double y, double z) {
		return new AxisAlignedBoundingBox(this.getMinX() + x, this.getMinY() + y, this.getMinZ() + z, this.getMaxX() + x, this.getMaxY() + y, this.getMaxZ() + z);
	}

	@Override
	public AxisAlignedBoundingBox offset(Vector vector) {
		return this.offset(vector.getX(), vector.getY(), vector.getZ());
	}

	@Override
	public boolean containsPoint(double x, double y, double z) {
		return this.aabb.contains(x, y, z);
	}

	@Override
	public boolean containsPoint(Vector point) {
		return this.aabb.contains(point);
	}

	/**
	 * Passes negated amounts to Bukkit's expand, which moves each face inward. For example,
	 * contract(1, 0, 0) on x 0..4 gives x 1..3.
	 */
	@Override
	public AxisAlignedBoundingBox contract(double x, double y, double z) {
		return new AxisAlignedBoundingBox(this.aabb.clone().expand(-x, -y, -z));
	}

	@Override
	public AxisAlignedBoundingBox contract(double value) {
		return new AxisAlignedBoundingBox(this.aabb.clone().expand(-value));
	}

	public AxisAlignedBoundingBox expand(double x, double y, double z) {
		return new AxisAlignedBoundingBox(this.aabb.clone().expand(x, y, z));
	}

	public AxisAlignedBoundingBox expand(double amount) {
		return new AxisAlignedBoundingBox(this.aabb.clone().expand(amount));
	}

	/**
	 * Converts other first and then unions it into a clone, giving the smallest box that encloses
	 * both. For example, x 0..1 combined with x 3..4 gives x 0..4.
	 */
	@Override
	public AxisAlignedBoundingBox combine(AABB other) {
		return new AxisAlignedBoundingBox(this.aabb.clone().union(this.convertFromAABB(other).getBoundingBox()));
	}

	@Nullable
	public Vector intersectLine(Vector start, Vector end) {
		Vector ray = end.clone().subtract(start);
		// The trace length is ceil(length + 0.5), so for a segment of length 3 the trace runs 4
		// units along the direction. A hit up to that far counts, and a miss returns null.
		RayTraceResult result = this.aabb.rayTrace(start, ray, NumberConversions.ceil(ray.length() + 0.5));
		return (result != null) ? result.getHitPosition() : null;
	}

	/**
	 * The trace limit is the segment's own length, so only hits between start and end are found.
	 * The Bukkit result, which is null when nothing is hit, is passed to R_RayCastHit as given.
	 */
	@Override
	public R_RayCastHit rayCast(Vector start, Vector end) {
		return new R_RayCastHit(this.aabb.rayTrace(start, end.clone().subtract(start), start.distance(end)));
	}
}
