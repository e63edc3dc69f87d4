package com.caltevik.heroes.characters.skill;

import org.bukkit.entity.LivingEntity;

/**
 * You should use plain RecastData unless you need the target field
 */
public class RecastTargetData extends RecastData {
    private final LivingEntity target;


    /**
     * The target is stored unchecked and may be null. Only the name is rejected when null.
     */
    public RecastTargetData(String name, LivingEntity target) {
        super(name);
        this.target = target;
    }

    /**
     * @return The target of the castable
     */
    public final LivingEntity getTarget() {
        return target;
    }
}
