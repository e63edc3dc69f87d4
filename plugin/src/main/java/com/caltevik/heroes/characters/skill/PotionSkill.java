/*
 * Keeps a fixed list of Bukkit potion effects on a hero through a persistent periodic effect named
 * after the skill. When the hero lacks that effect, apply creates it and loads the potions into
 * it. When the hero already has it, apply adds the potions and reapplies them at once. Each tick
 * adds the skill's current list again and reapplies it, and unapply removes the effect by name.
 * The inner effect reads the outer skill's list rather than a copy it owns.
 */
package com.caltevik.heroes.characters.skill;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.Effect;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.PeriodicEffect;

import java.util.List;
import java.util.logging.Level;

import org.bukkit.potion.PotionEffect;

public class PotionSkill extends PassiveSkill {

    /**
     * Only used when apply creates a new effect; an effect the hero already holds keeps the period
     * it was built with.
     */
    private long period;
    private final List<PotionEffect> potionEffects;

    public PotionSkill(Heroes plugin, String name, long effectPeriod, List<PotionEffect> potionEffects) {
        super(plugin, name);
        this.period = effectPeriod;
        this.potionEffects = potionEffects;
        init();
    }

    @Override
    public String getDescription(Hero hero) {
        // Each entry is the type name followed directly by the amplifier with no separator, and
        // entries are joined by ", ", so two effects give " Effects: " then name, amplifier, ", ",
        // name, amplifier.
        StringBuilder description = new StringBuilder(getDescription());
        if (!potionEffects.isEmpty()) {
            description.append(" Effects: ");
            PotionEffect potionEffect = potionEffects.get(0);
            description.append(potionEffect.getType().getName()).append(potionEffect.getAmplifier());
            for (int i = 1; i < potionEffects.size(); i++) {
                potionEffect = potionEffects.get(i);
                description.append(", ").append(potionEffect.getType().getName()).append(potionEffect.getAmplifier());
            }
        } else {
            description.append(" No Effects.");
        }
        return description.toString();
    }

    @Override
    public void apply(Hero hero) {

        // if the hero doesn't have an effect with this skill's name then add a new one
        if (!hero.hasEffect(getName())) {
            // Create the effect with a given period
            PotionSkillMaintainEffect potionSkillMaintainEffect = new PotionSkillMaintainEffect(this, getName(), period);
            potionSkillMaintainEffect.setPersistent(true);
            // Add potions to apply with this effect
            for (PotionEffect potionEffect : potionEffects) {
                potionSkillMaintainEffect.addPotionEffect(potionEffect);
            }
            // add this effect to the hero
            hero.addEffect(potionSkillMaintainEffect);
        } else {
            // if the hero already has an effect with this name, then add more potion effects
            Effect effect = hero.getEffect(getName());
            // The lookup matches by name alone, so an unrelated effect that shares this skill's
            // name makes apply log a warning and leave the hero unchanged.
            if (!(effect instanceof PotionSkillMaintainEffect)) {
                Heroes.log(Level.WARNING, "Invalid potion skill name \"" + getName() + "\". A hero already has an effect with the same name as this potion skill, that isn't from a potion skill. Consider renaming the potion skill.");
                return;
            }
            PotionSkillMaintainEffect potionSkillMaintainEffect = (PotionSkillMaintainEffect) effect;
            // add all of potion effects to apply to this effect
            for (PotionEffect potionEffect : potionEffects) {
                potionSkillMaintainEffect.addPotionEffect(potionEffect);
            }
            // Reapplying here makes the potions just added take hold now instead of waiting for
            // the next tick.
            potionSkillMaintainEffect.reapplyPotionEffects(hero); // reapply all hero's potion effects
        }
    }

    @Override
    public void unapply(Hero hero) {
        // Removal is by name, so it removes whatever effect holds this name, even one that no
        // potion skill created.
        if (hero.hasEffect(getName())) {
            hero.removeEffect(hero.getEffect(getName()));
        }
    }

    public class PotionSkillMaintainEffect extends PeriodicEffect {

        public PotionSkillMaintainEffect(Skill skill, String name, long period) {
            super(skill, name, period);
            types.add(EffectType.INTERNAL);
        }

        @Override
        public void applyToHero(Hero hero) {
            super.applyToHero(hero);
        }

        @Override
        public void removeFromHero(Hero hero) {
            super.removeFromHero(hero);
        }

        @Override
        public void tickHero(Hero hero) {
            super.tickHero(hero);

            // Uses the enclosing skill's list, so every tick adds all of its potions again before
            // reapplying them to the hero.
            for (PotionEffect potionEffect : PotionSkill.this.potionEffects) {
                addPotionEffect(potionEffect);
            }
            reapplyPotionEffects(hero);
        }
    }
}
