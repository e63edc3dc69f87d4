package com.caltevik.heroes.util;

import com.caltevik.heroes.Heroes;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustByBlockEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Manages blocks set on fire by skills. Keeps track of the blocks, applies a duration to them,
 * and clears the blocks when the duration has elapsed.<br>
 * <br>
 * Also, controls item entities that would get set on fire by these blocks, effectively ensuring the item can never burn.
 */
public class FireBlockManager {

    private final Heroes plugin;
    private FireListener fireListener;
    /**
     * Records which blocks are fire.<br>
     * Does not record real fire, which is recorded differently and spreads!
     */
    private final Set<Block> temporaryFireBlocks = new HashSet<>();

    public FireBlockManager(Heroes plugin) {
        this.plugin = plugin;
    }

    public void setBlocksOnFireIfAble(Iterable<Block> blocks) {
        for (Block block : blocks) {
            this.setBlockOnFireIfAble(block, 1);
        }
    }

    public void setBlocksOnFireIfAble(Iterable<Block> blocks, boolean validateCanPvP) {
        for (Block block : blocks) {
            this.setBlockOnFireIfAble(block, 1, validateCanPvP);
        }
    }

    public void setBlocksOnFireIfAble(Iterable<Block> blocks, double lifetimePercentModifier) {
        for (Block block : blocks) {
            this.setBlockOnFireIfAble(block, lifetimePercentModifier);
        }
    }

    public void setBlocksOnFireIfAble(Iterable<Block> blocks, double lifetimePercentModifier, boolean validateCanPvP) {
        for (Block block : blocks) {
            this.setBlockOnFireIfAble(block, lifetimePercentModifier, validateCanPvP);
        }
    }

    public void setBlockOnFireIfAble(Block block) {
        this.setBlockOnFireIfAble(block, 1.0);
    }

    public void setBlockOnFireIfAble(Block block, boolean validateCanPvP) {
        this.setBlockOnFireIfAble(block, 1.0, validateCanPvP);
    }

    public void setBlockOnFireIfAble(Block block, double lifetimePercentModifier) {
        this.setBlockOnFireIfAble(block, lifetimePercentModifier, true);
    }

    /**
     * Sets the block on fire if it is valid to do so. Specifically checking the type and no-pvp regions.
     *
     * @param block                   The block to check if it can be set on fire.
     * @param lifetimePercentModifier The modifier for how long the fire lives.
     * @param validateCanPvP          Whether to skip blocks in no-pvp regions.
     */
    public void setBlockOnFireIfAble(Block block, double lifetimePercentModifier, boolean validateCanPvP) {
        // Only air is replaced, so existing blocks, including real fire, are never overwritten or
        // tracked as temporary.
        if (block == null || block.getType() != Material.AIR) {
            return;
        }

        // Region check comes after the null and air checks because it needs a valid block
        // location.
        if (validateCanPvP && RegionUtil.IsNoPvPRegion(block.getLocation())) {
            return;
        }

        setBlockOnFire(block, lifetimePercentModifier);
    }

    /**
     * Sets the block on fire. This does not do anything such as: is the block air, is it in a no-pvp region,
     * or other checks.
     *
     * @param block                   The block to set on fire.
     * @param lifetimePercentModifier The modifier for how long the fire lives.
     */
    private void setBlockOnFire(Block block, double lifetimePercentModifier) {

        // Start the listener if it hasn't already been.
        lazyLoadFireListener();

        // The listener is registered before any fire exists, so the first combust event from this
        // block is already handled.
        block.setType(Material.FIRE);

        // Need to separately record this is actually fire.
        temporaryFireBlocks.add(block);

        // These values are not used below; only averageDurationTicks sets the lifetime.
        int maxFireAge = 15;
        int ticksBeforeAgeCheck = 4;
        double fireAgeDecreaseChance = 3.33;
        double averageDurationTicks = 199.8;
        // The lifetime is scaled and truncated: at modifier 1.0 it is 199 ticks, at 0.5 it is 99.
        // A modifier of 0 or less gives a delay of 0 or less.
        int burnTicks = (int) (averageDurationTicks * lifetimePercentModifier);

        new BukkitRunnable() {
            @Override
            public void run() {
                // The block is removed from tracking even if it is no longer fire, so the set
                // never keeps stale entries.
                temporaryFireBlocks.remove(block);

                // Only fire is cleared, so a block changed by something else in the meantime is
                // left as it is.
                if (block.getType() == Material.FIRE) {
                    block.setType(Material.AIR);
                }
            }
        }.runTaskLater(Heroes.getInstance(), burnTicks);
    }

    /**
     * Registers the listener once, on first use, so servers where skills never set fire pay no
     * event cost.
     */
    private void lazyLoadFireListener() {
        if (fireListener == null) {
            fireListener = new FireListener(plugin);
            plugin.getServer().getPluginManager().registerEvents(fireListener, plugin);
        }
    }

    public class FireListener implements Listener {
        private final Heroes plugin;

        public FireListener(Heroes plugin) {
            this.plugin = plugin;
        }


        /**
         * If you throw an item and it falls into a temporary fire, this event detects when an item entity
         * combusts specifically by a block/fire and extinguishes it.<br>
         * <br>
         * This fixes two issues:<br>
         * <ul>
         *   <li>Prevents temporary fire to start burning item entities</li>
         *   <li>Prevents temporary fire to do damage to item entities</li>
         * </ul>
         * Note: This does not track fire that is spread from another entity.
         *
         * @param event The combust event.
         */
        @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
        public void onEntityCombustByBlockEvent(EntityCombustByBlockEvent event) {
            // Fast exit for non-item entities, and for the case where no temporary fire exists so
            // no lookups are needed.
            if (!event.getEntityType().equals(EntityType.DROPPED_ITEM) || temporaryFireBlocks.isEmpty()) {
                return;
            }

            Entity burningItem = event.getEntity();
            Block sourceBlock = event.getCombuster();
            // With no combuster reported, the item's own block position is used as the origin.
            if (sourceBlock == null) {
                sourceBlock = burningItem.getLocation().getBlock();
            }
            Block burningBlock = sourceBlock;

            boolean isNearAValidBlock = false;
            if (temporaryFireBlocks.contains(burningBlock)) {
                isNearAValidBlock = true;
            } else {
                // Checks every neighbouring face except SELF, because an item can touch fire in an
                // adjacent block rather than the one it is in.
                for (BlockFace face : BlockFace.values()) {
                    if (face == BlockFace.SELF) {
                        continue;
                    }

                    burningBlock = sourceBlock.getRelative(face);

                    if (temporaryFireBlocks.contains(burningBlock)) {
                        isNearAValidBlock = true;
                        break;
                    }
                }
            }

            if (isNearAValidBlock) {
                // Can't allow this item to be set on fire ever.
                burningItem.setFireTicks(-1);
                burningItem.setInvulnerable(true);
                event.setDuration(0);
                event.setCancelled(true);
            }
        }
    }
}
