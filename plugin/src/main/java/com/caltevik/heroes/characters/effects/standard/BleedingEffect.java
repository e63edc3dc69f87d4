/*
 * A periodic stacking damage effect for bleeding. Its stack limit, period, damage per stack and
 * chat texts all come from configuration. The static helpers add, read and count stacks through
 * the character's named-stack methods, using a factory for new instances. Each tick, after the
 * base class applies the periodic behaviour, it sprays redstone-block crack particles centred on
 * the target's bounding box and spread in proportion to its size.
 */
package com.caltevik.heroes.characters.effects.standard;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.effects.Effect;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.PeriodicStackingDamageEffect;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.physics.collision.AABB;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public final class BleedingEffect extends PeriodicStackingDamageEffect {
    public static final String NAME = "Bleeding";

    /**
     * Built once per effect instance and reused on every tick's particle spawn.
     */
    private final BlockData data;

    public BleedingEffect(Skill skill, Player applier) {
        super(skill, NAME,
                applier,
                Heroes.properties.standardEffectBleedingMaxStacks,
                Heroes.properties.standardEffectBleedingPeriod,
                Heroes.properties.standardEffectBleedingDamagePerStack,
                Heroes.properties.standardEffectBleedingApplyText,
                Heroes.properties.standardEffectBleedingRemoveText);
        types.add(EffectType.HARMFUL);
        types.add(EffectType.DAMAGING);
        types.add(EffectType.BLEED);

        data = Bukkit.createBlockData(Material.REDSTONE_BLOCK);
    }

    /**
     * Returns the count that addEffectStacks reports, and the supplier builds a BleedingEffect
     * tied to this skill and applier when one is needed.
     */
    public static int applyStacks(CharacterTemplate character, Skill skill, Player applier, long duration, int amount) {
        return character.addEffectStacks(NAME, skill, applier, duration, amount, () -> new BleedingEffect(skill, applier));
    }

    public static boolean applyStack(CharacterTemplate character, Skill skill, Player applier, long duration) {
        // True only when the reported count equals exactly 1.
        return applyStacks(character, skill, applier, duration, 1) == 1;
    }

    public static BleedingEffect get(CharacterTemplate character) {
        final Effect effect = character.getEffect(NAME);
        // Gives null both when no effect has this name and when the named effect is some other
        // class.
        return effect instanceof BleedingEffect ? (BleedingEffect) effect : null;
    }

    public static int getStackCount(CharacterTemplate character) {
        return character.getEffectStackCount(NAME);
    }

    @Override
    public void tick(CharacterTemplate character) {
        // The base tick runs before the particles, so damage handling is not affected by the
        // visual step.
        super.tick(character);

        final LivingEntity target = character.getEntity();
        // The hitbox is used so particles centre on the body rather than on the feet position that
        // getLocation returns.
        final AABB targetAABB = NMSPhysics.instance().getEntityAABB(target);
        final World targetWorld = target.getWorld();
        // The location carries the world and facing, and its coordinates are then overwritten with
        // the box centre.
        final Location particleLocation = target.getLocation();

        particleLocation.setX(targetAABB.getCenterX());
        particleLocation.setY(targetAABB.getCenterY());
        particleLocation.setZ(targetAABB.getCenterZ());

        // Spread is a third of the box size on each axis, so a 0.6 by 1.8 by 0.6 box gives offsets
        // of 0.2, 0.6 and 0.2. The speed is 1, and data supplies the redstone block texture.
        targetWorld.spawnParticle(Particle.BLOCK_CRACK, particleLocation, Heroes.properties.standardEffectBleedingParticleCount, (targetAABB.getMaxX() - targetAABB.getMinX()) / 3.0, (targetAABB.getMaxY() - targetAABB.getMinY()) / 3.0, (targetAABB.getMaxZ() - targetAABB.getMinZ()) / 3.0, 1, data);
    }
}
