/*
 * Capsule collider given by two end points and a radius. Its offset, expand and contract all
 * return a Capsule, and offset narrows the ColliderVolume return type so that chained calls keep
 * the capsule methods.
 */
package com.caltevik.heroes.nms.physics.collision;

import org.bukkit.util.Vector;

public interface Capsule extends ColliderVolume {
    double getX1();

    double getY1();

    double getZ1();

    Vector getPoint1();

    double getX2();

    double getY2();

    double getZ2();

    Vector getPoint2();

    double getRadius();

    @Override
    Capsule offset(double x, double y, double z);

    @Override
    Capsule offset(Vector offset);

    Capsule expand(double amount);

    Capsule contract(double amount);
}
