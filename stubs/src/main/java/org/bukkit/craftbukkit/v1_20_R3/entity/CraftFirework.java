// Stand-in of the Minecraft server (CraftBukkit), written for this project: a firework rocket, which only goes off and hurts the living near it (no renderer: nothing is shown).
package org.bukkit.craftbukkit.v1_20_R3.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_20_R3.CraftServer;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;

public class CraftFirework extends CraftEntity implements Firework {
    private FireworkMeta meta = (FireworkMeta) new ItemStack(Material.FIREWORK_ROCKET).getItemMeta();
    private boolean detonated;

    public CraftFirework(CraftWorld world, Location location) {
        super(world, location, EntityType.FIREWORK, 0.25, 0.25);
    }

    @Override
    public FireworkMeta getFireworkMeta() {
        return (FireworkMeta) meta.clone();
    }

    @Override
    public void setFireworkMeta(FireworkMeta meta) {
        this.meta = (FireworkMeta) meta.clone();
    }

    // Goes off at once and is gone. A rocket with effects hurts the living within 5 blocks: 5 and 2 more
    // an effect where it goes off, less further away.
    @Override
    public void detonate() {
        // Goes off within this call; the server only sets the rocket to explode on its next tick.
        detonated = true;
        int effects = meta.getEffectsSize();
        if (effects > 0) {
            for (LivingEntity victim : world.getLivingEntities()) {
                double distance = victim.getLocation().distance(getLocation());
                if (distance < 5) {
                    ((CraftServer) getServer()).damage(victim, this, DamageCause.ENTITY_EXPLOSION, (5 + 2 * effects) * Math.sqrt((5 - distance) / 5));
                }
            }
        }
        remove();
    }

    public boolean isDetonated() {
        return detonated;
    }
}
