/*
 * A periodic, expiring effect that drains a fixed amount of stamina from a hero on each tick,
 * tagged STAMINA_DECREASING. It removes itself early once the hero can no longer pay the full
 * amount. tickMonster is empty, so monsters are not drained, and the first tick can be skipped.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.PeriodicExpirableEffect;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.entity.Player;

public class PeriodicExpirableStaminaDrainEffect extends PeriodicExpirableEffect {

    /**
     * Stamina taken per tick; the constructors pass it in as manaDrainTick or staminaDrainTick.
     */
    private final int staminaTick;
    /**
     * While true, the next tick drains nothing and then clears this flag, so the skip happens at
     * most once.
     */
    private boolean isFirstTick;

    /**
     * The shorter constructors default dontDrainOnFirstTick to true and both texts to null when
     * these are not passed.
     */
    public PeriodicExpirableStaminaDrainEffect(Skill skill, String name, Player applier, long period, long duration, int manaDrainTick) {
        this(skill, name, applier, period, duration, manaDrainTick, true, null, null);
    }

    public PeriodicExpirableStaminaDrainEffect(Skill skill, String name, Player applier, long period, long duration, int manaDrainTick, boolean dontDrainOnFirstTick) {
        this(skill, name, applier, period, duration, manaDrainTick, dontDrainOnFirstTick, null, null);
    }

    public PeriodicExpirableStaminaDrainEffect(Skill skill, String name, Player applier, long period, long duration, int manaDrainTick, String applyText, String expireText) {
        this(skill, name, applier, period, duration, manaDrainTick, true, applyText, expireText);
    }

    public PeriodicExpirableStaminaDrainEffect(Skill skill, String name, Player applier, long period, long duration, int staminaDrainTick, boolean dontDrainOnFirstTick, String applyText, String expireText) {
        super(skill, name, applier, period, duration, applyText, expireText);
        staminaTick = staminaDrainTick;
        isFirstTick = dontDrainOnFirstTick;
        types.add(EffectType.STAMINA_DECREASING);
    }

    @Override
    public void applyToHero(Hero hero) {
        super.applyToHero(hero);
    }

    @Override
    public void removeFromHero(Hero hero) {
        super.removeFromHero(hero);
    }

    @Override
    public void tickMonster(Monster monster) {
    }

    @Override
    public void tickHero(Hero hero) {
        // Trace with stamina 10 and staminaTick 4, skipping the first tick: the first tick only
        // clears the flag, the second leaves 6, the third leaves 2, and the fourth finds 2 below 4
        // and removes the effect. Stamina exactly equal to staminaTick is drained to 0.
        if (isFirstTick) {
            isFirstTick = false;
        } else if (hero.getStamina() < staminaTick) {
            hero.removeEffect(this);
        } else {
            hero.setStamina(hero.getStamina() - staminaTick);
        }
    }
}
