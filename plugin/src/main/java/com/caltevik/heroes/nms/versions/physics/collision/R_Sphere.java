/*
 * Models an immutable sphere collider from a centre and a radius, with a precomputed box around it
 * for the broad test in R_BaseColliderVolume. The exact test, aabbOverlap, measures how far the
 * centre lies outside the other box along each axis. offset, expand and contract each return a new
 * sphere instead of changing this one.
 */
package com.caltevik.heroes.nms.versions.physics.collision;

import com.caltevik.heroes.nms.physics.collision.Sphere;

import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class R_Sphere extends R_BaseColliderVolume implements Sphere {

	private final double cX, cY, cZ, radius;
	private final AxisAlignedBoundingBox bounds;

	/**
	 * Starts from radius squared and subtracts the squared gap to the nearest face on each axis
	 * where the centre lies outside the box; an axis where the centre is inside subtracts nothing.
	 * For centre (0,0,0), radius 2 and a box of x 1..3 with y and z -1..1, 4 minus 1 leaves 3,
	 * which is an overlap. With x 2..3 it leaves 0, which is not an overlap.
	 */
	public static boolean aabbOverlap(AxisAlignedBoundingBox AABB, double cX, double cY, double cZ, double radius) {
		double distanceSq = NumberConversions.square(radius);
		double minX = AABB.getMinX();
		double minY = AABB.getMinY();
		double minZ = AABB.getMinZ();
		double maxX = AABB.getMaxX();
		double maxY = AABB.getMaxY();
		double maxZ = AABB.getMaxZ();

        if (cX < minX)
            distanceSq -= NumberConversions.square(cX - minX);
        else if (cX > maxX)
            distanceSq -= NumberConversions.square(cX - maxX);

        if (cY < minY)
            distanceSq -= NumberConversions.square(cY - minY);
        else if (cY > maxY)
            distanceSq -= NumberConversions.square(cY - maxY);

        if (cZ < minZ)
            distanceSq -= NumberConversions.square(cZ - minZ);
        else if (cZ > maxZ)
            distanceSq -= NumberConversions.square(cZ - maxZ);

        // The comparison is strictly greater than zero, so a box that only touches the surface
        // does not count as overlapping.
        return distanceSq > 0.0D;
    }

	public R_Sphere(double cX, double cY, double cZ, double radius) {
		this.cX = cX;
		this.cY = cY;
		this.cZ = cZ;
		// A negative radius is stored as its absolute value.
		this.radius = Math.abs(radius);
		// The bounds span from centre minus radius to centre plus radius on each axis. For
		// example, centre (0,64,0) with radius 2 gives x -2..2, y 62..66, z -2..2.
		this.bounds = new AxisAlignedBoundingBox(cX - radius, cY - radius, cZ - radius, cX + radius, cY + radius, cZ + radius);
	}

	@Override
	public AxisAlignedBoundingBox getBounds() {
		return this.bounds;
	}

	@Override
	public boolean postBoundsOverlapsWithAABB(AxisAlignedBoundingBox nmsAABB) {
		return aabbOverlap(nmsAABB, this.cX, this.cY, this.cZ, this.radius);
	}

	@Override
	public double getCenterX() {
		return this.cX;
	}

	@Override
	public double getCenterY() {
		return this.cY;
    }

	@Override
	public double getCenterZ() {
		return this.cZ;
    }

	@Override
	public Vector getCenter() {
		// Builds a new Vector on each call, so changes to the returned vector do not affect the
		// stored centre.
		return new Vector(this.cX, this.cY, this.cZ);
	}

	@Override
	public double getRadius() {
		return this.radius;
	}

	@Override
	public R_Sphere offset(double x, double y, double z) {
		return new R_Sphere(this.cX + x, this.cY + y, this.cZ + z, this.radius);
	}

	@Override
	public R_Sphere offset(Vector vector) {
		return this.offset(vector.getX(), vector.getY(), vector.getZ());
	}

	@Override
	public R_Sphere expand(double amount) {
		return new R_Sphere(this.cX, this.cY, this.cZ, this.radius + amount);
	}

	/**
	 * Contracting by more than the radius produces a negative value, which the constructor stores
	 * as positive. For example, radius 1 contracted by 3 becomes radius 2.
	 */
	@Override
	public R_Sphere contract(double amount) {
		return new R_Sphere(this.cX, this.cY, this.cZ, this.radius - amount);
	}

	@Override
    public boolean containsPoint(double x, double y, double z) {
		// Compares squared distances, so no square root is needed, and points exactly on the
		// surface count as inside. For example, point (2,0,0) against centre (0,0,0) with radius 2
		// gives 4 <= 4.
		return (NumberConversions.square(x - this.cX) + NumberConversions.square(y - this.cY) + NumberConversions.square(z - this.cZ)) <= NumberConversions.square(this.radius);
    }

	@Override
    public boolean containsPoint(Vector point) {
		return this.containsPoint(point.getX(), point.getY(), point.getZ());
    }
}
