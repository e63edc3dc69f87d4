// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.util;

import org.bukkit.block.BlockFace;

public class BoundingBox implements Cloneable {
    private double minX;
    private double minY;
    private double minZ;
    private double maxX;
    private double maxY;
    private double maxZ;

    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        resize(x1, y1, z1, x2, y2, z2);
    }

    public static BoundingBox of(Vector corner1, Vector corner2) {
        return new BoundingBox(corner1.getX(), corner1.getY(), corner1.getZ(), corner2.getX(), corner2.getY(), corner2.getZ());
    }

    private BoundingBox resize(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
        return this;
    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMinZ() {
        return minZ;
    }

    public Vector getMin() {
        return new Vector(minX, minY, minZ);
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public double getMaxZ() {
        return maxZ;
    }

    public Vector getMax() {
        return new Vector(maxX, maxY, maxZ);
    }

    public double getCenterX() {
        return minX + (maxX - minX) * 0.5;
    }

    public double getCenterY() {
        return minY + (maxY - minY) * 0.5;
    }

    public double getCenterZ() {
        return minZ + (maxZ - minZ) * 0.5;
    }

    public Vector getCenter() {
        return new Vector(getCenterX(), getCenterY(), getCenterZ());
    }

    // Grows (or, with negative values, shrinks) the box by the given amounts on both sides of each axis.
    public BoundingBox expand(double x, double y, double z) {
        // Over-shrinking only swaps min and max, unlike Bukkit, which collapses the side toward
        // the center. For example, x 0..2 expanded by -2 stays 0..2 here but becomes 1..1 in
        // Bukkit.
        return resize(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    public BoundingBox expand(double expansion) {
        return expand(expansion, expansion, expansion);
    }

    // Grows the box only on the side each component points to.
    public BoundingBox expandDirectional(double dirX, double dirY, double dirZ) {
        return resize(minX + Math.min(dirX, 0), minY + Math.min(dirY, 0), minZ + Math.min(dirZ, 0),
                maxX + Math.max(dirX, 0), maxY + Math.max(dirY, 0), maxZ + Math.max(dirZ, 0));
    }

    public BoundingBox expandDirectional(Vector direction) {
        return expandDirectional(direction.getX(), direction.getY(), direction.getZ());
    }

    public BoundingBox union(BoundingBox other) {
        return resize(Math.min(minX, other.minX), Math.min(minY, other.minY), Math.min(minZ, other.minZ),
                Math.max(maxX, other.maxX), Math.max(maxY, other.maxY), Math.max(maxZ, other.maxZ));
    }

    public boolean overlaps(BoundingBox other) {
        return minX < other.maxX && maxX > other.minX
                && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public boolean contains(Vector position) {
        return contains(position.getX(), position.getY(), position.getZ());
    }

    // Slab test: the ray enters the box where it has crossed the near plane of all three axes. A ray
    // that starts inside the box hits the face it leaves through.
    public RayTraceResult rayTrace(Vector start, Vector direction, double maxDistance) {
        Vector dir = direction.clone().normalize();
        double[] from = {start.getX(), start.getY(), start.getZ()};
        double[] dirs = {dir.getX(), dir.getY(), dir.getZ()};
        double[] mins = {minX, minY, minZ};
        double[] maxs = {maxX, maxY, maxZ};
        BlockFace[] minFaces = {BlockFace.WEST, BlockFace.DOWN, BlockFace.NORTH};
        BlockFace[] maxFaces = {BlockFace.EAST, BlockFace.UP, BlockFace.SOUTH};
        double tEnter = Double.NEGATIVE_INFINITY;
        double tExit = Double.POSITIVE_INFINITY;
        BlockFace enterFace = null;
        BlockFace exitFace = null;
        for (int i = 0; i < 3; i++) {
            if (dirs[i] == 0) {
                if (from[i] < mins[i] || from[i] > maxs[i]) {
                    return null;
                }
                continue;
            }
            double t1 = (mins[i] - from[i]) / dirs[i];
            double t2 = (maxs[i] - from[i]) / dirs[i];
            BlockFace f1 = minFaces[i];
            BlockFace f2 = maxFaces[i];
            if (dirs[i] < 0) {
                double t = t1;
                t1 = t2;
                t2 = t;
                BlockFace f = f1;
                f1 = f2;
                f2 = f;
            }
            if (t1 > tEnter) {
                tEnter = t1;
                enterFace = f1;
            }
            if (t2 < tExit) {
                tExit = t2;
                exitFace = f2;
            }
        }
        if (tExit < 0 || tEnter > tExit) {
            return null;
        }
        double t = tEnter >= 0 ? tEnter : tExit;
        BlockFace face = tEnter >= 0 ? enterFace : exitFace;
        if (t > maxDistance) {
            return null;
        }
        return new RayTraceResult(start.clone().add(dir.multiply(t)), face);
    }

    @Override
    public BoundingBox clone() {
        try {
            return (BoundingBox) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        // The format differs from Bukkit's, which names each field, as in minX=.
        return "BoundingBox[" + minX + "," + minY + "," + minZ + " -> " + maxX + "," + maxY + "," + maxZ + "]";
    }
}
