package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.ExpirableEffect;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * An expiring effect that changes a hero's stat by delta. The hero reads the delta from its
 * effects; syncTask has it resolve the stat again when the effect comes and when it goes.
 */
public abstract class AbstractSyncChangeEffect<T> extends ExpirableEffect {

    /**
     * The stored value is the magnitude that the hero reads from its effects when it resolves the
     * stat.
     */
    private T delta;

    public AbstractSyncChangeEffect(Skill skill, String name, Player applier, long duration, T delta, String applyText, String removeText) {
        super(skill, name, applier, duration, applyText, removeText);
        // This goes through the overridable setter, so a subclass's clamp also applies to the
        // first delta. It runs before the subclass constructor body.
        this.setDelta(delta);
    }

    /**
     * This runs on apply and again one tick after removal. It must recompute from the hero's
     * current effects, because adding delta on each call would count it twice.
     */
    protected abstract void syncTask(Hero hero);

    @Override
    public void applyToHero(Hero hero) {
        super.applyToHero(hero);
        // The effect is already among the hero's effects, so the stat includes it at once.
        this.syncTask(hero);
    }

    @Override
    public void removeFromHero(Hero hero) {
        super.removeFromHero(hero);
        // The effect leaves the hero's effects only after this returns, so the stat is resolved
        // on the next server tick.
        Bukkit.getScheduler().runTask(this.plugin, () -> this.syncTask(hero));
    }

    public T getDelta() {
        return this.delta;
    }

    /**
     * This only stores the value. The stat keeps the old delta until something resolves it again.
     */
    public void setDelta(T delta) {
        this.delta = delta;
    }
}
