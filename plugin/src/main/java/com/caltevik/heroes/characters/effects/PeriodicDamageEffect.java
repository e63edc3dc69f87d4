/*
 * A harmful periodic effect that deals a fixed amount of damage to the character it is on at each
 * tick, attributed to the applying player and the skill. Eight constructors fill in defaults
 * (knockback false, no apply or expire text) and funnel into two full ones, one with and one
 * without a Heroes plugin argument, and each of these tags the effect HARMFUL. Heroes and monsters
 * take different damage paths: a hero is first checked against the applier, a monster is not.
 */
package com.caltevik.heroes.characters.effects;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;

public class PeriodicDamageEffect extends PeriodicExpirableEffect {

    /**
     * Damage per tick; it is protected and has a setter, so it can change while the effect runs,
     * unlike the final knockback flag.
     */
    protected double tickDamage;
    private final boolean knockback;

    public PeriodicDamageEffect(Skill skill, String name, Player applier, long period, long duration, double tickDamage) {
        this(skill, name, applier, period, duration, tickDamage, false, null, null);
    }

    public PeriodicDamageEffect(Skill skill, String name, Player applier, long period, long duration, double tickDamage, boolean knockback) {
        this(skill, name, applier, period, duration, tickDamage, knockback, null, null);
    }

    public PeriodicDamageEffect(Skill skill, String name, Player applier, long period, long duration, double tickDamage, String applyText, String expireText) {
        this(skill, name, applier, period, duration, tickDamage, false, applyText, expireText);
    }

    public PeriodicDamageEffect(Skill skill, String name, Player applier, long period, long duration, double tickDamage, boolean knockback, String applyText, String expireText) {
        super(skill, name, applier, period, duration, applyText, expireText);

        types.add(EffectType.HARMFUL);
        this.tickDamage = tickDamage;
        this.knockback = knockback;
    }

    public PeriodicDamageEffect(Skill skill, Heroes plugin, String name, Player applier, long period, long duration, double tickDamage) {
        this(skill, plugin, name, applier, period, duration, tickDamage, false, null, null);
    }

    public PeriodicDamageEffect(Skill skill, Heroes plugin, String name, Player applier, long period, long duration, double tickDamage, boolean knockback) {
        this(skill, plugin, name, applier, period, duration, tickDamage, knockback, null, null);
    }

    public PeriodicDamageEffect(Skill skill, Heroes plugin, String name, Player applier, long period, long duration, double tickDamage, String applyText, String expireText) {
        this(skill, plugin, name, applier, period, duration, tickDamage, false, applyText, expireText);
    }

    public PeriodicDamageEffect(Skill skill, Heroes plugin, String name, Player applier, long period, long duration, double tickDamage, boolean knockback, String applyText, String expireText) {
        super(skill, plugin, name, applier, period, duration, applyText, expireText);

        types.add(EffectType.HARMFUL);
        this.tickDamage = tickDamage;
        this.knockback = knockback;
    }

    public double getTickDamage() {
        return this.tickDamage;
    }

    public void setTickDamage(double tickDamage) {
        this.tickDamage = tickDamage;
    }

    @Override
    public void tickMonster(Monster monster) {
        // The applier's Hero is looked up through the plugin's character manager and registered as
        // the source of this spell target before damage is dealt; knockback is passed as the
        // configured default strength or 0, with a CUSTOM damage cause.
        Hero applyHero = plugin.getCharacterManager().getHero(getApplier());
        skill.addSpellTarget(monster.getEntity(), applyHero);
        skill.damageEntity(monster.getEntity(), getApplier(), tickDamage, knockback ? Heroes.properties.defaultKnockback : 0.0F, EntityDamageEvent.DamageCause.CUSTOM);
    }

    @Override
    public void tickHero(Hero hero) {
        Player player = hero.getPlayer();
        // When Skill.damageCheck rejects damage from the applier to this player, the whole tick is
        // skipped, including target registration.
        if (!Skill.damageCheck(this.getApplier(), player)) {
            return;
        }
        Hero applyHero = plugin.getCharacterManager().getHero(getApplier());
        skill.addSpellTarget(player, applyHero);
        // Unlike the monster path, this overload receives the boolean knockback flag directly
        // instead of a strength and cause.
        skill.damageEntity(player, getApplier(), tickDamage, knockback);
    }
}
