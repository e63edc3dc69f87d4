// Stand-in of the WorldGuard 6 API, written for this project from the plugin's calls.
package com.sk89q.worldguard.protection.flags;

public final class DefaultFlag {
    public static final StateFlag PVP = new StateFlag("pvp");

    private DefaultFlag() {
    }
}
