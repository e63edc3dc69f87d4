/*
 * Tests the skill tools on a running StandIn server: missiles fired by a test skill, NMS ray casts
 * and volume queries, instant fireworks and temporary fire. Each test opens its own StandIn in
 * try-with-resources. It spawns players and zombies at offsets along z from the player's location,
 * moves the server on with tick, and then asserts on health, blocks, faces and entity lists.
 * BoltSkill is the shared piece: use builds and fires a missile, and cast injects a settings map
 * for the hero and then ticks until that missile is inactive or 40 ticks have passed.
 */
package com.caltevik.heroes.characters.skill.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.StandIn;
import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.skill.ActiveSkill;
import com.caltevik.heroes.characters.skill.SkillSettingStorage;
import com.caltevik.heroes.characters.skill.VisualEffect;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.physics.RayCastHit;
import com.caltevik.heroes.nms.physics.collision.AABB;

import java.util.Iterator;
import java.util.Map;

import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftItem;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class VisualsTest {

    /** A skill as a skill jar ships one: it fires a missile from the hero's eyes, damaging or healing. */
    static class BoltSkill extends ActiveSkill {
        /**
         * Picks the missile in use: true fires a BasicHealMissile, and false fires a
         * BasicDamageMissile that records the block it hits.
         */
        final boolean healing;
        /**
         * Holds the missile of the latest use, and each use replaces it, so the tests read it
         * right after a cast.
         */
        BasicMissile missile;
        /**
         * Set only by the damage missile's onBlockHit override. It stays null for heal missiles
         * and for casts that hit no block, and it keeps an earlier cast's block until another
         * block hit overwrites it.
         */
        Block hitBlock;
        BlockFace hitFace;

        BoltSkill(Heroes plugin, boolean healing) {
            super(plugin, "Bolt");
            this.healing = healing;
        }

        @Override
        public String getDescription(Hero hero) {
            return "A bolt";
        }

        @Override
        public SkillResult use(Hero hero, String[] args) {
            // The anonymous subclass overrides onBlockHit only to store the block and face for the
            // assertions. The heal branch keeps BasicHealMissile's own handling.
            missile = healing ? new BasicHealMissile(plugin, this, hero) : new BasicDamageMissile(plugin, this, hero) {
                @Override
                protected void onBlockHit(Block block, Vector hitPoint, BlockFace face, Vector force) {
                    hitBlock = block;
                    hitFace = face;
                }
            };
            missile.fireMissile();
            return SkillResult.NORMAL;
        }

        void cast(StandIn standIn, Hero hero, Map<String, Object> settings) {
            // Wraps the map in a SkillSettingStorage, so each cast can set its own damage, healing
            // or projectile-gravity keys.
            hero.injectSkillSettings(this, new SkillSettingStorage(settings), true);
            // The loop reads missile, which only use assigns, so it throws if no use has run on
            // this instance. It advances one tick at a time, at most 40, and stops as soon as the
            // missile is inactive, so a missile still flying after 40 ticks is left active.
            for (int i = 0; i < 40 && missile.isActive(); i++) {
                standIn.server.tick(1);
            }
        }
    }

    @Test
    void damageMissileHitsTheZombieOrFallsShortOntoTheGround() throws Exception {
        // Declared outside the try, so the first missile can still be checked after the StandIn is
        // closed.
        BasicMissile first;
        try (StandIn standIn = new StandIn()) {
            CraftPlayer player = standIn.join(StandIn.newName("Bolt"));
            Hero hero = Heroes.getInstance().getCharacterManager().getHero(player);
            CraftLivingEntity zombie = (CraftLivingEntity) standIn.server.getWorld().spawnEntity(player.getLocation().add(0, 0, 12), EntityType.ZOMBIE);
            BoltSkill bolt = new BoltSkill(Heroes.getInstance(), false);

            bolt.cast(standIn, hero, Map.of("damage", 6.0));
            first = bolt.missile;
            // A zombie starts at 20 health, so 14 means exactly one hit of the 6.0 damage setting
            // landed.
            assertEquals(14, zombie.getHealth(), 1e-9);
            assertTrue(first.visualEffect.isDone(), "the missile's sphere is cancelled when it hits");

            // Gravity 20 blocks/s² adds 1 block/s downwards each tick, and the missile comes down
            // onto the top of the ground before it reaches the zombie.
            bolt.cast(standIn, hero, Map.of("damage", 6.0, "projectile-gravity", 20.0));
            // With no vertical speed at launch and 1 block/s lost per tick, a missile that has
            // lived 5 ticks has a y velocity of -5. That is why y equals minus the ticks lived.
            assertEquals(-bolt.missile.getTicksLived(), bolt.missile.getVelocity().getY(), 1e-9);
            assertEquals(Material.STONE, bolt.hitBlock.getType());
            // GROUND_LEVEL - 1 is the top solid layer, the stone the falling missile lands on,
            // struck on its UP face.
            assertEquals(CraftWorld.GROUND_LEVEL - 1, bolt.hitBlock.getY());
            assertEquals(BlockFace.UP, bolt.hitFace);
            // The zombie still has the 14 left by the first cast, so the second missile never
            // reached it.
            assertEquals(14, zombie.getHealth(), 1e-9);
        }
        // The sphere ran on the scheduler's async thread, which the server's stop waits for.
        assertTrue(first.visualEffect.iterations < 6000, "the missile's sphere was drawn");
    }

    @Test
    void healMissilePassesTheZombieAndHealsThePartyMember() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer healer = standIn.join(StandIn.newName("Heal"));
            CraftPlayer friend = standIn.join(StandIn.newName("Frie"));
            // The invite and accept put the friend in the healer's party. The test expects the
            // heal missile to pass the zombie, which is not in the party, and heal the friend.
            standIn.as(healer, "/party invite " + friend.getName());
            standIn.as(friend, "/party accept " + healer.getName());
            // The friend stands 8 blocks along z and the zombie 4, on the same line, so the
            // missile crosses the zombie first.
            friend.teleport(healer.getLocation().add(0, 0, 8));
            // Ten points of custom damage leave room for the full 4 of healing to show.
            standIn.server.damage(friend, null, DamageCause.CUSTOM, 10);
            double hurt = friend.getHealth();
            CraftLivingEntity zombie = (CraftLivingEntity) standIn.server.getWorld().spawnEntity(healer.getLocation().add(0, 0, 4), EntityType.ZOMBIE);

            new BoltSkill(Heroes.getInstance(), true).cast(standIn, Heroes.getInstance().getCharacterManager().getHero(healer), Map.of("healing", 4.0));
            // The healing setting of 4.0 is added once: hurt + 4.
            assertEquals(hurt + 4, friend.getHealth(), 1e-9);
            assertEquals(zombie.getMaxHealth(), zombie.getHealth(), 1e-9);
        }
    }

    @Test
    void rayCastsFindTheEntityInFrontAndStopAtBlocks() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer player = standIn.join(StandIn.newName("Ray"));
            CraftWorld world = standIn.server.getWorld();
            CraftEntity zombie = (CraftEntity) world.spawnEntity(player.getLocation().add(0, 0, 5), EntityType.ZOMBIE);
            NMSPhysics physics = NMSHandler.getInterface().getNMSPhysics();
            Vector eye = player.getEyeLocation().toVector();
            Vector end = eye.clone().add(player.getEyeLocation().getDirection().multiply(10));

            // With the zombie 5 blocks ahead and the ray 10 long, the first hit is the zombie
            // rather than the caster passed in.
            assertSame(zombie, physics.rayCast(world, player, eye, end).getEntity());
            Iterator<RayCastHit> all = physics.rayCastAll(world, player, eye, end);
            assertSame(zombie, all.next().getEntity());
            // rayCastAll yields exactly one hit, so the caster whose eyes the ray starts in is not
            // among the hits.
            assertFalse(all.hasNext());
            // A sphere of radius 8 around the eyes counts one entity, the zombie 5 blocks away.
            // The player passed in is not counted.
            assertEquals(1, physics.getEntitiesInVolume(world, player, physics.createSphere(eye, 8)).size());

            // The wall is placed at z=3, between the eyes and the zombie at z+5, one block above
            // GROUND_LEVEL where the eye ray passes.
            Block wall = world.getBlockAt(0, CraftWorld.GROUND_LEVEL + 1, 3);
            wall.setType(Material.STONE);
            RayCastHit hit = physics.rayCast(world, player, eye, end);
            assertNull(hit.getEntity());
            assertEquals(wall, hit.getBlock(world));
            // NORTH is the -z face, the side a ray travelling +z enters, and the hit point's z of
            // 3 is that face's coordinate.
            assertEquals(BlockFace.NORTH, hit.getFace());
            assertEquals(3, hit.getPointZ(), 1e-6);
            // The block-only cast meets the same wall as its first hit.
            assertEquals(wall, physics.rayCastBlocksAll(world, eye, end).next().getBlock(world));

            AABB box = physics.createAABB(0, 0, 0, 1, 1, 1);
            assertEquals(-1, box.expand(1).getMinX(), 1e-9);
            // expand(1) returns a box grown by 1 on each side and leaves box itself unchanged, so
            // its min x is still 0.
            assertEquals(0, box.getMinX(), 1e-9);
        }
    }

    @Test
    void instantFireworksHurtNobodyAndTemporaryFireGoesOut() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftWorld world = standIn.server.getWorld();
            CraftLivingEntity zombie = (CraftLivingEntity) world.spawnEntity(world.getSpawnLocation().add(5, 0, 0), EntityType.ZOMBIE);
            // The instant firework leaves no Firework entity behind and does no damage. The
            // firework detonated next, at the same spot, is the comparison that does hurt.
            VisualEffect.playInstantFirework(new FireworkEffect(), zombie.getLocation());
            assertEquals(zombie.getMaxHealth(), zombie.getHealth(), 1e-9);
            assertFalse(world.getEntities().stream().anyMatch(entity -> entity instanceof Firework));
            Firework firework = world.spawn(zombie.getLocation(), Firework.class);
            FireworkMeta meta = firework.getFireworkMeta();
            meta.addEffect(new FireworkEffect());
            firework.setFireworkMeta(meta);
            firework.detonate();
            assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "an ordinary firework hurts");

            Block ground = world.getBlockAt(5, CraftWorld.GROUND_LEVEL - 1, 5);
            Block air = ground.getRelative(BlockFace.UP);
            // Setting fire on the solid block leaves it stone, and only the air block above turns
            // to FIRE.
            Heroes.getInstance().getFireBlockManager().setBlockOnFireIfAble(ground);
            Heroes.getInstance().getFireBlockManager().setBlockOnFireIfAble(air);
            assertEquals(Material.STONE, ground.getType());
            assertEquals(Material.FIRE, air.getType());
            CraftItem item = (CraftItem) world.dropItemNaturally(air.getLocation().add(0.5, 0, 0.5), new ItemStack(Material.STICK));
            zombie.teleport(air.getLocation().add(0.5, 0, 0.5));
            // After one tick in the fire, the dropped stick has no fire ticks and is invulnerable,
            // while the zombie standing in the fire burns.
            standIn.server.tick(1);
            assertEquals(0, item.getFireTicks());
            assertTrue(item.isInvulnerable());
            assertTrue(zombie.getFireTicks() > 0);
            // Counting the single tick above, 1 + 197 = 198 ticks have passed and the fire still
            // burns. It is gone after the 199th, which bounds its lifetime between the two.
            standIn.server.tick(197);
            assertEquals(Material.FIRE, air.getType());
            standIn.server.tick(1);
            assertEquals(Material.AIR, air.getType());
        }
    }
}
