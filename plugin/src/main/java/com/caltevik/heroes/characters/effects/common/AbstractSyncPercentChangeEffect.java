/*
 * Fixes the delta type of AbstractSyncChangeEffect to Double, so percentage effects share one
 * constructor that hands every argument unchanged to the parent.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.entity.Player;

/**
 * An AbstractSyncChangeEffect whose delta is a fraction, 0.25 for 25%.
 */
public abstract class AbstractSyncPercentChangeEffect extends AbstractSyncChangeEffect<Double> {

    public AbstractSyncPercentChangeEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText, String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);
    }
}
