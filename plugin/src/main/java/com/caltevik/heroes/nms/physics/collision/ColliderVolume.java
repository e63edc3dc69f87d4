/*
 * Common contract for collision shapes: a bounding AABB, overlap tests against a box with an
 * optional full check, offsetting, and point containment tests.
 */
package com.caltevik.heroes.nms.physics.collision;

import org.bukkit.util.Vector;

public interface ColliderVolume {
    AABB getBounds();
    boolean overlapsWithAABB(AABB bounds, boolean fullCheck);
    boolean overlapsWithAABB(AABB bounds);

    ColliderVolume offset(double x, double y, double z);
    ColliderVolume offset(Vector offset);

    boolean containsPoint(double x, double y, double z);
    boolean containsPoint(Vector point);
}
