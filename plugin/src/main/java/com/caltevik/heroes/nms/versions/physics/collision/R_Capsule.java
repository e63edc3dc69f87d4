/*
 * Implements the capsule collider on the plugin's own AxisAlignedBoundingBox and supplies the
 * segment-to-box distance that the versioned capsule classes call as well. Construction stores the
 * endpoints and the radius magnitude and precomputes radius-padded bounds. Both
 * postBoundsOverlapsWithAABB and containsPoint reduce to segmentDistanceSquared compared with the
 * squared radius; a point is passed as a box with min equal to max. offset, expand and contract
 * return new instances rather than changing this one.
 */
package com.caltevik.heroes.nms.versions.physics.collision;

import com.caltevik.heroes.nms.physics.collision.Capsule;

import java.util.Arrays;

import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

/**
 * All points within radius of the segment from point 1 to point 2.
 */
public class R_Capsule extends R_BaseColliderVolume implements Capsule {

	private final double x1, y1, z1, x2, y2, z2, radius;
	private final AxisAlignedBoundingBox bounds;

	/**
	 * Strict comparison: a box exactly radius from the segment, such as squared distance 4.0
	 * against radius 2, is not an overlap.
	 */
	public static boolean aabbOverlap(AxisAlignedBoundingBox AABB, double x1, double y1, double z1, double x2, double y2, double z2, double radius) {
		return segmentDistanceSquared(AABB.getMinX(), AABB.getMinY(), AABB.getMinZ(), AABB.getMaxX(), AABB.getMaxY(), AABB.getMaxZ(),
				x1, y1, z1, x2, y2, z2) < NumberConversions.square(radius);
	}

	/**
	 * Squared distance between the segment (x1, y1, z1)-(x2, y2, z2) and the box; 0 when they touch. A box
	 * with min equal to max is a point.
	 */
	public static double segmentDistanceSquared(double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
			double x1, double y1, double z1, double x2, double y2, double z2) {
		double[] min = {minX, minY, minZ};
		double[] max = {maxX, maxY, maxZ};
		double[] start = {x1, y1, z1};
		// A point on the segment is start + dir * t for t from 0 to 1.
		double[] dir = {x2 - x1, y2 - y1, z2 - z1};

		// The squared distance to the box is convex along the segment and quadratic between the points
		// where the segment crosses a face plane, so each piece is minimised in closed form.
		double[] cuts = new double[8];
		int count = 0;
		// Eight slots fit the two endpoints plus at most two face-plane crossings on each of the
		// three axes.
		cuts[count++] = 0.0D;
		cuts[count++] = 1.0D;
		for (int axis = 0; axis < 3; axis++) {
			// An axis the segment does not move along never crosses its planes, and skipping it
			// also avoids dividing by zero.
			if (dir[axis] != 0.0D) {
				for (double plane : new double[] {min[axis], max[axis]}) {
					double t = (plane - start[axis]) / dir[axis];
					// Only crossings strictly inside the segment are added, because 0 and 1 are
					// already cuts.
					if (t > 0.0D && t < 1.0D)
						cuts[count++] = t;
				}
			}
		}
		// Between consecutive sorted cuts, each axis stays below, inside or above the box, so the
		// bound it is measured to is fixed within a piece.
		Arrays.sort(cuts, 0, count);

		double best = Double.MAX_VALUE;
		for (int i = 0; i + 1 < count; i++) {
			// The midpoint decides each axis's side for the whole piece. Read at a cut, a value
			// lying exactly on a face would count as inside, and that axis would drop out of num
			// and den.
			double mid = (cuts[i] + cuts[i + 1]) / 2.0D;
			double num = 0.0D, den = 0.0D;
			for (int axis = 0; axis < 3; axis++) {
				double v = start[axis] + dir[axis] * mid;
				double bound = v < min[axis] ? min[axis] : v > max[axis] ? max[axis] : v;
				// Only axes outside the box contribute. Setting the derivative of their summed
				// squares to zero gives t = -sum(dir * (start - bound)) / sum(dir * dir), which is
				// num / den.
				if (bound != v) {
					num -= dir[axis] * (start[axis] - bound);
					den += dir[axis] * dir[axis];
				}
			}
			// The minimum is clamped into the piece. When den is 0, no moving axis lies outside,
			// the distance is constant on the piece and mid serves. For example, with box [0,1]^3
			// and segment (-2,0.5,0.5) to (2,0.5,0.5), the cuts are 0, 0.5, 0.75 and 1; on the
			// first piece num 8 and den 16 give t 0.5, for a distance of 0.
			double t = den > 0.0D ? Math.max(cuts[i], Math.min(cuts[i + 1], num / den)) : mid;
			// Cuts 0 and 1 always form at least one piece, so best never stays at
			// Double.MAX_VALUE.
			best = Math.min(best, boxDistanceSquared(min, max, start, dir, t));
		}
		return best;
	}

	/**
	 * Returns the squared distance from the point at parameter t to the box, summing only the
	 * per-axis gaps below min or above max.
	 */
	private static double boxDistanceSquared(double[] min, double[] max, double[] start, double[] dir, double t) {
		double distanceSq = 0.0D;
		for (int axis = 0; axis < 3; axis++) {
			double v = start[axis] + dir[axis] * t;
			if (v < min[axis])
				distanceSq += NumberConversions.square(min[axis] - v);
			else if (v > max[axis])
				distanceSq += NumberConversions.square(v - max[axis]);
		}
		return distanceSq;
	}

	public R_Capsule(double x1, double y1, double z1, double x2, double y2, double z2, double radius) {
		this.x1 = x1;
		this.y1 = y1;
		this.z1 = z1;
		this.x2 = x2;
		this.y2 = y2;
		this.z2 = z2;
		// The magnitude of a negative radius is kept, and the bounds widen the endpoints' extremes
		// by it on every axis.
		this.radius = Math.abs(radius);
		this.bounds = new AxisAlignedBoundingBox(Math.min(x1, x2) - this.radius, Math.min(y1, y2) - this.radius, Math.min(z1, z2) - this.radius,
				Math.max(x1, x2) + this.radius, Math.max(y1, y2) + this.radius, Math.max(z1, z2) + this.radius);
	}

	@Override
	public AxisAlignedBoundingBox getBounds() {
		return this.bounds;
	}

	@Override
	public boolean postBoundsOverlapsWithAABB(AxisAlignedBoundingBox nmsAABB) {
		return aabbOverlap(nmsAABB, this.x1, this.y1, this.z1, this.x2, this.y2, this.z2, this.radius);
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
	public R_Capsule offset(double x, double y, double z) {
		return new R_Capsule(this.x1 + x, this.y1 + y, this.z1 + z, this.x2 + x, this.y2 + y, this.z2 + z, this.radius);
	}

	@Override
	public R_Capsule offset(Vector vector) {
		return this.offset(vector.getX(), vector.getY(), vector.getZ());
	}

	@Override
	public R_Capsule expand(double amount) {
		return new R_Capsule(this.x1, this.y1, this.z1, this.x2, this.y2, this.z2, this.radius + amount);
	}

	@Override
	public R_Capsule contract(double amount) {
		return new R_Capsule(this.x1, this.y1, this.z1, this.x2, this.y2, this.z2, this.radius - amount);
	}

	@Override
	public boolean containsPoint(double x, double y, double z) {
		return segmentDistanceSquared(x, y, z, x, y, z, this.x1, this.y1, this.z1, this.x2, this.y2, this.z2) <= NumberConversions.square(this.radius);
	}

	@Override
	public boolean containsPoint(Vector point) {
		return this.containsPoint(point.getX(), point.getY(), point.getZ());
	}
}
