// Stand-in of the MythicLib API, written for this project from the plugin's calls.
package io.lumine.mythic.lib.api.item;

/** A value to store on an item under a path. */
public class ItemTag {
    private final String path;
    private final Object value;

    public ItemTag(String path, Object value) {
        this.path = path;
        this.value = value;
    }

    public String getPath() {
        return path;
    }

    public Object getValue() {
        return value;
    }
}
