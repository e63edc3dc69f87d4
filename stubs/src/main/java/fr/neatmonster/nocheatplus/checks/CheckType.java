// Stand-in of the NoCheatPlus API, written for this project from the plugin's calls.
package fr.neatmonster.nocheatplus.checks;

/** The checks a player can be exempted from; exempting a group also exempts the checks under it. */
public enum CheckType {
    ALL(null),
    MOVING(ALL),
    MOVING_SURVIVALFLY(MOVING),
    MOVING_CREATIVEFLY(MOVING),
    MOVING_NOFALL(MOVING),
    FIGHT(ALL),
    FIGHT_DIRECTION(FIGHT),
    FIGHT_REACH(FIGHT),
    FIGHT_SPEED(FIGHT),
    BLOCKBREAK(ALL),
    BLOCKPLACE(ALL);

    private final CheckType parent;

    CheckType(CheckType parent) {
        this.parent = parent;
    }

    public CheckType getParent() {
        return parent;
    }
}
