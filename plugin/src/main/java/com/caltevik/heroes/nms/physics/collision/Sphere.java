/*
 * Sphere collider given by a center and a radius. Its offset, expand and contract return a Sphere,
 * so calls specific to the sphere can be chained.
 */
package com.caltevik.heroes.nms.physics.collision;

import org.bukkit.util.Vector;

public interface Sphere extends ColliderVolume {
    double getCenterX();

    double getCenterY();

    double getCenterZ();

    Vector getCenter();

    double getRadius();

    @Override
    Sphere offset(double x, double y, double z);

    @Override
    Sphere offset(Vector offset);

    Sphere expand(double amount);

    Sphere contract(double amount);
}
