// Stand-in of the WorldGuard 6 API, written for this project from the plugin's calls.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.List;

/** The regions that contain one location. */
public class ApplicableRegionSet {
    private final List<ProtectedRegion> regions;

    public ApplicableRegionSet(List<ProtectedRegion> regions) {
        this.regions = regions;
    }

    /**
     * The combined state of the flags over these regions: DENY if any region denies one of them, else ALLOW if any
     * allows one, else null. This stand-in keeps no region members, so the subject (null for none) changes nothing.
     */
    public StateFlag.State queryState(Object subject, StateFlag... flags) {
        // Ignores priorities, unlike WorldGuard, where higher-priority regions override lower
        // ones.
        StateFlag.State result = null;
        for (ProtectedRegion region : regions) {
            for (StateFlag flag : flags) {
                StateFlag.State state = region.getFlag(flag);
                if (state == StateFlag.State.DENY) {
                    return state;
                }
                if (state == StateFlag.State.ALLOW) {
                    result = state;
                }
            }
        }
        return result;
    }
}
