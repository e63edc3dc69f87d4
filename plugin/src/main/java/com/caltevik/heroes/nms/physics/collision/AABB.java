/*
 * An axis-aligned box exposed through its min, max and center coordinates. Its shape operations
 * (extend, offset, expand, contract, combine) each return an AABB, so calls can be chained, and
 * rayCast tests a segment between two points against it.
 */
package com.caltevik.heroes.nms.physics.collision;

import com.caltevik.heroes.nms.physics.RayCastHit;

import org.bukkit.util.Vector;

public interface AABB extends ColliderVolume
{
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
    AABB extend(Vector vector);

    /**
     * Redeclared with AABB as the return type so chained calls stay typed as boxes.
     */
    @Override AABB offset(double x, double y, double z);
    @Override AABB offset(Vector vector);

    AABB expand(double x, double y, double z);
    AABB expand(double amount);

    AABB contract(double x, double y, double z);
    AABB contract(double amount);

    AABB combine(AABB other);

    RayCastHit rayCast(Vector start, Vector end);
}
