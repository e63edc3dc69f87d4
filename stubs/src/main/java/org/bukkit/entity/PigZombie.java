// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.entity;

public interface PigZombie extends Monster {
    void setAngry(boolean angry);
}
