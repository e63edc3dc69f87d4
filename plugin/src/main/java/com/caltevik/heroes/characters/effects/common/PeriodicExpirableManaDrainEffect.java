package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.PeriodicExpirableEffect;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.entity.Player;

/**
 * Drains a fixed amount of mana each period and ends itself early once the hero can no longer
 * pay. Monsters have no mana and are left alone.
 */
public class PeriodicExpirableManaDrainEffect extends PeriodicExpirableEffect {

    private final int manaTick;
    /**
     * When true, the first tick only clears this flag, so mana is drained from the second tick on.
     */
    private boolean isFirstTick;

    /**
     * dontDrainOnFirstTick seeds isFirstTick, so a true value skips the drain on exactly one tick.
     */
    public PeriodicExpirableManaDrainEffect(Skill skill, String name, Player applier, long period, long duration, int manaDrainTick, boolean dontDrainOnFirstTick, String applyText, String expireText) {
        super(skill, name, applier, period, duration, applyText, expireText);
        manaTick = manaDrainTick;
        isFirstTick = dontDrainOnFirstTick;
    }

    @Override
    public void tickHero(Hero hero) {
        if (isFirstTick) {
            isFirstTick = false;
        } else if (hero.getMana() < manaTick) {
            // Removing itself here ends the effect before its duration runs out.
            hero.removeEffect(this);
        } else {
            hero.setMana(hero.getMana() - manaTick);
        }
    }
}
