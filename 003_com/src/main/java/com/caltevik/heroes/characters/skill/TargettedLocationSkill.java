/*
 * Turns a skill cast into a target block location and passes it to the subclass's location-based
 * use method. The public use method checks the argument count and blindness, computes a range from
 * config and attributes, and ray-casts from the player's eyes via getTarget and convertHitToBlock.
 * Depending on config, it then searches downward for a non-empty block or steps up into an air
 * block. The final block's location goes to the abstract use overload, which subclasses implement.
 */
package com.caltevik.heroes.characters.skill;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.physics.RayCastHit;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public abstract class TargettedLocationSkill extends ActiveSkill {

    /**
     * One physics instance is shared by both getTarget overloads for their ray casts.
     */
    protected final NMSPhysics physics = NMSPhysics.instance();

    /**
     * Config node names read in use; their default values are set in getDefaultConfig.
     */
    public static final String ALLOW_TARGET_AIR_BLOCK_NODE = "target-air-block-is-allowed";
    public static final String TRY_GET_SOLID_BELOW_BLOCK_NODE = "try-get-solid-below-block";
    public static final String MAXIMUM_FIND_SOLID_BELOW_BLOCK_HEIGHT_NODE = "maximum-find-solid-below-block-height";
    public static final String IF_HIT_SOLID_GET_AIR_ABOVE = "if-hit-solid-get-air-above";

    public TargettedLocationSkill(Heroes plugin, String name) {
        super(plugin, name);
    }

    @Override
    public String getDescription(Hero hero) {
        // Ignores the hero and returns the plain base description.
        return super.getDescription();
    }

    @Override
    public ConfigurationSection getDefaultConfig() {
        final ConfigurationSection config = super.getDefaultConfig();
        config.set(SkillSetting.MAX_DISTANCE.node(), 12.0);
        config.set(ALLOW_TARGET_AIR_BLOCK_NODE, true);
        config.set(TRY_GET_SOLID_BELOW_BLOCK_NODE, false);
        config.set(IF_HIT_SOLID_GET_AIR_ABOVE, true);
        config.set(MAXIMUM_FIND_SOLID_BELOW_BLOCK_HEIGHT_NODE, 0.0);
        return config;
    }

    @Override
    public SkillResult use(final Hero hero, final String[] args) {
        final Player player = hero.getPlayer();
        // Too few or too many arguments ends the cast before any targeting work is done.
        if(args.length < getMinArguments() || args.length > getMaxArguments()){
            player.sendMessage(ChatColor.GRAY + "    Invalid argument range!");
            return SkillResult.INVALID_TARGET_NO_MSG;
        }
        if (hero.hasEffectType(EffectType.BLIND)) {
            player.sendMessage(ChatColor.GRAY + "    You can't target anything while blinded!");
            return SkillResult.FAIL;
        }

        Block targetBlock = null;
        final double maxDist = calculateMaxDistance(hero);


        final boolean tryGetSolidBelowBlock = SkillConfigManager.getUseSetting(hero, this, TRY_GET_SOLID_BELOW_BLOCK_NODE, false);
        final boolean getAboveBlock = SkillConfigManager.getUseSetting(hero, this, IF_HIT_SOLID_GET_AIR_ABOVE, false);
        final boolean allowEmptyBlocks = SkillConfigManager.getUseSetting(hero, this, ALLOW_TARGET_AIR_BLOCK_NODE, true);

        if (tryGetSolidBelowBlock) {
            // In this mode the ray is cast with empty blocks allowed, so an air endpoint comes
            // back instead of null and can seed the downward search.
            targetBlock = getTarget(player, maxDist, true);
            if(targetBlock == null) {
                return SkillResult.INVALID_TARGET;
            }
            if(targetBlock.isEmpty()) {
                // The height is truncated to whole blocks by the cast below, so 6.9 searches 6
                // blocks.
                final double searchDist = SkillConfigManager.getUseSetting(hero, this, MAXIMUM_FIND_SOLID_BELOW_BLOCK_HEIGHT_NODE, 6.0, false);
                final Block belowSolid = getSolidBlockBeneathTarget(player, targetBlock, (int) searchDist);
                // nothing found below, or an empty block while empty blocks are not allowed
                if(belowSolid == null || (belowSolid.isEmpty() && !allowEmptyBlocks)) {
                    return SkillResult.INVALID_TARGET;
                } else {
                    targetBlock = belowSolid;
                }
            }
        } else {
            targetBlock = getTarget(player, maxDist, allowEmptyBlocks);
        }

        // This check runs for both branches, so an empty block still fails here when air targets
        // are disallowed.
        if(targetBlock == null || (targetBlock.isEmpty() && !allowEmptyBlocks)) // too far | air blocks not allowed | void
            return SkillResult.INVALID_TARGET;

        // get air block above target
        if(!targetBlock.isEmpty() && getAboveBlock) {
            final Block aboveSolid = targetBlock.getRelative(BlockFace.UP);
            if (aboveSolid.isEmpty()) {
                targetBlock = aboveSolid;
            }
        }

        // Block.getLocation gives the block's corner coordinates, so subclasses receive
        // whole-number positions.
        return use(hero, targetBlock.getLocation(), args);
    }

    /**
     * Subclasses implement the skill's effect at the resolved block location.
     */
    public abstract SkillResult use(Hero hero, Location target, String[] args);

    /**
     * Each bonus is added only when positive, so zero or negative per-attribute settings never
     * change the range. Example: base 12.0 and 0.5 per dexterity with dexterity 10 gives 12 + 10 ×
     * 0.5 = 17.0.
     */
    private double calculateMaxDistance(final Hero hero) {
        double maxDistance = SkillConfigManager.getUseSetting(hero, this, SkillSetting.MAX_DISTANCE, 12.0, false);

        double agiDistBonus = SkillConfigManager.getUseSetting(hero, this, SkillSetting.MAX_DISTANCE_INCREASE_PER_DEXTERITY, 0.0, false);
        double chaDistBonus = SkillConfigManager.getUseSetting(hero, this, SkillSetting.MAX_DISTANCE_INCREASE_PER_CHARISMA, 0.0, false);
        double intDistBonus = SkillConfigManager.getUseSetting(hero, this, SkillSetting.MAX_DISTANCE_INCREASE_PER_INTELLECT, 0.0, false);
        double strDistBonus = SkillConfigManager.getUseSetting(hero, this, SkillSetting.MAX_DISTANCE_INCREASE_PER_STRENGTH, 0.0, false);
        double wisDistBonus = SkillConfigManager.getUseSetting(hero, this, SkillSetting.MAX_DISTANCE_INCREASE_PER_WISDOM, 0.0, false);

        if (agiDistBonus > 0) {
            maxDistance += hero.getAttributeValue(AttributeType.DEXTERITY) * agiDistBonus;
        }
        if (chaDistBonus > 0) {
            maxDistance += hero.getAttributeValue(AttributeType.CHARISMA) * chaDistBonus;
        }
        if (intDistBonus > 0) {
            maxDistance += hero.getAttributeValue(AttributeType.INTELLECT) * intDistBonus;
        }
        if (strDistBonus > 0) {
            maxDistance += hero.getAttributeValue(AttributeType.STRENGTH) * strDistBonus;
        }
        if (wisDistBonus > 0) {
            maxDistance += hero.getAttributeValue(AttributeType.WISDOM) * wisDistBonus;
        }
        return maxDistance;
    }

    /// utils ///

    protected Block getTarget(final Player player, final double maxDist, final boolean allowEmpty) {
        final World world = player.getWorld();
        final Location eyeLocation = player.getEyeLocation();
        final Vector normal = eyeLocation.getDirection();

        final Vector start = eyeLocation.toVector();
        // The end point is maxDist along the look direction from the eyes; for example, eyes at
        // (0,65,0) looking straight down with range 12 give an end of (0,53,0).
        final Vector end = normal.clone().multiply(maxDist).add(start);

        final RayCastHit hit = physics.rayCast(world, player, start, end);

        return convertHitToBlock(hit, world, end, allowEmpty);
    }

    /**
     * Casts from the block's corner location along the given direction; unlike the player
     * overload, no player is passed to the ray cast.
     */
    protected Block getTarget(final Block castLocation, final Vector direction, final double maxDist, final boolean allowEmpty) {
        final World world = castLocation.getWorld();
        final Vector start = castLocation.getLocation().toVector();
        final Vector end = direction.clone().multiply(maxDist).add(start);

        final RayCastHit hit = physics.rayCast(world, start, end);

        return convertHitToBlock(hit, world, end, allowEmpty);
    }

    /**
     * Gets the first not empty block starting at the cast location going down until the specified height.
     */
    protected Block getSolidBlockBeneathTarget(final Player player, final Block startBlock, final int height) {
        // A start block that is not empty is returned unchanged, with no search.
        if(startBlock.isEmpty()) {
            // Casts straight down for the given height with empty blocks disallowed, so the result
            // is null unless the found block is not empty.
            final Block targetBlock = getTarget(startBlock, new Vector(0, -1, 0), height, false);
            if(targetBlock == null) {
                return null;
            } else {
                return targetBlock;
            }
        }
        return startBlock;
    }

    /**
     * A null hit means nothing was struck, so the block at the ray's end point is used instead. An
     * entity hit resolves to the block at the entity's location.
     */
    private Block convertHitToBlock(final RayCastHit hit, final World world, final Vector end, final boolean allowEmpty) {
        final Block targetBlock;
        if (hit == null) {
            // get last position
            targetBlock = world.getBlockAt(end.getBlockX(), end.getBlockY(), end.getBlockZ());
        } else {
            // get hit position
            targetBlock = hit.isEntity() ? hit.getEntity().getLocation().getBlock() : hit.getBlock(world);
        }

        if (targetBlock == null) { // too far
            return null;
        } else if (!allowEmpty && targetBlock.isEmpty()) { // air blocks not allowed
            return null;
        }
        return targetBlock;
    }
}
