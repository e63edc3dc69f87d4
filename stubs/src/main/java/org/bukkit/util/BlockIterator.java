// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.bukkit.World;
import org.bukkit.block.Block;

// Walks, in order, every block a ray passes through, from the block holding the start point until
// the ray has gone maxDistance blocks.
public class BlockIterator implements Iterator<Block> {
    private final World world;
    private final double maxDistance;
    private final int[] block = new int[3];
    private final int[] step = new int[3];
    private final double[] tNext = new double[3];
    private final double[] tDelta = new double[3];
    private boolean first = true;

    public BlockIterator(World world, Vector start, Vector direction, double yOffset, int maxDistance) {
        this.world = world;
        // In Bukkit a maxDistance of 0 means no limit. Here 0 stops the walk after the start
        // block, since hasNext then needs a crossing at distance 0 or less.
        this.maxDistance = maxDistance;
        Vector dir = direction.clone().normalize();
        double[] from = {start.getX(), start.getY() + yOffset, start.getZ()};
        double[] dirs = {dir.getX(), dir.getY(), dir.getZ()};
        for (int i = 0; i < 3; i++) {
            block[i] = NumberConversions.floor(from[i]);
            if (dirs[i] > 0) {
                step[i] = 1;
                tDelta[i] = 1 / dirs[i];
                tNext[i] = (block[i] + 1 - from[i]) / dirs[i];
            } else if (dirs[i] < 0) {
                step[i] = -1;
                tDelta[i] = -1 / dirs[i];
                tNext[i] = (block[i] - from[i]) / dirs[i];
            } else {
                tDelta[i] = Double.POSITIVE_INFINITY;
                tNext[i] = Double.POSITIVE_INFINITY;
            }
        }
    }

    private int nextAxis() {
        int axis = 0;
        for (int i = 1; i < 3; i++) {
            if (tNext[i] < tNext[axis]) {
                axis = i;
            }
        }
        return axis;
    }

    @Override
    public boolean hasNext() {
        return first || tNext[nextAxis()] <= maxDistance;
    }

    @Override
    public Block next() {
        if (!hasNext()) {
            throw new NoSuchElementException("No more blocks");
        }
        if (first) {
            first = false;
        } else {
            int axis = nextAxis();
            block[axis] += step[axis];
            tNext[axis] += tDelta[axis];
        }
        return world.getBlockAt(block[0], block[1], block[2]);
    }
}
