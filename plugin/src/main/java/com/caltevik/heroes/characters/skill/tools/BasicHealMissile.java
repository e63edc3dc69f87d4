/*
 * Non-offensive missile that heals the allied living entities it reaches by the skill's configured
 * healing amount, which defaults to 0.0. BasicMissile filters out non-allies and entities already
 * hit, and this class looks up the target's character and asks it to heal.
 */
package com.caltevik.heroes.characters.skill.tools;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.characters.skill.SkillConfigManager;
import com.caltevik.heroes.characters.skill.SkillSetting;

import org.bukkit.Color;
import org.bukkit.Particle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class BasicHealMissile extends BasicMissile
{
    public static Particle DEFAULT_PARTICLE = Particle.REDSTONE;
    public static Color DEFAULT_COLOR = Color.GREEN;

    public double healing;

    public BasicHealMissile(Heroes plugin, Skill skill, Hero hero)
    {
        this(plugin, skill, hero, DEFAULT_PARTICLE, DEFAULT_COLOR);
    }

    public BasicHealMissile(Heroes plugin, Skill skill, Hero hero, Particle particle)
    {
        this(plugin, skill, hero, particle, DEFAULT_COLOR);
    }

    public BasicHealMissile(Heroes plugin, Skill skill, Hero hero, Color color)
    {
        this(plugin, skill, hero, DEFAULT_PARTICLE, color);
    }

    public BasicHealMissile(Heroes plugin, Skill skill, Hero hero, Particle particle, Color color)
    {
        super(plugin, skill, hero, particle, color, false);

        this.healing = SkillConfigManager.getCachedUseSetting(hero, skill, SkillSetting.HEALING, 0.0);
    }

    @Override
    protected void onValidTargetFound(LivingEntity target, Vector origin, Vector force)
    {
        // Healing needs neither origin nor force, so this drops them and calls the single-argument
        // form, which a subclass can override on its own.
        onValidTargetFound(target);
    }

    protected void onValidTargetFound(LivingEntity target)
    {
        // Adding the target first means isInvalidTarget rejects it later, so one missile heals
        // each entity at most once.
        hitTargets.add(target);
        CharacterTemplate targetCT = plugin.getCharacterManager().getCharacter(target);
        targetCT.tryHeal(hero, skill, healing);
    }
}
