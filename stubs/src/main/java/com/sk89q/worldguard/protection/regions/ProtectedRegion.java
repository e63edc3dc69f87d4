// Stand-in of the WorldGuard 6 API, written for this project: a cuboid region between two block corners, with state flags.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldguard.protection.flags.StateFlag;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProtectedRegion {
    private final String id;
    private final int minX, minY, minZ, maxX, maxY, maxZ;
    private final Map<StateFlag, StateFlag.State> flags = new ConcurrentHashMap<>();

    public ProtectedRegion(String id, int x1, int y1, int z1, int x2, int y2, int z2) {
        this.id = id;
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public String getId() {
        return id;
    }

    public boolean contains(int x, int y, int z) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    /** A null state removes the flag from the region. */
    public void setFlag(StateFlag flag, StateFlag.State state) {
        if (state == null) {
            flags.remove(flag);
        } else {
            flags.put(flag, state);
        }
    }

    public StateFlag.State getFlag(StateFlag flag) {
        return flags.get(flag);
    }
}
