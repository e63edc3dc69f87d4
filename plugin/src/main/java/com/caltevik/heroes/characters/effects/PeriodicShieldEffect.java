/*
 * A beneficial periodic effect that adds a fixed amount of shield to a hero on each tick, tagged
 * BENEFICIAL and SHIELD_INCREASING. Constructors lacking a plugin argument hand null for it on to
 * the full constructor.
 */
package com.caltevik.heroes.characters.effects;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.events.HeroRegainShieldEvent;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.entity.Player;

public class PeriodicShieldEffect extends PeriodicExpirableEffect {

    private final int tickShield;

    public PeriodicShieldEffect(Skill skill, String name, Player applier, long period, long duration, int tickShield) {
        this(skill, null, name, applier, period, duration, tickShield, null, null);
    }

    public PeriodicShieldEffect(Skill skill, String name, Player applier, long period, long duration, int tickShield, String applyText, String expireText) {
        this(skill, null, name, applier, period, duration, tickShield, applyText, expireText);
    }

    public PeriodicShieldEffect(Skill skill, Heroes plugin, String name, Player applier, long period, long duration, int tickShield) {
        this(skill, plugin, name, applier, period, duration, tickShield, null, null);
    }

    public PeriodicShieldEffect(Skill skill, Heroes plugin, String name, Player applier, long period, long duration, int tickShield, String applyText, String expireText) {
        super(skill, plugin, name, applier, period, duration, applyText, expireText);

        types.add(EffectType.BENEFICIAL);
        types.add(EffectType.SHIELD_INCREASING);

        this.tickShield = tickShield;
    }

    /**
     * The tick for monsters is empty, so they receive no shield.
     */
    @Override
    public void tickMonster(Monster monster) {}

    @Override
    public void tickHero(Hero hero) {
        // Listeners of HeroRegainShieldEvent may cancel the gain or alter its delta before it
        // applies; the shield added is the event's delta after intValue(), which discards any
        // fractional part.
        HeroRegainShieldEvent event = new HeroRegainShieldEvent(hero, tickShield, skill);
        plugin.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        hero.setShield(hero.getShield() + event.getDelta().intValue());
    }
}
