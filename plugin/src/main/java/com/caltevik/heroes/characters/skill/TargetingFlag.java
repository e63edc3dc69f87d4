/*
 * Maps each targeting mode to a short dash-prefixed flag and back. The static block fills a map
 * once from values(), so parseFlag turns "-te" into TARGET_ENEMY and returns null for unknown
 * text.
 */
package com.caltevik.heroes.characters.skill;

import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;

public enum TargetingFlag {
    POINT_PRIORITY("-pp"),
    TARGET_ENEMY("-te"),
    TARGET_OTHER("-to"),
    TARGET_ALLY("-ta"),
    TARGET_SELF("-ts"),
    @Deprecated TARGET_PARTY("-tp");
    
    private static final Map<String, TargetingFlag> fromFlag = new HashMap<>();
    static {
        for (TargetingFlag value : values()) { fromFlag.put(value.flag, value); }
    }

    @Nullable
    public static TargetingFlag parseFlag(@NotNull String flag) { return fromFlag.get(flag); }
    
    private final String flag;

    TargetingFlag(@NotNull String flag) {
        this.flag = flag;
    }

    @NotNull
    public String flag() {
        return flag;
    }

    @Override
    public String toString() {
        // Produces, for example, "TARGET_ENEMY [-te]".
        return name() + " [" + flag() + "]";
    }

}
