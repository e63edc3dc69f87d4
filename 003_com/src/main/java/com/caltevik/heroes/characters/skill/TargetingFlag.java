/*
 * Lists the skill targeting options, each paired with a short dash-prefixed flag string, and keeps
 * a static lookup from flag string back to constant.
 */
package com.caltevik.heroes.characters.skill;

import java.util.HashMap;
import java.util.Map;

public enum TargetingFlag {

    POINT_PRIORITY("-pp"),
    TARGET_ENEMY("-te"),
    TARGET_OTHER("-to"),
    TARGET_ALLY("-ta"),
    TARGET_SELF("-ts"),
    @Deprecated
    TARGET_PARTY("-tp");

    private static Map<String, TargetingFlag> fromFlag = new HashMap<String, TargetingFlag>();

    static {
        for (TargetingFlag value : TargetingFlag.values()) {
            fromFlag.put(value.flag, value);
        }
    }

    /**
     * Matching is exact and case-sensitive, and any unknown string gives null.
     */
    public static TargetingFlag parseFlag(String flag){
        return fromFlag.get(flag);
    }

    private final String flag;

    TargetingFlag(String flag){
        this.flag = flag;
    }

    public String flag(){
        return this.flag;
    }

    @Override
    public String toString(){
        // For example, TARGET_SELF prints as "TARGET_SELF [-ts]".
        return name() + " [" + flag() + "]";
    }
}
