/*
 * A beneficial periodic effect that restores a fixed amount of mana to a hero on each tick and
 * tags itself BENEFICIAL and MANA_INCREASING. The constructors without a plugin argument pass null
 * for it to the full constructor.
 */
package com.caltevik.heroes.characters.effects;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.events.HeroRegainManaEvent;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.entity.Player;

public class PeriodicManaEffect extends PeriodicExpirableEffect {

    private final int tickMana;

    public PeriodicManaEffect(Skill skill, String name, Player applier, long period, long duration, int tickMana) {
        this(skill, null, name, applier, period, duration, tickMana, null, null);
    }

    public PeriodicManaEffect(Skill skill, String name, Player applier, long period, long duration, int tickMana, String applyText, String expireText) {
        this(skill, null, name, applier, period, duration, tickMana, applyText, expireText);
    }

    public PeriodicManaEffect(Skill skill, Heroes plugin, String name, Player applier, long period, long duration, int tickMana) {
        this(skill, plugin, name, applier, period, duration, tickMana, null, null);
    }

    public PeriodicManaEffect(Skill skill, Heroes plugin, String name, Player applier, long period, long duration, int tickMana, String applyText, String expireText) {
        super(skill, plugin, name, applier, period, duration, applyText, expireText);

        types.add(EffectType.BENEFICIAL);
        types.add(EffectType.MANA_INCREASING);

        this.tickMana = tickMana;
    }

    /**
     * Monsters gain nothing from this effect.
     */
    @Override
    public void tickMonster(Monster monster) {}

    @Override
    public void tickHero(Hero hero) {
        // The gain is sent out as a HeroRegainManaEvent first, so listeners can cancel it or
        // change its delta; the mana actually added is that delta converted with intValue(), which
        // drops any fraction.
        HeroRegainManaEvent event = new HeroRegainManaEvent(hero, tickMana, skill);
        plugin.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        hero.setMana(hero.getMana() + event.getDelta().intValue());
    }
}
