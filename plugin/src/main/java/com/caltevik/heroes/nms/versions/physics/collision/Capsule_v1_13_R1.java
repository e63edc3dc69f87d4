/*
 * Models a capsule, every point within radius of the segment from point 1 to point 2, as a
 * collider tested against the server's native AxisAlignedBB boxes. The constructor fixes the
 * endpoints and radius in final fields and precomputes a bounding box padded by the radius.
 * getBounds hands out that box, and postBoundsOverlapsWithAABB gives the exact answer through
 * R_Capsule.segmentDistanceSquared. offset, expand and contract build new capsules through the
 * constructor, so each result gets bounds that match its own endpoints and radius.
 */
package com.caltevik.heroes.nms.versions.physics.collision;

import com.caltevik.heroes.nms.physics.collision.Capsule;

import net.minecraft.server.v1_13_R2.AxisAlignedBB;

import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class Capsule_v1_13_R1 extends BaseColliderVolume_v1_13_R1 implements Capsule {

	private final double x1, y1, z1, x2, y2, z2, radius;
	private final AABB_v1_13_R1 bounds;

	/**
	 * The box's a to f fields fill segmentDistanceSquared's minX, minY, minZ, maxX, maxY, maxZ
	 * slots. The comparison is strict, so a squared distance of exactly 1.0 against radius 1 is
	 * not an overlap.
	 */
	public static boolean aabbOverlap(AxisAlignedBB nmsAABB, double x1, double y1, double z1, double x2, double y2, double z2, double radius) {
		return R_Capsule.segmentDistanceSquared(nmsAABB.a, nmsAABB.b, nmsAABB.c, nmsAABB.d, nmsAABB.e, nmsAABB.f,
				x1, y1, z1, x2, y2, z2) < NumberConversions.square(radius);
	}

	public Capsule_v1_13_R1(double x1, double y1, double z1, double x2, double y2, double z2, double radius) {
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		this.x2 = x2;
		this.y2 = y2;
		this.z2 = z2;
		// A negative radius is stored as its magnitude, so -3 becomes 3, and the bounds below use
		// that stored value.
		this.radius = Math.abs(radius);
		// Each axis runs from the smaller endpoint minus radius to the larger plus radius. For
		// example, points (0,0,0) and (4,2,0) with radius 1 give (-1,-1,-1) to (5,3,1).
		this.bounds = AABB_v1_13_R1.createGeneric(Math.min(x1, x2) - this.radius, Math.min(y1, y2) - this.radius, Math.min(z1, z2) - this.radius,
				Math.max(x1, x2) + this.radius, Math.max(y1, y2) + this.radius, Math.max(z1, z2) + this.radius);
	}

	@Override
	public AABB_v1_13_R1 getBounds() {
		return this.bounds;
	}

	@Override
	public boolean postBoundsOverlapsWithAABB(AxisAlignedBB nmsAABB) {
		return Capsule_v1_13_R1.aabbOverlap(nmsAABB, this.x1, this.y1, this.z1, this.x2, this.y2, this.z2, this.radius);
	}

	@Override
	public double getX1() {
		return this.x1;
	}

	@Override
	public double getY1() {
		return this.y1;
	}

	@Override
	public double getZ1() {
		return this.z1;
	}

	@Override
	public Vector getPoint1() {
		return new Vector(this.x1, this.y1, this.z1);
	}

	@Override
	public double getX2() {
		return this.x2;
	}

	@Override
	public double getY2() {
		return this.y2;
	}

	@Override
	public double getZ2() {
		return this.z2;
	}

	@Override
	public Vector getPoint2() {
		return new Vector(this.x2, this.y2, this.z2);
	}

	@Override
	public double getRadius() {
		return this.radius;
	}

	@Override
	public Capsule_v1_13_R1 offset(double x, double y, double z) {
		return new Capsule_v1_13_R1(this.x1 + x, this.y1 + y, this.z1 + z, this.x2 + x, this.y2 + y, this.z2 + z, this.radius);
	}

	@Override
	public Capsule_v1_13_R1 offset(Vector vector) {
		return this.offset(vector.getX(), vector.getY(), vector.getZ());
	}

	@Override
	public Capsule_v1_13_R1 expand(double amount) {
		return new Capsule_v1_13_R1(this.x1, this.y1, this.z1, this.x2, this.y2, this.z2, this.radius + amount);
	}

	@Override
	public Capsule_v1_13_R1 contract(double amount) {
		return new Capsule_v1_13_R1(this.x1, this.y1, this.z1, this.x2, this.y2, this.z2, this.radius - amount);
	}

	@Override
	public boolean containsPoint(double x, double y, double z) {
		// The point goes in as a zero-size box, so the result is its squared distance to the
		// segment. Unlike aabbOverlap this uses <=, so a point exactly radius away counts as
		// inside.
		return R_Capsule.segmentDistanceSquared(x, y, z, x, y, z, this.x1, this.y1, this.z1, this.x2, this.y2, this.z2) <= NumberConversions.square(this.radius);
	}

	@Override
	public boolean containsPoint(Vector point) {
		return this.containsPoint(point.getX(), point.getY(), point.getZ());
	}
}
