/*
 * Models a sphere collider against the server's native AxisAlignedBB. The constructor stores the
 * centre and radius magnitude and precomputes bounds reaching radius out from the centre on each
 * axis. getBounds returns those bounds, and postBoundsOverlapsWithAABB runs the exact aabbOverlap
 * test. offset, expand and contract return new spheres built through the constructor rather than
 * altering this one.
 */
package com.caltevik.heroes.nms.versions.physics.collision;

import com.caltevik.heroes.nms.physics.collision.Sphere;

import net.minecraft.server.v1_16_R2.AxisAlignedBB;

import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class Sphere_v1_16_R2 extends BaseColliderVolume_v1_16_R2 implements Sphere {

	private final double cX, cY, cZ, radius;
	private final AABB_v1_16_R2 bounds;

	public static boolean aabbOverlap(AxisAlignedBB nmsAABB, double cX, double cY, double cZ, double radius) {
		// Starts from the squared radius and subtracts the squared gap on each axis where the
		// centre lies outside the box. What remains is r² minus the squared distance to the
		// nearest box point; axes where the centre sits between min and max subtract nothing.
		double distanceSq = NumberConversions.square(radius);

        if (cX < nmsAABB.minX)
            distanceSq -= NumberConversions.square(cX - nmsAABB.minX);
        else if (cX > nmsAABB.maxX)
            distanceSq -= NumberConversions.square(cX - nmsAABB.maxX);

        if (cY < nmsAABB.minY)
            distanceSq -= NumberConversions.square(cY - nmsAABB.minY);
        else if (cY > nmsAABB.maxY)
            distanceSq -= NumberConversions.square(cY - nmsAABB.maxY);

        if (cZ < nmsAABB.minZ)
            distanceSq -= NumberConversions.square(cZ - nmsAABB.minZ);
        else if (cZ > nmsAABB.maxZ)
            distanceSq -= NumberConversions.square(cZ - nmsAABB.maxZ);

        // Only a strictly positive remainder counts. For example, centre (3, 0.5, 0.5), a unit box
        // and radius 2 give 4 - 4 = 0, which is touching but false; radius 2.1 leaves 0.41, which
        // is true.
        return distanceSq > 0.0D;
    }

	public Sphere_v1_16_R2(double cX, double cY, double cZ, double radius) {
		this.cX = cX;
		this.cY = cY;
		this.cZ = cZ;
		this.radius = Math.abs(radius);
		// For example, centre (0,64,0) with radius 2 gives bounds (-2,62,-2) to (2,66,2).
		this.bounds = AABB_v1_16_R2.createGeneric(cX - radius, cY - radius, cZ - radius, cX + radius, cY + radius, cZ + radius);
	}

	@Override
	public AABB_v1_16_R2 getBounds() {
		return this.bounds;
	}

	@Override
	public boolean postBoundsOverlapsWithAABB(AxisAlignedBB nmsAABB) {
		return Sphere_v1_16_R2.aabbOverlap(nmsAABB, this.cX, this.cY, this.cZ, this.radius);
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
		return new Vector(this.cX, this.cY, this.cZ);
	}

	@Override
	public double getRadius() {
		return this.radius;
	}

	@Override
	public Sphere_v1_16_R2 offset(double x, double y, double z) {
		return new Sphere_v1_16_R2(this.cX + x, this.cY + y, this.cZ + z, this.radius);
	}

	@Override
	public Sphere_v1_16_R2 offset(Vector vector) {
		return this.offset(vector.getX(), vector.getY(), vector.getZ());
	}

	@Override
	public Sphere_v1_16_R2 expand(double amount) {
		return new Sphere_v1_16_R2(this.cX, this.cY, this.cZ, this.radius + amount);
	}

	@Override
	public Sphere_v1_16_R2 contract(double amount) {
		return new Sphere_v1_16_R2(this.cX, this.cY, this.cZ, this.radius - amount);
	}

	@Override
    public boolean containsPoint(double x, double y, double z) {
		// Comparing squared distance with squared radius needs no square root. The <= counts a
		// point lying exactly on the surface as inside.
		return (NumberConversions.square(x - this.cX) + NumberConversions.square(y - this.cY) + NumberConversions.square(z - this.cZ)) <= NumberConversions.square(this.radius);
    }

	@Override
    public boolean containsPoint(Vector point) {
		return this.containsPoint(point.getX(), point.getY(), point.getZ());
    }
}
