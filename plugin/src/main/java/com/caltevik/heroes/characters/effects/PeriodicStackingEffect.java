/*
 * Gives a stacking effect the same period timer as PeriodicEffect: each manager pass checks
 * isReady, and tick dispatches to tickHero or tickMonster; the manager first drops expired stacks
 * and skips the tick if that removed the emptied effect.
 */
package com.caltevik.heroes.characters.effects;

import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.entity.Player;

/**
 * A stacking effect that ticks every period milliseconds while it holds stacks.
 */
public abstract class PeriodicStackingEffect extends StackingEffect implements Periodic {

    private final long period;
    private long lastTickTime = 0;

    public PeriodicStackingEffect(Skill skill, String name, Player applier, int maxStacks, long period, String applyText, String removeText) {
        super(skill, name, applier, maxStacks, applyText, removeText);
        this.period = period;
    }

    @Override
    public boolean isReady() {
        return System.currentTimeMillis() >= this.lastTickTime + this.period;
    }

    @Override
    public void tick(CharacterTemplate character) {
        // With period 1000 and a tick at time 5000, isReady next holds from 6000.
        this.lastTickTime = System.currentTimeMillis();
        if (character instanceof Hero)
            this.tickHero((Hero) character);
        else if (character instanceof Monster)
            this.tickMonster((Monster) character);
    }

    public void tickHero(Hero hero) {}

    public void tickMonster(Monster monster) {}
}
