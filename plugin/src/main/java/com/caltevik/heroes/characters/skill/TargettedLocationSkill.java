package com.caltevik.heroes.characters.skill;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.settings.Setting;
import com.caltevik.heroes.characters.skill.settings.SkillSettingBool;
import com.caltevik.heroes.characters.skill.settings.SkillSettingDouble;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.physics.RayCastHit;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * A skill that targets a location.
 */
public abstract class TargettedLocationSkill extends ActiveSkill {

    /**
     * Settings that shape how the aimed block is chosen before the location is passed to the
     * subclass.
     */
    public static final Setting<Boolean> ALLOW_TARGET_AIR_BLOCK_NODE =
            new SkillSettingBool("target-air-block-is-allowed");
    public static final Setting<Boolean> TRY_GET_SOLID_BELOW_BLOCK_NODE =
            new SkillSettingBool("try-get-solid-below-block");
    public static final Setting<Double> MAXIMUM_FIND_SOLID_BELOW_BLOCK_HEIGHT_NODE =
            new SkillSettingDouble("maximum-find-solid-below-block-height");
    public static final Setting<Boolean> IF_HIT_SOLID_GET_AIR_ABOVE =
            new SkillSettingBool("if-hit-solid-get-air-above");

    protected final NMSPhysics physics = NMSPhysics.instance();

    public TargettedLocationSkill(@NotNull Heroes plugin, @NotNull String name) {
        super(plugin, name);
    }

    @Override
    public String getDescription(@NotNull Hero hero) {
        return super.getDescription();
    }

    /**
     * Defaults written into a new config. use() has its own fallbacks, which apply only when a
     * node is missing. Those fallbacks are not always the same as these defaults: above-air falls
     * back to false, and the search height falls back to 6.
     */
    @Override
    public ConfigurationSection getDefaultConfig() {
        ConfigurationSection config = super.getDefaultConfig();
        config.set(SkillSetting.MAX_DISTANCE.node(), 12.0D);
        config.set(ALLOW_TARGET_AIR_BLOCK_NODE.node(), true);
        config.set(TRY_GET_SOLID_BELOW_BLOCK_NODE.node(), false);
        config.set(IF_HIT_SOLID_GET_AIR_ABOVE.node(), true);
        config.set(MAXIMUM_FIND_SOLID_BELOW_BLOCK_HEIGHT_NODE.node(), 0.0D);
        return config;
    }

    @Override
    public SkillResult use(@NotNull Hero hero, @NotNull String[] args) {
        Player player = hero.getPlayer();
        // Argument count is checked before any targeting work, so a bad call never ray-casts.
        if (args.length < getMinArguments() || args.length > getMaxArguments()) {
            Translate.message(player, "skill.invalid-args");
            return SkillResult.INVALID_TARGET_NO_MSG;
        }
        if (hero.hasEffectType(EffectType.BLIND)) {
            Translate.message(player, "skill.is-blinded");
            return SkillResult.FAIL;
        }
        // get needed config nodes
        double maxDist = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.MAX_DISTANCE, 12.0D);
        boolean tryGetSolidBelowBlock = SkillConfigManager.getCachedUseSetting(hero, this,
        		TRY_GET_SOLID_BELOW_BLOCK_NODE, false);
        boolean getAboveBlock = SkillConfigManager.getCachedUseSetting(hero, this,
        		IF_HIT_SOLID_GET_AIR_ABOVE, false);
        boolean allowEmptyBlocks = SkillConfigManager.getCachedUseSetting(hero, this, 
        		ALLOW_TARGET_AIR_BLOCK_NODE, true);
        // get target block
        Block targetBlock = null;
        // In solid-below mode, the aim first accepts an empty block, so a ray that reaches max
        // distance still yields a start point for the downward search.
        if (tryGetSolidBelowBlock) {
        	// force to solid block
			targetBlock = getTarget(player, maxDist, true);
			if (targetBlock == null) {
				return SkillResult.INVALID_TARGET;
			}
			if (targetBlock.isEmpty()) {
		        // The search height is truncated to whole blocks: 6.9 searches 6 blocks down and
		        // 0.5 searches 0.
		        double searchDist = SkillConfigManager.getCachedUseSetting(hero, this,
		        		MAXIMUM_FIND_SOLID_BELOW_BLOCK_HEIGHT_NODE, 6.0);
		        Block belowSolid = getSolidBlockBeneathTarget(player, targetBlock, (int)searchDist);
		        if (belowSolid == null || (belowSolid.isEmpty() && allowEmptyBlocks == false)) {
		        	return SkillResult.INVALID_TARGET;
		        }
		        targetBlock = belowSolid;
			}
        } else {
        	// target may be an empty block if allowed
            targetBlock = getTarget(player, maxDist, allowEmptyBlocks);
        }
        
        // attempt to move up by 1 block onto air above a solid hit
        if (targetBlock != null && (targetBlock.isEmpty() == false || allowEmptyBlocks)) {
	        // Moves up only onto an empty block. If the block above is also solid, the solid block
	        // itself stays the target.
	        if (targetBlock.isEmpty() == false && getAboveBlock) {
	        	Block aboveSolid = targetBlock.getRelative(BlockFace.UP);
	        	if (aboveSolid.isEmpty()) {
	        		targetBlock = aboveSolid;
	        	}
	        }
		} else {
			return SkillResult.INVALID_TARGET;
		}

        // Passes the block's corner location, which has integer coordinates, not the exact point
        // the ray hit.
        return use(hero, targetBlock.getLocation(), args);
    }

    /**
     * Uses the skill on the targeted location.
     * 
	 * @param hero The hero using the skill.
	 * @param targetedLocation The targeted location.
	 * @param args The args for the skill use.
	 * @return The result of the skill use.
	 */
    @NotNull
    public abstract SkillResult use(@NotNull Hero hero, @NotNull Location targetedLocation, @NotNull String[] args);

	/**
     * Gets the block target of the player.
     * 
     * @param player The player whose block target to get.
     * @param maxDist The max distance for the block target.
     * @param allowEmpty True if empty blocks can be returned.
     * @return The first found target block or {@code null}.
     */
    @Nullable
    protected Block getTarget(@NotNull Player player, double maxDist, boolean allowEmpty) {
		World world = player.getWorld();
		Location eyeLocation = player.getEyeLocation();
		Vector normal = eyeLocation.getDirection();

		Vector start = eyeLocation.toVector();
		// The end point is max distance along the look direction. For example, an eye at (0,64,0)
		// looking along +X with a 12-block range ends at (12,64,0).
		Vector end = normal.clone().multiply(maxDist).add(start);
		// The player is passed to the cast; the overload below passes no entity.
		RayCastHit hit = physics.rayCast(world, player, start, end);

		return convertHitToBlock(hit, world, end, allowEmpty);
			
    }
    
    /**
     * Performs a ray-cast like {@link #getTarget(Player, double, boolean)}
     * from the given {@code castLocation} in the given direction.
     * @param castLocation The first block that the ray-cast is from.
     * @param direction The direction (normal) to strike.
     * @param maxDist The max distance of the ray-cast.
     * @param allowEmpty Set to {@code true} if empty blocks can be returned.
     * @return An empty or non-empty block or {@code null}.
     */
    @Nullable
    protected Block getTarget(@NotNull Block castLocation, @NotNull Vector direction, double maxDist, boolean allowEmpty) {
		World world = castLocation.getWorld();
		// The ray starts at the block's corner, not its center.
		Vector start = castLocation.getLocation().toVector();
		Vector end = direction.clone().multiply(maxDist).add(start);
		RayCastHit hit = physics.rayCast(world, start, end);
		return convertHitToBlock(hit, world, end, allowEmpty);
    }
    
    /**
     * Returns the start block as is when it is already solid. Otherwise it casts straight down for
     * the given height and never returns an empty block. It returns null when nothing solid is
     * found within that height.
     */
    protected Block getSolidBlockBeneathTarget(@NotNull Player player, Block startBlock, int height) {
    	if (startBlock.isEmpty()) {
    		return getTarget(startBlock, new Vector(0, -1, 0), height, false);
    	}
    	return startBlock;
	}

    private Block convertHitToBlock(@Nullable RayCastHit hit, @NotNull World world, @NotNull Vector end, boolean allowEmpty) {
		Block targetBlock;
		// When the ray hits nothing, the block at the ray's end point is used. That block may be
		// air, and only the allowEmpty check below can reject it.
		if (hit == null) {
			targetBlock = world.getBlockAt(end.getBlockX(), end.getBlockY(), end.getBlockZ());
		} else {
			// An entity hit is turned into the block at the entity's location, so the target is
			// where the entity stands, not a block face.
			targetBlock = hit.isEntity() ? hit.getEntity().getLocation().getBlock() : hit.getBlock(world);
		}

		if (targetBlock == null) {
			return null;
		}

		if (!allowEmpty && targetBlock.isEmpty()) {
			return null;
		}

		return targetBlock;
    }
    
}
