/*
 * Declares an axis-aligned box collider: its min, max and center coordinates, operations that each
 * return an AABB after extending, contracting, shifting or merging, and a ray test between two
 * points that yields a RayCastHit.
 */
package com.caltevik.heroes.nms.physics.collision;

import com.caltevik.heroes.nms.physics.RayCastHit;

import org.bukkit.util.Vector;

public interface AABB extends ColliderVolume {
    double getMinX();

    double getMinY();

    double getMinZ();

    Vector getMin();

    double getMaxX();

    double getMaxY();

    double getMaxZ();

    Vector getMax();

    double getCenterX();

    double getCenterY();

    double getCenterZ();

    Vector getCenter();

    AABB extend(double x, double y, double z);

    AABB extend(Vector amount);

    /**
     * Narrows ColliderVolume's return type to AABB, so chained calls keep the box methods.
     */
    @Override
    AABB offset(double x, double y, double z);

    @Override
    AABB offset(Vector offset);

    AABB contract(double x, double y, double z);

    AABB contract(double amount);

    AABB combine(AABB other);

    RayCastHit rayCast(Vector start, Vector end);
}
