/*
 * Represents a fixed sphere, a centre plus a radius, as a collider over the box type used by
 * BaseColliderVolume_v1_13_R1. The constructor precomputes a surrounding box for the broad test,
 * and aabbOverlap gives the exact sphere-against-box answer. Moving or resizing returns a fresh
 * sphere, so instances never change.
 */
package com.caltevik.heroes.nms.versions.physics.collision;

import com.caltevik.heroes.nms.physics.collision.Sphere;

import net.minecraft.server.v1_13_R2.AxisAlignedBB;

import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class Sphere_v1_13_R1 extends BaseColliderVolume_v1_13_R1 implements Sphere {

	private final double cX, cY, cZ, radius;
	private final AABB_v1_13_R1 bounds;

	/**
	 * Starts at radius squared and, for each axis, subtracts the squared gap when the centre is
	 * below a, b or c or above d, e or f, pairing a with d, b with e and c with f. With radius 2
	 * and the centre 1 below a but inside the other pairs, 4 minus 1 leaves 3, which counts as an
	 * overlap.
	 */
	public static boolean aabbOverlap(AxisAlignedBB nmsAABB, double cX, double cY, double cZ, double radius) {
		double distanceSq = NumberConversions.square(radius);

        if (cX < nmsAABB.a)
            distanceSq -= NumberConversions.square(cX - nmsAABB.a);
        else if (cX > nmsAABB.d)
            distanceSq -= NumberConversions.square(cX - nmsAABB.d);

        if (cY < nmsAABB.b)
            distanceSq -= NumberConversions.square(cY - nmsAABB.b);
        else if (cY > nmsAABB.e)
            distanceSq -= NumberConversions.square(cY - nmsAABB.e);

        if (cZ < nmsAABB.c)
            distanceSq -= NumberConversions.square(cZ - nmsAABB.c);
        else if (cZ > nmsAABB.f)
            distanceSq -= NumberConversions.square(cZ - nmsAABB.f);

        // Touching alone leaves exactly zero, which returns false.
        return distanceSq > 0.0D;
    }

	public Sphere_v1_13_R1(double cX, double cY, double cZ, double radius) {
		this.cX = cX;
		this.cY = cY;
		this.cZ = cZ;
		// Stores the absolute radius, so -3 becomes 3.
		this.radius = Math.abs(radius);
		// The generic box runs from centre minus radius to centre plus radius per axis. For
		// example, centre (10,0,0) with radius 1 gives x 9..11.
		this.bounds = AABB_v1_13_R1.createGeneric(cX - radius, cY - radius, cZ - radius, cX + radius, cY + radius, cZ + radius);
	}

	@Override
	public AABB_v1_13_R1 getBounds() {
		return this.bounds;
	}

	@Override
	public boolean postBoundsOverlapsWithAABB(AxisAlignedBB nmsAABB) {
		return Sphere_v1_13_R1.aabbOverlap(nmsAABB, this.cX, this.cY, this.cZ, this.radius);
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
		// Each call returns a new Vector built from the stored coordinates.
		return new Vector(this.cX, this.cY, this.cZ);
	}

	@Override
	public double getRadius() {
		return this.radius;
	}

	@Override
	public Sphere_v1_13_R1 offset(double x, double y, double z) {
		return new Sphere_v1_13_R1(this.cX + x, this.cY + y, this.cZ + z, this.radius);
	}

	@Override
	public Sphere_v1_13_R1 offset(Vector vector) {
		return this.offset(vector.getX(), vector.getY(), vector.getZ());
	}

	@Override
	public Sphere_v1_13_R1 expand(double amount) {
		return new Sphere_v1_13_R1(this.cX, this.cY, this.cZ, this.radius + amount);
	}

	@Override
	public Sphere_v1_13_R1 contract(double amount) {
		// Radius 1 contracted by 3 gives -2, which the constructor stores as 2.
		return new Sphere_v1_13_R1(this.cX, this.cY, this.cZ, this.radius - amount);
	}

	@Override
    public boolean containsPoint(double x, double y, double z) {
		// Checks squared distance against squared radius, with the surface included. For example,
		// (0,3,0) from the origin with radius 3 gives 9 <= 9.
		return (NumberConversions.square(x - this.cX) + NumberConversions.square(y - this.cY) + NumberConversions.square(z - this.cZ)) <= NumberConversions.square(this.radius);
    }

	@Override
    public boolean containsPoint(Vector point) {
		return this.containsPoint(point.getX(), point.getY(), point.getZ());
    }
}
