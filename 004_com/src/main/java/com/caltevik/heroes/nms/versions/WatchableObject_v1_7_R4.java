/*
 * Watched value whose d() returns false whenever it was built with preventDirty set, and otherwise
 * defers to the superclass's d().
 */
package com.caltevik.heroes.nms.versions;

import net.minecraft.server.v1_7_R4.WatchableObject;

public class WatchableObject_v1_7_R4 extends WatchableObject {

    private boolean preventDirty;

    public WatchableObject_v1_7_R4(int typeId, int valueId, Object object, boolean preventDirty) {
        super(typeId, valueId, object);
        this.preventDirty = preventDirty;
    }

    @Override
    public boolean d() {
        return !preventDirty && super.d();
    }
}
