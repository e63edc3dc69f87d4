package com.caltevik.heroes.characters.effects;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.entity.Player;

/**
 * Ticks every period milliseconds until it expires. The first tick comes on the effect manager's
 * first pass after the effect is added, so a duration of 5000 with a period of 1000 ticks five
 * times.
 */
public abstract class PeriodicExpirableEffect extends ExpirableEffect implements Periodic {

    private final long period;
    /**
     * Zero makes the first pass after the effect is added tick at once.
     */
    private long lastTickTime = 0;

    public PeriodicExpirableEffect(Skill skill, String name, Player applier, long period, long duration, String applyText, String removeText) {
        super(skill, name, applier, duration, applyText, removeText);
        this.period = period;
    }

    public PeriodicExpirableEffect(Skill skill, Heroes plugin, String name, Player applier, long period, long duration, String applyText, String removeText) {
        super(skill, plugin, name, applier, duration, applyText, removeText);
        this.period = period;
    }

    @Override
    public boolean isReady() {
        return System.currentTimeMillis() >= this.lastTickTime + this.period;
    }

    @Override
    public void tick(CharacterTemplate character) {
        // The actual tick time is kept, so lateness is not made up: each gap is the period plus
        // the wait for the next manager pass.
        this.lastTickTime = System.currentTimeMillis();
        if (character instanceof Hero)
            this.tickHero((Hero) character);
        else if (character instanceof Monster)
            this.tickMonster((Monster) character);
    }

    /**
     * Both hooks do nothing by default; subclasses override the ones they need.
     */
    public void tickHero(Hero hero) {}

    public void tickMonster(Monster monster) {}
}
