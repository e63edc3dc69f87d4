/*
 * Extends a data watcher item so that c() returns false whenever preventDirty was set at
 * construction, and otherwise returns the parent's c() result.
 */
package com.caltevik.heroes.nms.versions;

import net.minecraft.server.v1_13_R2.DataWatcher;
import net.minecraft.server.v1_13_R2.DataWatcherObject;

public class DataWatcherItem_v1_13_R1<T> extends DataWatcher.Item<T> {

    private boolean preventDirty;

    public DataWatcherItem_v1_13_R1(DataWatcherObject<T> datawatcherobject, T t0, boolean preventDirty) {
        super(datawatcherobject, t0);

        this.preventDirty = preventDirty;
    }

    @Override
    public boolean c() {
        return !preventDirty && super.c();
    }
}
