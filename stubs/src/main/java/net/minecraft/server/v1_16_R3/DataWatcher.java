// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_16_R3), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_16_R3;

public class DataWatcher {
    public static class Item<T> {
        public Item(DataWatcherObject<T> key, T value) { throw new UnsupportedOperationException(); }

        public boolean c() { throw new UnsupportedOperationException(); }
    }
}
