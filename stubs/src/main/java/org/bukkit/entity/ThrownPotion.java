// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.potion.PotionEffect;

public interface ThrownPotion extends Projectile {
    Collection<PotionEffect> getEffects();
}
