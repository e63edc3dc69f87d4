/*
 * A beneficial periodic effect that gives a fixed amount of stamina to a hero on each tick, tagged
 * BENEFICIAL and STAMINA_INCREASING. Constructors without a plugin argument forward null for it to
 * the full constructor.
 */
package com.caltevik.heroes.characters.effects;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.events.HeroRegainStaminaEvent;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.entity.Player;

public class PeriodicStaminaEffect extends PeriodicExpirableEffect {

    private final int tickStamina;

    public PeriodicStaminaEffect(Skill skill, String name, Player applier, long period, long duration, int tickStamina) {
        this(skill, null, name, applier, period, duration, tickStamina, null, null);
    }

    public PeriodicStaminaEffect(Skill skill, String name, Player applier, long period, long duration, int tickStamina, String applyText, String expireText) {
        this(skill, null, name, applier, period, duration, tickStamina, applyText, expireText);
    }

    public PeriodicStaminaEffect(Skill skill, Heroes plugin, String name, Player applier, long period, long duration, int tickStamina) {
        this(skill, plugin, name, applier, period, duration, tickStamina, null, null);
    }

    public PeriodicStaminaEffect(Skill skill, Heroes plugin, String name, Player applier, long period, long duration, int tickStamina, String applyText, String expireText) {
        super(skill, plugin, name, applier, period, duration, applyText, expireText);

        // initialize tickStamina
        this.tickStamina = tickStamina;
        this.types.add(EffectType.BENEFICIAL);
        this.types.add(EffectType.STAMINA_INCREASING);
    }

    /**
     * No stamina is given to monsters; this tick does nothing.
     */
    @Override
    public void tickMonster(Monster monster) {}

    @Override
    public void tickHero(Hero hero) {
        // A HeroRegainStaminaEvent is fired first, so any listener can cancel the gain or change
        // its delta; the stamina added is that delta through intValue(), which truncates a
        // fractional value toward zero.
        HeroRegainStaminaEvent event = new HeroRegainStaminaEvent(hero, tickStamina, skill);
        plugin.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        hero.setStamina(hero.getStamina() + event.getDelta().intValue());
    }
}
