/*
 * Records a skill hit on a hero, with the living entity that used the skill and the skill itself.
 * The amount, cause and time of the hit come from the base record.
 */
package com.caltevik.heroes.api;

import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

/**
 * A hit a hero took from a skill.
 */
public class HeroSkillDamageCause extends HeroDamageCause {

    private final LivingEntity attacker;
    private final Skill skill;

    public HeroSkillDamageCause(double damage, DamageCause cause, LivingEntity attacker, Skill skill) {
        super(damage, cause);
        this.attacker = attacker;
        this.skill = skill;
    }

    public LivingEntity getAttacker() {
        return attacker;
    }

    public Skill getSkill() {
        return skill;
    }
}
