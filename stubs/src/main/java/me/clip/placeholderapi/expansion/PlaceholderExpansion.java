// Stand-in of the PlaceholderAPI API, written for this project: what other code registers placeholders through.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    /** The part before the first '_' of the placeholders this expansion answers. */
    public abstract String getIdentifier();

    /** The value of %identifier_params% for the player, or null to leave the placeholder as it is. */
    public abstract String onPlaceholderRequest(Player player, String params);

    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
