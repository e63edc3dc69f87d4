/*
 * A sphere collider built from a center and radius. The constructor also builds a cube bounding
 * box, which the inherited overlap path tests before the exact sphere-box test in aabbOverlap. All
 * transforms return new spheres, and every test compares squared distances, so no square root is
 * taken.
 */
package com.caltevik.heroes.nms.versions.physics.collision;

import com.caltevik.heroes.nms.physics.collision.Sphere;

import net.minecraft.server.v1_10_R1.AxisAlignedBB;

import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class Sphere_v1_10_R1 extends BaseColliderVolume_v1_10_R1 implements Sphere
{
    /**
     * Checks if the specified {@link AxisAlignedBB} overlaps with the sphere given by its center and radius.
     *
     * @param nmsAABB The AABB to check
     * @return True if overlapping, false otherwise
     */
    public static boolean aabbOverlap(AxisAlignedBB nmsAABB, double cX, double cY, double cZ, double radius)
    {
        // Starts from radius squared and subtracts the squared gap on each axis where the center
        // lies below a or above d (b/e on y, c/f on z); an axis whose range holds the center
        // subtracts nothing. For example, center 0, radius 2 and an x range from 1 to 3, with the
        // y and z ranges spanning 0, leave 4 - 1 = 3.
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

        // The comparison is strict, so exact touching is no overlap: radius 1 with a gap of 1 on
        // one axis leaves 0 and returns false.
        return distanceSq > 0.0;
    }

    private final double cX, cY, cZ, radius;
    private final AABB_v1_10_R1 bounds;

    public Sphere_v1_10_R1(double cX, double cY, double cZ, double radius)
    {
        this.cX = cX;
        this.cY = cY;
        this.cZ = cZ;
        this.radius = Math.abs(radius);
        // The cube reaches radius on each side of the center; for example, center x 5 and radius 2
        // span 3 to 7 on x.
        this.bounds = AABB_v1_10_R1.createGeneric(cX - radius, cY - radius, cZ - radius, cX + radius, cY + radius, cZ + radius);
    }

    @Override
    public AABB_v1_10_R1 getBounds()
    {
        return this.bounds;
    }

    @Override
    public boolean postBoundsOverlapsWithAABB(AxisAlignedBB nmsAABB)
    {
        return aabbOverlap(nmsAABB, this.cX, this.cY, this.cZ, this.radius);
    }

    @Override
    public double getCenterX()
    {
        return this.cX;
    }

    @Override
    public double getCenterY()
    {
        return this.cY;
    }

    @Override
    public double getCenterZ()
    {
        return this.cZ;
    }

    @Override
    public Vector getCenter()
    {
        return new Vector(this.cX, this.cY, this.cZ);
    }

    @Override
    public double getRadius()
    {
        return this.radius;
    }

    @Override
    public Sphere_v1_10_R1 offset(double x, double y, double z)
    {
        // Only the center moves; the constructor rebuilds the bounding cube.
        return new Sphere_v1_10_R1(this.cX + x, this.cY + y, this.cZ + z, this.radius);
    }

    @Override
    public Sphere_v1_10_R1 offset(Vector vector)
    {
        return this.offset(vector.getX(), vector.getY(), vector.getZ());
    }

    @Override
    public Sphere_v1_10_R1 expand(double amount)
    {
        return new Sphere_v1_10_R1(this.cX, this.cY, this.cZ, this.radius + amount);
    }

    @Override
    public Sphere_v1_10_R1 contract(double amount)
    {
        return new Sphere_v1_10_R1(this.cX, this.cY, this.cZ, this.radius - amount);
    }

    @Override
    public boolean containsPoint(double x, double y, double z)
    {
        // The comparison is inclusive, so surface points count: center at the origin, radius 2 and
        // point (2, 0, 0) give 4 <= 4, which is true.
        return (NumberConversions.square(x - this.cX) + NumberConversions.square(y - this.cY) + NumberConversions.square(z - this.cZ)) <= NumberConversions.square(this.radius);
    }

    @Override
    public boolean containsPoint(Vector point)
    {
        return this.containsPoint(point.getX(), point.getY(), point.getZ());
    }
}
