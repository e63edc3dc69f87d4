/*
 * Extends the v1_8_R2 DataWatcher.WatchableObject so that d() returns false whenever the
 * constructor's preventDirtyObj flag was true, and the superclass result otherwise.
 */
package com.caltevik.heroes.nms.versions;

import net.minecraft.server.v1_8_R2.DataWatcher;

public class WatchableObject_v1_8_R2 extends DataWatcher.WatchableObject {

    private boolean preventDirty;

    public WatchableObject_v1_8_R2(int typeId, int valueId, Object object, boolean preventDirtyObj) {
        super(typeId, valueId, object);

        this.preventDirty = preventDirtyObj;
    }

    @Override
    public boolean d() {
        return !this.preventDirty && super.d();
    }
}
