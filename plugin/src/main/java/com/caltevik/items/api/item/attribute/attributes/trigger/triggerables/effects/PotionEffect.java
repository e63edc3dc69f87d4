package com.caltevik.items.api.item.attribute.attributes.trigger.triggerables.effects;

/**
 * Defines a way for a triggerable to have a bukkit potion effect.
 */
public interface PotionEffect extends Effect<PotionEffect> {

    /**
     * Returns the Bukkit potion effect to apply, fully qualified to avoid clashing with this
     * interface's own name.
     */
    org.bukkit.potion.PotionEffect getEffect();
}
