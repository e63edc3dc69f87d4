/*
 * Models an immutable sphere collider for the 1.9 R2 server: a center, a non-negative radius and a
 * precomputed cube around it. getBounds hands out that cube, while postBoundsOverlapsWithAABB runs
 * the exact sphere-versus-box test in aabbOverlap. offset, expand and contract never mutate; each
 * builds a new sphere, and so a new cube.
 */
package com.caltevik.heroes.nms.versions.physics.collision;

import com.caltevik.heroes.nms.physics.collision.Sphere;

import net.minecraft.server.v1_9_R2.AxisAlignedBB;

import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class Sphere_v1_9_R2 extends BaseColliderVolume_v1_9_R2 implements Sphere {

    /**
     * Finds the squared distance from the center to the nearest point of the box. For each axis
     * where the center lies below the min (a, b, c) or above the max (d, e, f), it subtracts the
     * squared gap from radius squared; an axis where the center is inside adds nothing. Example:
     * box 0..1 on every axis and center (3, 0.5, 0.5): only x contributes (3 - 1)^2 = 4, so radius
     * 2 leaves 0 (false) and radius 2.5 leaves 2.25 (true).
     */
    public static boolean aabbOverlap(AxisAlignedBB nmsAABB, double cX, double cY, double cZ, double radius) {
        double distanceSq = NumberConversions.square(radius);
        if (cX < nmsAABB.a) {
            distanceSq -= NumberConversions.square(cX - nmsAABB.a);
        }
        else if (cX > nmsAABB.d) {
            distanceSq -= NumberConversions.square(cX - nmsAABB.d);
        }
        if (cY < nmsAABB.b) {
            distanceSq -= NumberConversions.square(cY - nmsAABB.b);
        }
        else if (cY > nmsAABB.e) {
            distanceSq -= NumberConversions.square(cY - nmsAABB.e);
        }
        if (cZ < nmsAABB.c) {
            distanceSq -= NumberConversions.square(cZ - nmsAABB.c);
        }
        else if (cZ > nmsAABB.f) {
            distanceSq -= NumberConversions.square(cZ - nmsAABB.f);
        }
        // Strict test, so a box that only touches the surface does not count as overlapping.
        return distanceSq > 0d;
    }

    private final double cX, cY, cZ;
    private final double radius;
    private final AABB_v1_9_R2 bounds;

    public Sphere_v1_9_R2(double cX, double cY, double cZ, double radius) {
        this.cX = cX;
        this.cY = cY;
        this.cZ = cZ;
        this.radius = Math.abs(radius);
        this.bounds = AABB_v1_9_R2.createGeneric(cX - radius, cY - radius, cZ - radius, cX + radius, cY + radius, cZ + radius);
    }

    @Override
    public AABB_v1_9_R2 getBounds() {
        return bounds;
    }

    @Override
    public boolean postBoundsOverlapsWithAABB(AxisAlignedBB nmsAABB) {
        return aabbOverlap(nmsAABB, cX, cY, cZ, radius);
    }

    @Override
    public double getCenterX() {
        return cX;
    }

    @Override
    public double getCenterY() {
        return cY;
    }

    @Override
    public double getCenterZ() {
        return cZ;
    }

    @Override
    public Vector getCenter() {
        return new Vector(cX, cY, cZ);
    }

    @Override
    public double getRadius() {
        return radius;
    }

    @Override
    public Sphere_v1_9_R2 offset(double x, double y, double z) {
        return new Sphere_v1_9_R2(cX + x, cY + y, cZ + z, radius);
    }

    @Override
    public Sphere_v1_9_R2 offset(Vector vector) {
        return offset(vector.getX(), vector.getY(), vector.getZ());
    }

    @Override
    public Sphere_v1_9_R2 expand(double amount) {
        return new Sphere_v1_9_R2(cX, cY, cZ, radius + amount);
    }

    @Override
    public Sphere_v1_9_R2 contract(double amount) {
        return new Sphere_v1_9_R2(cX, cY, cZ, radius - amount);
    }

    @Override
    public boolean containsPoint(double x, double y, double z) {
        // Inclusive at the surface, unlike aabbOverlap: with center (0, 0, 0) and radius 1, the
        // point (1, 0, 0) gives 1 <= 1 and counts as inside.
        return NumberConversions.square(x - cX) + NumberConversions.square(y - cY) + NumberConversions.square(z - cZ) <= NumberConversions.square(radius);
    }

    @Override
    public boolean containsPoint(Vector point) {
        return containsPoint(point.getX(), point.getY(), point.getZ());
    }

}
