// Stand-in of the Minecraft server (CraftBukkit), written for this project: a thrown splash potion and its effects.
package org.bukkit.craftbukkit.v1_20_R3.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.potion.PotionEffect;

public class CraftThrownPotion extends CraftProjectile implements ThrownPotion {
    private final List<PotionEffect> effects = new ArrayList<>();

    public CraftThrownPotion(CraftWorld world, Location location) {
        super(world, location, EntityType.SPLASH_POTION);
    }

    @Override
    public Collection<PotionEffect> getEffects() {
        return new ArrayList<>(effects);
    }

    public void addEffect(PotionEffect effect) {
        effects.add(effect);
    }
}
