// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.core.skills.auras;

import java.util.ArrayList;
import java.util.List;

/** The auras on one mob, by name; a name may be on it more than once. */
public class AuraRegistry {
    private final List<String> auras = new ArrayList<>();

    public synchronized void registerAura(String name) {
        auras.add(name);
    }

    public synchronized boolean hasAura(String name) {
        return auras.contains(name);
    }

    public synchronized void removeAll(String name) {
        auras.removeIf(name::equals);
    }
}
