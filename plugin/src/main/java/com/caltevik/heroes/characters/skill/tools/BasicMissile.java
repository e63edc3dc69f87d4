/*
 * Shared base for skill projectiles. The constructor reads lifetime, gravity, hit radius, speed
 * and piercing from the skill config, places the missile at the caster's eye and builds a particle
 * sphere to follow it. The Missile superclass calls onStart, onTick and onFinalTick, which start,
 * move and cancel that sphere, and reports contacts through onCollideWithEntity, onEntityPassed
 * and onEntityHit. These contact methods filter candidates through isInvalidTarget and the
 * caster's damage check, then hand each accepted target to onValidTargetFound for subclasses to
 * override. The shown subclasses add each target to the shared hitTargets list, so no entity is
 * affected twice.
 */
package com.caltevik.heroes.characters.skill.tools;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.characters.skill.SkillConfigManager;
import com.caltevik.heroes.characters.skill.SkillSetting;
import com.caltevik.heroes.characters.skill.settings.Setting;
import com.caltevik.heroes.libs.slikey.effectlib.Effect;
import com.caltevik.heroes.libs.slikey.effectlib.EffectManager;
import com.caltevik.heroes.libs.slikey.effectlib.effect.SphereEffect;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public abstract class BasicMissile extends Missile
{
    public static final Setting<Integer> PROJECTILE_DURATION_TICKS_NODE =
            SkillSetting.fromInt("projectile-max-ticks-lived");

    public static final Setting<Double> PROJECTILE_GRAVITY_NODE =
            SkillSetting.fromDouble("projectile-gravity");

    public static final Setting<Double> PROJECTILE_SIZE_NODE =
            SkillSetting.fromDouble("projectile-size");

    public static final Setting<Boolean> PROJECTILE_PIERCES_ON_HIT_NODE =
            SkillSetting.fromBool("projectile-pierces-on-hit");

    public static final Setting<Double> PROJECTILE_VELOCITY_NODE =
            SkillSetting.fromDouble("projectile-velocity");

    public static Particle DEFAULT_PARTICLE = Particle.REDSTONE;
    public static Color DEFAULT_COLOR = Color.fromRGB(0, 191, 255);

    protected final Heroes plugin;
    protected final Skill skill;
    protected final Hero hero;
    protected final Player player;

    /**
     * Offensive missiles accept only non-allies that pass Skill.damageCheck; non-offensive ones
     * accept only allies.
     */
    protected final boolean isOffensive;
    protected final boolean shouldPierce;

    /**
     * Entities already affected by this missile; isInvalidTarget rejects anything in this list,
     * which stops one missile affecting the same entity twice.
     */
    protected final List<LivingEntity> hitTargets = new ArrayList<>();

    public Effect visualEffect;
    protected EffectManager effectManager;

    public BasicMissile(Heroes plugin, Skill skill, Hero hero)
    {
        this(plugin, skill, hero, DEFAULT_PARTICLE, DEFAULT_COLOR, true);
    }

    public BasicMissile(Heroes plugin, Skill skill, Hero hero, boolean isOffensive)
    {
        this(plugin, skill, hero, DEFAULT_PARTICLE, DEFAULT_COLOR, isOffensive);
    }

    public BasicMissile(Heroes plugin, Skill skill, Hero hero, Particle particle)
    {
        this(plugin, skill, hero, particle, DEFAULT_COLOR, true);
    }

    public BasicMissile(Heroes plugin, Skill skill, Hero hero, Particle particle, boolean isOffensive)
    {
        this(plugin, skill, hero, particle, DEFAULT_COLOR, isOffensive);
    }

    public BasicMissile(Heroes plugin, Skill skill, Hero hero, Color color)
    {
        this(plugin, skill, hero, DEFAULT_PARTICLE, color, true);
    }

    public BasicMissile(Heroes plugin, Skill skill, Hero hero, Color color, boolean isOffensive)
    {
        this(plugin, skill, hero, DEFAULT_PARTICLE, color, isOffensive);
    }

    public BasicMissile(Heroes plugin, Skill skill, Hero hero, Particle particle, Color color, boolean isOffensive)
    {
        this.plugin = plugin;
        this.skill = skill;
        this.hero = hero;
        // player must be set before setLocationAndSpeed below, because buildMissileStartLocation
        // reads it.
        this.player = hero.getPlayer();
        this.isOffensive = isOffensive;

        this.effectManager = plugin.getEffectLibManager();

        /*
         * Retrieve various settings from config
         */
        setRemainingLife(SkillConfigManager.getCachedUseSetting(hero, skill, PROJECTILE_DURATION_TICKS_NODE, 20));

        setGravity(SkillConfigManager.getCachedUseSetting(hero, skill, PROJECTILE_GRAVITY_NODE, 0.0));

        // The detect radius is set before the sphere is built because the sphere copies its radius
        // from it; the default 0.35 gives a sphere of radius 0.35.
        setEntityDetectRadius(SkillConfigManager.getCachedUseSetting(hero, skill,
                PROJECTILE_SIZE_NODE, 0.35));

        double projectileSpeed = SkillConfigManager.getCachedUseSetting(hero, skill, PROJECTILE_VELOCITY_NODE, 20.0);

        shouldPierce = SkillConfigManager.getUseSetting(hero, skill, PROJECTILE_PIERCES_ON_HIT_NODE, false);

        // A subclass override of buildMissileStartLocation runs here, before the subclass
        // constructor body, so it still sees the subclass's own fields at their default values.
        setLocationAndSpeed(buildMissileStartLocation(), projectileSpeed);

        // Create the missile's graphic
        SphereEffect vEffect = new SphereEffect(effectManager);
        vEffect.radius = getEntityDetectRadius();
        vEffect.particle = particle;
        vEffect.color = color;
        // With a period of 1 and 6000 iterations, the sphere would outlast the default 20 tick
        // life, so onFinalTick cancels it when the missile ends.
        vEffect.period = 1;
        vEffect.iterations = 6000;

        this.visualEffect = vEffect;
    }

    protected Location buildMissileStartLocation()
    {
        return player.getEyeLocation();
    }

    /*
     * Ignores the first argument
     */
    @Deprecated
    protected void replaceEffects(EffectManager newManager, Effect newVEffect)
    {
        replaceEffects(newVEffect);
    }

    /**
     * The current effect is cancelled before the swap so the old sphere stops drawing; onStart
     * starts only the effect held at that moment, so a replacement made after onStart is not
     * started here.
     */
    protected void replaceEffects(Effect newVEffect)
    {
        if (visualEffect != null)
        {
            visualEffect.cancel();
        }

        this.visualEffect = newVEffect;
    }

    @Override
    protected void onStart()
    {
        if (visualEffect != null)
        {
            visualEffect.setLocation(getLocation());

            if (effectManager != null)
            {
                effectManager.start(visualEffect);
            }
        }
    }

    @Override
    protected void onTick()
    {
        // Only even tick counts move the effect, so its position is refreshed every second tick.
        if (visualEffect != null && getTicksLived() % 2 == 0)
        {
            visualEffect.setLocation(getLocation());
        }
    }

    @Override
    protected void onFinalTick()
    {
        if (visualEffect != null)
        {
            visualEffect.cancel();
        }
    }

    @Override
    protected boolean onCollideWithEntity(Entity entity)
    {
        // Returns true only for a non-piercing missile meeting a valid target; a piercing missile
        // reports no collision for any entity.
        return !shouldPierce && !isInvalidTarget(entity);
    }

    @Override
    protected void onEntityPassed(Entity entity, Vector passOrigin, Vector passForce)
    {
        if (isInvalidTarget(entity))
        {
            return;
        }

        LivingEntity target = (LivingEntity) entity;
        if (isOffensive && !Skill.damageCheck(player, target))
        {
            return;
        }

        onValidTargetFound(target, passOrigin, passForce);

        // A non-piercing missile dies after its first accepted target; a piercing one keeps flying
        // and relies on hitTargets to skip entities it has already hit.
        if (!shouldPierce)
        {
            kill();
        }
    }

    @Override
    protected void onEntityHit(Entity entity, Vector hitOrigin, Vector hitForce)
    {
        if (isInvalidTarget(entity))
        {
            return;
        }

        LivingEntity target = (LivingEntity) entity;
        if (isOffensive && !Skill.damageCheck(player, target))
        {
            return;
        }

        // Unlike onEntityPassed, this path never calls kill.
        onValidTargetFound(target, hitOrigin, hitForce);
    }

    protected boolean isInvalidTarget(Entity entity)
    {
        // Non-living entities, the caster and entities already hit are rejected before the ally
        // check, which guarantees the LivingEntity cast below succeeds.
        boolean isInvalid = !(entity instanceof LivingEntity)
                || entity.equals(player)
                || hitTargets.contains(entity);
        if (isInvalid)
        {
            return true;
        }

        boolean isAlliedTarget = hero.isAlliedTo((LivingEntity) entity);
        // The result is true when a target's allegiance contradicts the missile's kind: an ally is
        // invalid for an offensive missile, and a non-ally is invalid for a non-offensive one.
        return (isOffensive && isAlliedTarget) || (!isOffensive && !isAlliedTarget);
    }

    /**
     * Override this to specify what happens when a valid living target is hit
     *
     * @param target The target that was hit
     * @param origin The origin of the hit
     * @param passForce The direction the missile force was applied in
     */
    protected void onValidTargetFound(LivingEntity target, Vector origin, Vector passForce)
    {
    }
}
