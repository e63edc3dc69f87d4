// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    boolean isCancelled();

    void cancel();
}
