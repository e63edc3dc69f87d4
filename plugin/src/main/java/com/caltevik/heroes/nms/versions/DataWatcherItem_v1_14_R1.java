/*
 * Extends a data-watcher entry with a flag fixed at construction. When the flag is set, the
 * overridden c() returns false; when it is clear, the parent's result is passed through unchanged.
 */
package com.caltevik.heroes.nms.versions;

import net.minecraft.server.v1_14_R1.DataWatcher;
import net.minecraft.server.v1_14_R1.DataWatcherObject;

public class DataWatcherItem_v1_14_R1<T> extends DataWatcher.Item<T>{
    private final boolean preventDirty;

    public DataWatcherItem_v1_14_R1(DataWatcherObject<T> key, T value, boolean preventDirty) {
        super(key, value);
        this.preventDirty = preventDirty;
    }

    @Override
    public boolean c() {
        return !preventDirty && super.c();
    }
}
