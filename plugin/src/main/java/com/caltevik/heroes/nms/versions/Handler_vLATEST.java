/*
 * Adapts the plugin's version-neutral NMSHandler calls to the current Bukkit API for combat, items
 * and effects. Item classification rests on static sets built once from the parent's sets plus
 * newer materials, which the is* methods and getFoodValue then read. damageEntity is the main
 * combat path: it fires a damage event, drains absorption before health, then calls knockBack,
 * which scales the push by knockback resistance and drives the target away from the attacker. Each
 * instance creates one physics helper and one Random, and many of the remaining methods delegate
 * directly to player, inventory and world calls.
 */
package com.caltevik.heroes.nms.versions;

import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.nms.attribute.ICharacterAttribute;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.versions.physics.RAVINPhysics;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.PigZombie;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wolf;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.util.Vector;

@SuppressWarnings({"deprecation", "ConstantConditions"})
public class Handler_vLATEST extends NMSHandler {

    // Each row is one armor slot, helmet to boots, ordered from the strongest material to the
    // weakest.
    protected static final Material[][] armorCategories = new Material[][]{
            {Material.NETHERITE_HELMET, Material.DIAMOND_HELMET, Material.IRON_HELMET, Material.GOLDEN_HELMET,
                    Material.CHAINMAIL_HELMET, Material.LEATHER_HELMET},
            {Material.NETHERITE_CHESTPLATE, Material.DIAMOND_CHESTPLATE, Material.IRON_CHESTPLATE,
                    Material.GOLDEN_CHESTPLATE, Material.CHAINMAIL_CHESTPLATE, Material.LEATHER_CHESTPLATE},
            {Material.NETHERITE_LEGGINGS, Material.DIAMOND_LEGGINGS, Material.IRON_LEGGINGS, Material.GOLDEN_LEGGINGS,
                    Material.CHAINMAIL_LEGGINGS, Material.LEATHER_LEGGINGS},
            {Material.NETHERITE_BOOTS, Material.DIAMOND_BOOTS, Material.IRON_BOOTS, Material.GOLDEN_BOOTS,
                    Material.CHAINMAIL_BOOTS, Material.LEATHER_BOOTS}};
    // Each of the first five rows holds one tool type ordered from netherite down to wooden;
    // shield, trident and crossbow each sit alone in a one-item row.
    protected static final Material[][] weaponCategories = new Material[][]{
            {Material.NETHERITE_SWORD, Material.DIAMOND_SWORD, Material.IRON_SWORD, Material.GOLDEN_SWORD,
                    Material.STONE_SWORD, Material.WOODEN_SWORD},
            {Material.NETHERITE_AXE, Material.DIAMOND_AXE, Material.IRON_AXE, Material.GOLDEN_AXE, Material.STONE_AXE,
                    Material.WOODEN_AXE},
            {Material.NETHERITE_PICKAXE, Material.DIAMOND_PICKAXE, Material.IRON_PICKAXE, Material.GOLDEN_PICKAXE,
                    Material.STONE_PICKAXE, Material.WOODEN_PICKAXE},
            {Material.NETHERITE_SHOVEL, Material.DIAMOND_SHOVEL, Material.IRON_SHOVEL, Material.GOLDEN_SHOVEL,
                    Material.STONE_SHOVEL, Material.WOODEN_SHOVEL},
            {Material.NETHERITE_HOE, Material.DIAMOND_HOE, Material.IRON_HOE, Material.GOLDEN_HOE, Material.STONE_HOE,
                    Material.WOODEN_HOE}, {Material.SHIELD}, {Material.TRIDENT}, {Material.CROSSBOW}};
    // These private statics hide the parent's fields of the same names, so the lookups below read
    // these extended copies rather than NMSHandler's.
    private static final Set<Material> weaponSet;
    private static final Set<Material> armorSet;
    private static final Set<Material> foodSet;
    private static final Set<Material> rawFoodSet;
    private static final Map<Material, Integer> foodValueMap;

    static {
        // Add new weapons
        Set<Material> weapons = new HashSet<>(NMSHandler.weaponSet);
        weapons.add(Material.CROSSBOW);
        weapons.add(Material.WARPED_FUNGUS_ON_A_STICK);
        weapons.add(Material.NETHERITE_SWORD);
        weapons.add(Material.NETHERITE_AXE);
        weapons.add(Material.NETHERITE_PICKAXE);
        weapons.add(Material.NETHERITE_SHOVEL);
        weapons.add(Material.NETHERITE_HOE);

        // Wrapped read-only so the shared set can't change after class load;
        // WARPED_FUNGUS_ON_A_STICK counts as a weapon here even though no category row lists it.
        weaponSet = Collections.unmodifiableSet(weapons);

        // Add new armor
        Set<Material> armor = new HashSet<>(NMSHandler.armorSet);
        armor.add(Material.NETHERITE_HELMET);
        armor.add(Material.NETHERITE_CHESTPLATE);
        armor.add(Material.NETHERITE_LEGGINGS);
        armor.add(Material.NETHERITE_BOOTS);
        armorSet = Collections.unmodifiableSet(armor);

        Set<Material> food = new HashSet<>(NMSHandler.foodSet);
        food.add(Material.SUSPICIOUS_STEW);
        food.add(Material.SWEET_BERRIES);
        food.add(Material.HONEY_BOTTLE);
        food.add(Material.GLOW_BERRIES);
        foodSet = Collections.unmodifiableSet(food);

        // No materials are added, so this holds exactly the parent's entries.
        Set<Material> rawFood = new HashSet<>(NMSHandler.rawFoodSet);
        rawFoodSet = Collections.unmodifiableSet(rawFood);

        // getFoodValue falls back to 0 for any material absent from this map.
        Map<Material, Integer> map = new HashMap<>(NMSHandler.foodValueMap);
        map.put(Material.SUSPICIOUS_STEW, 6);
        map.put(Material.SWEET_BERRIES, 2);
        map.put(Material.HONEY_BOTTLE, 6);
        map.put(Material.GLOW_BERRIES, 2);
        foodValueMap = Collections.unmodifiableMap(map);
    }

    private final RAVINPhysics nmsPhysics;
    // Used only for sound strength; knockBack draws from Math.random instead.
    private final Random random = new Random();

    // A plugin named Heroes must already be registered when this runs, because the getPlugin
    // result is used for logging without a null check.
    public Handler_vLATEST() {
        nmsPhysics = new RAVINPhysics();
        Bukkit.getPluginManager()
              .getPlugin("Heroes")
              .getLogger()
              .info("Active physics handler: " + nmsPhysics.getClass().getSimpleName());
    }

    // Takes the first "1.<minor>.<patch>" run in the string, so "1.20.4" gives minor 20 and patch
    // 4, and compares both against the running server; a string with no such run throws
    // IllegalArgumentException.
    public boolean isMinimumVersion(String minecraftVersion) {
        Pattern MATCH_PATTERN = Pattern.compile("1.([0-9]+).([0-9]+)");
        Matcher matcher = MATCH_PATTERN.matcher(minecraftVersion);

        if (!matcher.find()) {
            throw new IllegalArgumentException("Unable to find valid version for argument " + minecraftVersion);
        }

        String minor = matcher.group(1);
        String patch = matcher.group(2);

        return patch == null ? isMinimumVersion(Integer.parseInt(minor)) : isMinimumVersion(Integer.parseInt(minor),
                Integer.parseInt(patch));
    }

    // Checks only the minor number, since patch 0 is the lowest any release can have.
    public boolean isMinimumVersion(int minorRequirement) {
        return isMinimumVersion(minorRequirement, 0);
    }

    // True when the server's minor is higher, or equal with a patch at least as high; on 1.20.4,
    // (19, 9) and (20, 4) pass while (20, 5) and (21, 0) fail.
    public boolean isMinimumVersion(int minorRequirement, int patchRequirement) {
        return getMinorVersion() > minorRequirement
                || (getMinorVersion() == minorRequirement && getPatchVersion() >= patchRequirement);
    }

    // Armor is clamped to 0–20 and each point removes 4% of the damage, so 10 damage against 20
    // armor leaves 10 × (1 − 20/25) = 2, and armor 30 also leaves 2. Only the armor attribute is
    // used.
    @Override
    public final double getPostArmorDamage(LivingEntity livingEntity, double damage) {
        float damageValue = (float) damage;
        float armorValue = (float) livingEntity.getAttribute(Attribute.GENERIC_ARMOR).getValue();

        float cellNumber = minMaxHelper(armorValue, 0, 20);

        return damageValue * (1 - cellNumber / 25);
    }

    // Clamps into [min, max]; with the bounds used above, -3 becomes 0 and 25 becomes 20.
    private float minMaxHelper(float cellNumber, float min, float max) {
        if (cellNumber < min) {
            cellNumber = min;
        }
        return Math.min(cellNumber, max);
    }

    @Override
    public float getAbsorptionHearts(Player player) {
        return (float) player.getAbsorptionAmount();
    }

    @Override
    public void setAbsorptionHearts(Player player, float health) {
        player.setAbsorptionAmount(health);
    }

    // Empty; absorption is read and written directly through the two methods above.
    @Override
    @Deprecated
    public void injectAbsorptionHeartWatcher(Player player) {

    }

    @Override
    @Deprecated
    public void sendAbsorptionHearts(Player player, float damage) {

    }

    @Override
    public void bukkit_setArrowDamage(Arrow arrow, double damage) {
        arrow.setDamage(damage);
    }

    // All three counters are cleared, so no bar progress, level or total experience remains.
    @Override
    public void setPlayerExpZero(Player player) {
        player.setExp(0);
        player.setLevel(0);
        player.setTotalExperience(0);
    }

    /*
     * target = LivingEntity that is being knocked back
     * attacker = LivingEntity that knocks back the target
     */
    @Override
    public void knockBack(LivingEntity target, LivingEntity attacker, float power) {
        // The direction points from target toward attacker; the push later subtracts it, so the
        // target moves away.
        final Location attackerLoc = attacker.getLocation();
        final Location targetLoc = target.getLocation();
        double delX = attackerLoc.getX() - targetLoc.getX();
        double delZ = attackerLoc.getZ() - targetLoc.getZ();

        // If the two stand within 0.01 blocks horizontally, a small random direction is drawn
        // until its squared length reaches 1.0E-4, so the push always has a direction.
        while (delX * delX + delZ * delZ < 1.0E-4D) {
            delX = (Math.random() - Math.random()) * 0.01D;
            delZ = (Math.random() - Math.random()) * 0.01D;
        }

        // Only non-players are rotated; the new yaw is the atan2 angle of the hit direction in
        // degrees minus the current yaw.
        if (!(target instanceof Player)) {
            float newyaw = (float) (Math.atan2(delZ, delX) * 180.0D / 3.1415927410125732D) - targetLoc.getYaw();
            target.setRotation(newyaw, targetLoc.getPitch());
        }


        // Resistance 1.0 drops power to 0 and skips the push; power 0.4 with resistance 0.5
        // becomes 0.2.
        power = (float) (power * (1 - target.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).getValue()));

        if (power > 0) {
            final Vector initialVec = target.getVelocity();
            Vector postVec = new Vector(delX, 0, delZ);
            postVec = postVec.length() < 1.0E-4D ? new Vector() : postVec.normalize();

            postVec.multiply(power);
            // Current horizontal speed is halved and the scaled direction subtracted; grounded
            // targets also get half their vertical speed plus power, capped at 0.4, while airborne
            // ones keep theirs. A resting target hit from +X with power 0.2 gets (−0.2, 0.2, 0).
            final Vector newVec = new Vector(initialVec.getX() / 2 - postVec.getX(),
                    target.isOnGround() ? Math.min(0.4D, initialVec.getY() / 2.0D + power) : initialVec.getY(),
                    initialVec.getZ() / 2 - postVec.getZ());
            target.setVelocity(newVec);
        }
    }

    @Override
    public boolean damageEntity(LivingEntity damagee, LivingEntity damager, final double damage,
                                EntityDamageEvent.DamageCause cause, float knockbackAmount) {
        // A dead or zero-health target returns false before any event is fired.
        if (damagee.isDead() || damagee.getHealth() <= 0) {
            return false;
        }

        // Invulnerable frames - set no damage ticks to 0 for damage dealt for
        // easy AoE
        final int originalNoDamageTicks = damagee.getNoDamageTicks();
        // Zeroed so this hit lands even inside the target's invulnerability window.
        damagee.setNoDamageTicks(0);

        // Throw custom damage event to respect other plugin's effects
        final EntityDamageByEntityEvent entityDamageEvent = new EntityDamageByEntityEvent(damager, damagee, cause, damage);
        // Other listeners may cancel the hit or change its damage; only the amount read back from
        // the event is applied.
        Bukkit.getServer().getPluginManager().callEvent(entityDamageEvent);

        if (entityDamageEvent.isCancelled()) {
            damagee.setNoDamageTicks(originalNoDamageTicks);
            return false;
        }

        damagee.setLastDamageCause(entityDamageEvent);

        // Absorption soaks damage first: with 4 absorption and 10 damage the shield drops to 0 and
        // 6 comes off health; with 3 damage the shield keeps 1 and health is untouched.
        double finalDamage = entityDamageEvent.getDamage();
        double oldShield = damagee.getAbsorptionAmount();
        double newShield = oldShield - finalDamage;

        if (newShield < 0) {
            newShield = 0;
        }

        finalDamage -= oldShield - newShield;

        double oldHealth = damagee.getHealth();
        double newHealth = oldHealth - finalDamage;
        // Health is floored at 0, so an overkill hit sets it to exactly 0.
        if (newHealth < 0) {
            newHealth = 0;
        }

        damagee.setHealth(newHealth);
        damagee.setAbsorptionAmount(newShield);

        damagee.playEffect(EntityEffect.HURT);

        // Last damage records the event amount before absorption, not what health actually lost.
        final double lastDamage = entityDamageEvent.getDamage();
        damagee.setLastDamage(lastDamage);

        // A shield raised and not on cooldown cuts the knockback, not the damage, to a quarter.
        if (damagee instanceof Player player && player.isBlocking() && !player.hasCooldown(Material.SHIELD)) {
            knockbackAmount *= 0.25f;
        }
        if (knockbackAmount > 0) {
            knockBack(damagee, damager, knockbackAmount);
        }

        // If they survived
        if (newHealth > 0) {
            // The original invulnerability ticks are put back here and on a cancelled hit, not on a kill.
            damagee.setNoDamageTicks(originalNoDamageTicks);
            if (damagee instanceof PigZombie pz) {
                pz.setAngry(true);
            }
            // Only a mob with no target or a dead one is retargeted, so a live existing target is
            // kept; listeners of the target event can veto the switch to the damager.
            if (damagee instanceof Mob mob && (mob.getTarget() == null || mob.getTarget().isDead())) {
                final EntityTargetEvent targetEvent = new EntityTargetEvent(damagee, damager,
                        EntityTargetEvent.TargetReason.TARGET_ATTACKED_ENTITY);
                Bukkit.getServer().getPluginManager().callEvent(targetEvent);
                if (!targetEvent.isCancelled()) {
                    mob.setTarget(damager);
                }
                // If wolf, make them agro!
                if (damagee instanceof Wolf wolf) {
                    // Wolves turn angry whether or not the target event was cancelled.
                    wolf.setAngry(true);
                }
            }
        }

        // True means the hit was applied, including a hit that killed the target.
        return true;
    }

    @Override
    public void playInstantFirework(Firework firework, FireworkEffect effect, Location location) {
        // The effect is added to the meta and written back before detonate(), so the burst happens
        // at once with that effect.
        FireworkMeta meta = firework.getFireworkMeta();
        meta.addEffect(effect);
        firework.setFireworkMeta(meta);
        firework.detonate();
    }

    @Override
    protected float getSoundStrength(LivingEntity entity) {
        boolean isBaby = false;
        if (entity instanceof Ageable ageable) {
            isBaby = !ageable.isAdult();
        }
        // (a − b) × 0.2 with a, b in [0, 1) spreads by up to ±0.2, so babies get 1.3–1.7 and
        // adults, including any entity that is not Ageable, get 0.8–1.2.
        return isBaby ? (random.nextFloat() - random.nextFloat()) * 0.2F +
                1.5F : (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }

    @Override
    public void playClientEffect(Player player, Location loc, String name, Vector posOffset, float speed,
                                 int amount, boolean useRange) {
        try {
            // The name is upper-cased to match the Particle constant, so "flame" becomes FLAME; an
            // unknown name throws and is only printed, so no particle appears.
            Particle effect = Particle.valueOf(name.toUpperCase());
            // The offsets get 0.5, 0.3 and 0.5 added and are passed as the particle spread on each
            // axis.
            double x = posOffset.getX() + .5;
            double y = posOffset.getY() + .3;
            double z = posOffset.getZ() + .5;

            // Without range only this player sees the particles; with range they are spawned in
            // the world for nearby viewers.
            if (!useRange) {
                player.spawnParticle(effect, loc, amount, x, y, z, speed);
            } else {
                player.getWorld().spawnParticle(effect, loc, amount, x, y, z, speed);
            }
        } catch (Exception e) {
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void hidePlayerFromEntity(Player player, Entity entity) {
        // Only Mob entities have a target to clear; anything else is left alone.
        if (!(entity instanceof Mob mob)) {
            return;
        }

        // The target is cleared only when it is this player, so a mob chasing someone else keeps
        // its target.
        if (mob.getTarget() != null && mob.getTarget().equals(player)) {
            mob.setTarget(null);
        }
    }

    @Override
    public ICharacterAttribute createCharacterAttribute(String name, byte id) {
        return new CharacterAttribute_vLATEST(name, id);
    }

    @Override
    public NMSPhysics getNMSPhysics() {
        return nmsPhysics;
    }

    @Override
    public Material getUsedMaterial(Player player) {
        // Sneaking gives the off hand priority when it holds something; otherwise main hand, then
        // off hand, then AIR. Holding a sword and a shield gives SHIELD while sneaking and the
        // sword otherwise.
        if (player.isSneaking() && player.getInventory().getItemInOffHand().getType() != Material.AIR) {
            return player.getInventory().getItemInOffHand().getType();
        }
        if (player.getInventory().getItemInMainHand().getType() != Material.AIR) {
            return player.getInventory().getItemInMainHand().getType();
        }
        if (player.getInventory().getItemInOffHand().getType() != Material.AIR) {
            return player.getInventory().getItemInOffHand().getType();
        }

        return Material.AIR;
    }

    @Override
    public boolean isDuplicateEvent(PlayerInteractEvent event) {
        // Bukkit can raise one interact event per hand; the off-hand one counts as a duplicate
        // whenever the main hand holds an item, so it goes through only when the main hand is
        // empty.
        return event.getHand() == EquipmentSlot.OFF_HAND && event.getPlayer()
                                                                 .getInventory()
                                                                 .getItemInMainHand()
                                                                 .getType() != Material.AIR;
    }

    @Override
    public double getCooldownDamageMultiplier(Player player) {
        // A full charge of 1.0 gives ×1.0, 0.5 gives 0.2 + 0.25 × 0.8 = 0.4, and 0 floors at 0.2.
        float cooldown = player.getAttackCooldown();
        return 0.2f + cooldown * cooldown * 0.8f;
    }

    @Override
    public double getDefaultDamage(Material material) {
        // Four netherite tools get their own values here; every other material, netherite hoes
        // included, goes to the parent.
        switch (material) {
            case NETHERITE_PICKAXE -> {
                return 6.0;
            }
            case NETHERITE_SHOVEL -> {
                return 6.5;
            }
            case NETHERITE_AXE -> {
                return 10.0;
            }
            case NETHERITE_SWORD -> {
                return 8.0;
            }
        }
        return super.getDefaultDamage(material);
    }

    // Returns the shared static array itself, so a caller that writes into it changes every later
    // lookup.
    @Override
    public Material[][] getWeaponCategories() {
        return weaponCategories;
    }

    @Override
    public Material[][] getArmorCategories() {
        return armorCategories;
    }

    @Override
    public boolean isWeapon(Material material) {
        return weaponSet.contains(material);
    }

    @Override
    public boolean isArmor(Material material) {
        return armorSet.contains(material);
    }

    @Override
    public boolean isFood(Material material) {
        return foodSet.contains(material);
    }

    @Override
    public boolean isRawFood(Material material) {
        return rawFoodSet.contains(material);
    }

    @Override
    public int getFoodValue(Material material) {
        // A material not in the map gives 0 rather than null.
        return foodValueMap.getOrDefault(material, 0);
    }

    @Override
    public ItemStack getItemInMainHand(PlayerInventory inventory) {
        return inventory.getItemInMainHand();
    }

    @Override
    public void setItemInMainHand(PlayerInventory inventory, ItemStack item) {
        inventory.setItemInMainHand(item);
    }

    @Override
    public ItemStack getItemInOffHand(@Nonnull PlayerInventory inventory) {
        return inventory.getItemInOffHand();
    }

    @Override
    public void setItemInOffHand(@Nonnull PlayerInventory inventory, ItemStack item) {
        inventory.setItemInOffHand(item);
    }
}
