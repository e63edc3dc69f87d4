/*
 * Offensive missile that, on reaching a valid enemy, records it as hit, registers it as a spell
 * target, deals the configured damage with the chosen damage cause and then pushes it along the
 * missile's force direction. BasicMissile decides which entities qualify and whether the missile
 * dies; this class supplies only the hit effect, and it reads its damage and knockback values from
 * the skill config at construction.
 */
package com.caltevik.heroes.characters.skill.tools;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.characters.skill.SkillConfigManager;
import com.caltevik.heroes.characters.skill.SkillSetting;
import com.caltevik.heroes.characters.skill.settings.Setting;
import com.caltevik.heroes.characters.skill.settings.SkillSettingBool;
import com.caltevik.heroes.characters.skill.settings.SkillSettingDouble;

import org.bukkit.Color;
import org.bukkit.Particle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.util.Vector;

public class BasicDamageMissile extends BasicMissile
{
    public static final Setting<Boolean> PROJECTILE_KNOCKS_BACK_ON_HIT_NODE = new SkillSettingBool("projectile-knocks-back-on-hit");
    public static final Setting<Double> PROJECTILE_CUSTOM_KNOCKBACK_FORCE_NODE = new SkillSettingDouble("projectile-custom-knockback-force");
    public static final Setting<Double> PROJECTILE_CUSTOM_KNOCKBACK_Y_MULTIPLIER_NODE =
            new SkillSettingDouble("projectile-custom-knockback-y-multiplier");

    public static Particle DEFAULT_PARTICLE = Particle.REDSTONE;
    public static Color DEFAULT_COLOR = Color.fromRGB(0, 191, 255);
    public static DamageCause DEFAULT_DAMAGE_CAUSE = DamageCause.MAGIC;

    public double damage;
    protected DamageCause damageCause;
    protected double customKnockbackPower = 0.0;
    protected double customKnockbackYPower = 0.0;

    public BasicDamageMissile(Heroes plugin, Skill skill, Hero hero)
    {
        this(plugin, skill, hero, DEFAULT_PARTICLE, DEFAULT_COLOR, DEFAULT_DAMAGE_CAUSE);
    }

    public BasicDamageMissile(Heroes plugin, Skill skill, Hero hero, Particle particle)
    {
        this(plugin, skill, hero, particle, DEFAULT_COLOR, DEFAULT_DAMAGE_CAUSE);
    }

    public BasicDamageMissile(Heroes plugin, Skill skill, Hero hero, Color color)
    {
        this(plugin, skill, hero, DEFAULT_PARTICLE, color, DEFAULT_DAMAGE_CAUSE);
    }

    public BasicDamageMissile(Heroes plugin, Skill skill, Hero hero, Particle particle, Color color, DamageCause damageCause)
    {
        // The superclass is told the missile is offensive, so allies of the hero are filtered out
        // before onValidTargetFound runs.
        super(plugin, skill, hero, particle, color, true);
        this.damageCause = damageCause;

        this.damage = SkillConfigManager.getCachedUseSetting(hero, skill, SkillSetting.DAMAGE, 0.0);

        // Knockback defaults to a horizontal force of 0.75 with a vertical share of 0.5; a
        // configured force of 0 or less turns off the velocity push in onValidTargetFound.
        customKnockbackPower = SkillConfigManager.getCachedUseSetting(hero, skill,
                PROJECTILE_CUSTOM_KNOCKBACK_FORCE_NODE, 0.75);
        customKnockbackYPower = SkillConfigManager.getCachedUseSetting(hero, skill,
                PROJECTILE_CUSTOM_KNOCKBACK_Y_MULTIPLIER_NODE, 0.5);
    }

    @Override
    protected void onValidTargetFound(LivingEntity target, Vector origin, Vector force)
    {
        hitTargets.add(target);
        skill.addSpellTarget(target, hero);
        // The knockback force is also passed to damageEntity, narrowed to float.
        skill.damageEntity(target, player, damage, damageCause, (float) customKnockbackPower);

        if (customKnockbackPower > 0)
        {
            // normalize changes the force vector itself to unit length, and then each axis is
            // scaled. With the defaults 0.75 and 0.5 the velocity becomes the unit direction times
            // (0.75, 0.375, 0.75), so the target is lifted less than it is pushed sideways.
            target.setVelocity(force.normalize().multiply(new Vector(customKnockbackPower,
                    customKnockbackPower * customKnockbackYPower, customKnockbackPower)));
        }
    }
}
