/*
 * Runs an effect on its character every period milliseconds: the effect manager polls isReady on
 * each pass and calls tick, which records the time and dispatches to tickHero or tickMonster,
 * empty hooks that subclasses override.
 */
package com.caltevik.heroes.characters.effects;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.entity.Player;

/**
 * Ticks every period milliseconds for as long as it stays on its character. The first tick comes
 * on the effect manager's first pass after the effect is added.
 */
public abstract class PeriodicEffect extends Effect implements Periodic {

    private final long period;
    /**
     * Starting at 0 makes isReady true on the first pass, since the clock is far past 0 + period.
     */
    private long lastTickTime = 0;

    public PeriodicEffect(Skill skill, String name, long period) {
        this(skill, name, null, period);
    }

    public PeriodicEffect(Skill skill, String name, Player applier, long period) {
        super(skill, name, applier);
        this.period = period;
    }

    public PeriodicEffect(Skill skill, Heroes plugin, String name, Player applier, long period, String applyText, String removeText) {
        super(plugin, skill, name, applier, applyText, removeText);
        this.period = period;
    }

    @Override
    public boolean isReady() {
        return System.currentTimeMillis() >= this.lastTickTime + this.period;
    }

    @Override
    public void tick(CharacterTemplate character) {
        // Stamped before dispatch, so the next tick is due period ms after this call; a character
        // that is neither Hero nor Monster still resets the timer.
        this.lastTickTime = System.currentTimeMillis();
        if (character instanceof Hero)
            this.tickHero((Hero) character);
        else if (character instanceof Monster)
            this.tickMonster((Monster) character);
    }

    public void tickHero(Hero hero) {}

    public void tickMonster(Monster monster) {}
}
