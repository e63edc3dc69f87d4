// Stand-in of the NoCheatPlus plugin, written for this project: present so other plugins find it by name.
package fr.neatmonster.nocheatplus;

import org.bukkit.plugin.java.JavaPlugin;

public class NoCheatPlus extends JavaPlugin {
}
