// Stand-in of the WorldGuard 6 API, written for this project from the plugin's calls.
package com.sk89q.worldguard.protection.flags;

/** A region flag that is allowed or denied. */
public class StateFlag {
    public enum State {
        ALLOW,
        DENY
    }

    private final String name;

    public StateFlag(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
