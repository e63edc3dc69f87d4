/*
 * Slows a hero or monster through a Slowness potion effect added at construction, and can
 * optionally block sprinting through the NoSprintEffect helpers. Every constructor leads to the
 * last one, which passes the period 500 and the duration to PeriodicExpirableEffect. When
 * useNoSprint is set, apply, remove and each hero tick call the matching no-sprint method; monster
 * ticks do nothing.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.PeriodicExpirableEffect;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class SlowEffect extends PeriodicExpirableEffect implements NoSprintEffect {

    /**
     * Both default texts are translated once, when the class initializes, and every instance that
     * falls back to them shares those strings.
     */
    public static final String DEFAULT_APPLY_TEXT = Translate.get("chat.slow-apply");
    public static final String DEFAULT_EXPIRE_TEXT = Translate.get("chat.slow-expire");
    /**
     * This field is not final, so reassigning it affects only effects built afterwards through
     * overloads that read it.
     */
    public static boolean DEFAULT_SHOW_PARTICLES = true;
    /**
     * Read from Heroes.properties once at class initialization. A later change to the property
     * does not reach this field unless the field is reassigned.
     */
    public static boolean DEFAULT_USE_NO_SPRINT = Heroes.properties.noSprintWhileSlowedDefault;

    /**
     * Final, so applyToHero, removeFromHero and tickHero all see the same choice for the effect's
     * whole life.
     */
    private final boolean useNoSprint;

    public SlowEffect(Skill skill, Player applier, long duration, int strength) {
        this(skill, "Slow", applier, duration, strength, DEFAULT_SHOW_PARTICLES, DEFAULT_USE_NO_SPRINT);
    }

    public SlowEffect(Skill skill, String name, Player applier, long duration, int strength) {
        this(skill, name, applier, duration, strength, DEFAULT_SHOW_PARTICLES, DEFAULT_USE_NO_SPRINT);
    }

    @Deprecated
    public SlowEffect(Skill skill, String name, Player applier, long duration, int strength, boolean showParticles) {
        this(skill, name, applier, duration, strength, showParticles, DEFAULT_USE_NO_SPRINT);
    }

    public SlowEffect(Skill skill, String name, Player applier, long duration, int strength, boolean showParticles, boolean useNoSprint) {
        this(skill, name, applier, duration, strength, showParticles, DEFAULT_APPLY_TEXT, DEFAULT_EXPIRE_TEXT, useNoSprint);
    }

    public SlowEffect(Skill skill, Player applier, long duration, int strength, String applyText, String expireText) {
        this(skill, "Slow", applier, duration, strength, DEFAULT_SHOW_PARTICLES, applyText, expireText, DEFAULT_USE_NO_SPRINT);
    }

    @Deprecated
    public SlowEffect(Skill skill, String name, Player applier, long duration, int strength, String applyText, String expireText) {
        // Unlike the neighbouring overloads, this one always passes true for useNoSprint instead
        // of DEFAULT_USE_NO_SPRINT.
        this(skill, name, applier, duration, strength, DEFAULT_SHOW_PARTICLES, applyText, expireText, true);
    }

    @Deprecated
    public SlowEffect(Skill skill, String name, Player applier, long duration, int strength, boolean showParticles, String applyText, String expireText) {
        this(skill, name, applier, duration, strength, showParticles, applyText, expireText, DEFAULT_USE_NO_SPRINT);
    }

    public SlowEffect(Skill skill, String name, Player applier, long duration, int strength, boolean showParticles, String applyText, String expireText, boolean useNoSprint) {
        super(skill, name, applier, 500, duration, applyText, expireText);

        this.useNoSprint = useNoSprint;

        types.add(EffectType.HARMFUL);
        types.add(EffectType.SLOW);

        // Treats duration as milliseconds and converts it to ticks at 20 per second. For example,
        // 3000 gives 3000*20/1000 = 60 ticks, and 1049 gives 20 because integer division drops the
        // remainder. Strength is the amplifier, ambient is true, and particles follow
        // showParticles.
        addPotionEffect(new PotionEffect(PotionEffectType.SLOW, (int) (duration * 20 / 1000), strength, true, showParticles));
    }

    @Override
    public void applyToHero(Hero hero) {
        super.applyToHero(hero);

        if(useNoSprint) {
            // Runs after super.applyToHero, so the parent's apply work is done before sprinting is
            // restricted.
            applyNoSprint(hero);
        }
    }

    @Override
    public void removeFromHero(Hero hero) {
        super.removeFromHero(hero);

        if(useNoSprint) {
            // Guarded by the same final flag as in applyToHero, so removal is attempted only when
            // the restriction was applied.
            removeNoSprint(hero);
        }
    }

    @Override
    public void tickMonster(Monster monster) {
        // Monsters get no periodic work from this effect.
        return;
    }

    @Override
    public void tickHero(Hero hero) {
        if(useNoSprint) {
            // Each periodic hero tick repeats the no-sprint handling while the flag is on.
            tickNoSprint(hero);
        }
    }
}
