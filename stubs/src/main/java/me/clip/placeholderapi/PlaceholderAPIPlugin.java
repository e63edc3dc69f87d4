// Stand-in of the PlaceholderAPI plugin, written for this project: present so other plugins find it by name.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
}
