package com.caltevik.heroes.storage;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.storage.managers.SQLStorage;

/**
 * Holds the storage the heroes are kept in; SQLStorage is the only one.
 */
public class StorageManager {

    /**
     * Created once here, so every caller of getStorage shares the same SQLStorage.
     */
    private final Storage storage;

    public StorageManager(Heroes plugin) {
        this.storage = new SQLStorage(plugin);
    }

    public Storage getStorage() {
        return storage;
    }
}
