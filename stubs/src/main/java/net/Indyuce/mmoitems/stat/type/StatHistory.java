// Stand-in of the MMOItems API, written for this project from the plugin's calls.
package net.Indyuce.mmoitems.stat.type;

import net.Indyuce.mmoitems.stat.data.type.StatData;

/** The value of one stat of an item before its upgrades. */
public class StatHistory {
    private final StatData original;

    public StatHistory(StatData original) {
        this.original = original;
    }

    /**
     * Gives back the original value alone, unlike MMOItems, which also merges in gem stone and
     * external data.
     */
    public StatData recalculateUnupgraded() {
        return original;
    }
}
