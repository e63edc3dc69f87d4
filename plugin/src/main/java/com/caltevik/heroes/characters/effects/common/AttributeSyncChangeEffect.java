/*
 * Adds to AbstractSyncChangeEffect the one attribute its delta applies to; the attribute is set at
 * construction and only read back afterwards through its getter.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.entity.Player;

/**
 * An AbstractSyncChangeEffect on one attribute.
 */
public abstract class AttributeSyncChangeEffect<T> extends AbstractSyncChangeEffect<T> {

    /**
     * Final and assigned only in the constructor, so an effect never switches attributes while it
     * is active.
     */
    private final AttributeType attributeType;

    public AttributeSyncChangeEffect(Skill skill, String name, Player applier, long duration, AttributeType attributeType, T delta, String applyText, String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);
        this.attributeType = attributeType;
    }

    public AttributeType getAttributeType() {
        return this.attributeType;
    }
}
