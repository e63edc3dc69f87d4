/*
 * Supplies one version-specific handler for low-level server operations, plus shared item tables
 * and single-hand defaults. `getInterface` takes the last segment of the running server's package
 * name and loads the matching `Handler_` class by reflection. It builds that class once, caches it
 * statically and stores the digits of that segment as a version number. Subclasses implement the
 * abstract operations and may override the defaults. Weapon, armor and food lookups all read
 * immutable tables filled once in the static initializer.
 */
package com.caltevik.heroes.nms;

import com.caltevik.heroes.nms.attribute.ICharacterAttribute;
import com.caltevik.heroes.nms.physics.NMSPhysics;
import com.caltevik.heroes.nms.scoreboard.TeamScoreboard;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.bukkit.Bukkit;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

public abstract class NMSHandler {
    /**
     * Five rows, one per tool kind (sword, axe, pickaxe, spade, hoe), each ordered diamond, iron,
     * gold, stone, wood; `getWeaponCategories` hands out this same array.
     */
    protected static final Material[][] weaponCategories = {
            { Material.DIAMOND_SWORD, Material.IRON_SWORD, Material.GOLD_SWORD, Material.STONE_SWORD, Material.WOOD_SWORD },
            { Material.DIAMOND_AXE, Material.IRON_AXE, Material.GOLD_AXE, Material.STONE_AXE, Material.WOOD_AXE },
            { Material.DIAMOND_PICKAXE, Material.IRON_PICKAXE, Material.GOLD_PICKAXE, Material.STONE_PICKAXE, Material.WOOD_PICKAXE },
            { Material.DIAMOND_SPADE, Material.IRON_SPADE, Material.GOLD_SPADE, Material.STONE_SPADE, Material.WOOD_SPADE },
            { Material.DIAMOND_HOE, Material.IRON_HOE, Material.GOLD_HOE, Material.STONE_HOE, Material.WOOD_HOE } };
    /**
     * Each of these tables is filled in the static block below and then wrapped as unmodifiable,
     * so callers that try to add or remove entries get an exception.
     */
    protected static final Set<Material> weaponSet;
    protected static final Set<Material> armorSet;
    protected static final Set<Material> foodSet;
    protected static final Set<Material> rawFoodSet;
    protected static final Map<Material, Integer> foodValueMap;

    static {
        // Holds the 25 tools from `weaponCategories` plus bow, fishing rod, carrot stick, shears
        // and blaze rod, so `isWeapon` is true for exactly these 30 materials.
        Set<Material> weapons = new HashSet<Material>();
        weapons.add(Material.IRON_AXE);
        weapons.add(Material.IRON_HOE);
        weapons.add(Material.IRON_PICKAXE);
        weapons.add(Material.IRON_SPADE);
        weapons.add(Material.IRON_SWORD);
        weapons.add(Material.STONE_AXE);
        weapons.add(Material.STONE_HOE);
        weapons.add(Material.STONE_PICKAXE);
        weapons.add(Material.STONE_SPADE);
        weapons.add(Material.STONE_SWORD);
        weapons.add(Material.GOLD_AXE);
        weapons.add(Material.GOLD_HOE);
        weapons.add(Material.GOLD_PICKAXE);
        weapons.add(Material.GOLD_SPADE);
        weapons.add(Material.GOLD_SWORD);
        weapons.add(Material.WOOD_AXE);
        weapons.add(Material.WOOD_HOE);
        weapons.add(Material.WOOD_PICKAXE);
        weapons.add(Material.WOOD_SPADE);
        weapons.add(Material.WOOD_SWORD);
        weapons.add(Material.DIAMOND_AXE);
        weapons.add(Material.DIAMOND_HOE);
        weapons.add(Material.DIAMOND_PICKAXE);
        weapons.add(Material.DIAMOND_SPADE);
        weapons.add(Material.DIAMOND_SWORD);
        weapons.add(Material.BOW);
        weapons.add(Material.FISHING_ROD);
        weapons.add(Material.CARROT_STICK);
        weapons.add(Material.SHEARS);
        weapons.add(Material.BLAZE_ROD);
        weaponSet = Collections.unmodifiableSet(weapons);

        // Holds the twenty leather, iron, chainmail, gold and diamond pieces plus the pumpkin, so
        // `isArmor(PUMPKIN)` is true.
        Set<Material> armors = new HashSet<Material>();
        armors.add(Material.LEATHER_HELMET);
        armors.add(Material.LEATHER_LEGGINGS);
        armors.add(Material.LEATHER_BOOTS);
        armors.add(Material.LEATHER_CHESTPLATE);
        armors.add(Material.IRON_HELMET);
        armors.add(Material.IRON_LEGGINGS);
        armors.add(Material.IRON_CHESTPLATE);
        armors.add(Material.IRON_BOOTS);
        armors.add(Material.CHAINMAIL_HELMET);
        armors.add(Material.CHAINMAIL_LEGGINGS);
        armors.add(Material.CHAINMAIL_BOOTS);
        armors.add(Material.CHAINMAIL_CHESTPLATE);
        armors.add(Material.GOLD_HELMET);
        armors.add(Material.GOLD_LEGGINGS);
        armors.add(Material.GOLD_CHESTPLATE);
        armors.add(Material.GOLD_BOOTS);
        armors.add(Material.DIAMOND_HELMET);
        armors.add(Material.DIAMOND_LEGGINGS);
        armors.add(Material.DIAMOND_CHESTPLATE);
        armors.add(Material.DIAMOND_BOOTS);
        armors.add(Material.PUMPKIN);
        armorSet = Collections.unmodifiableSet(armors);

        // 23 materials, including both `CAKE` and `CAKE_BLOCK`; `foodValueMap` has an entry for
        // every one of them.
        Set<Material> foods = new HashSet<Material>();
        foods.add(Material.COOKIE);
        foods.add(Material.MELON);
        foods.add(Material.POTATO_ITEM);
        foods.add(Material.CARROT_ITEM);
        foods.add(Material.CAKE);
        foods.add(Material.CAKE_BLOCK);
        foods.add(Material.RAW_CHICKEN);
        foods.add(Material.RAW_FISH);
        foods.add(Material.RAW_BEEF);
        foods.add(Material.PORK);
        foods.add(Material.APPLE);
        foods.add(Material.PUMPKIN_PIE);
        foods.add(Material.ROTTEN_FLESH);
        foods.add(Material.BREAD);
        foods.add(Material.COOKED_FISH);
        foods.add(Material.BAKED_POTATO);
        foods.add(Material.COOKED_CHICKEN);
        foods.add(Material.COOKED_BEEF);
        foods.add(Material.GOLDEN_APPLE);
        foods.add(Material.GRILLED_PORK);
        foods.add(Material.MUSHROOM_SOUP);
        foods.add(Material.GOLDEN_CARROT);
        foods.add(Material.POISONOUS_POTATO);
        foodSet = Collections.unmodifiableSet(foods);

        // A four-entry subset of `foodSet`, so anything `isRawFood` accepts is also accepted by
        // `isFood`.
        Set<Material> rawFoods = new HashSet<Material>();
        rawFoods.add(Material.ROTTEN_FLESH);
        rawFoods.add(Material.RAW_BEEF);
        rawFoods.add(Material.RAW_CHICKEN);
        rawFoods.add(Material.RAW_FISH);
        rawFoodSet = Collections.unmodifiableSet(rawFoods);

        // Values are read through `getFoodValue`: `COOKED_BEEF` gives 6 and `BREAD` gives 4. The
        // two entries with -1 give a negative result.
        Map<Material, Integer> foodValues = new HashMap<Material, Integer>();
        foodValues.put(Material.CAKE, 1);
        foodValues.put(Material.CAKE_BLOCK, 1);
        foodValues.put(Material.COOKIE, 1);
        foodValues.put(Material.MELON, 1);
        foodValues.put(Material.POTATO_ITEM, 1);
        foodValues.put(Material.PORK, 2);
        foodValues.put(Material.RAW_FISH, 2);
        foodValues.put(Material.RAW_CHICKEN, 2);
        foodValues.put(Material.RAW_BEEF, 2);
        foodValues.put(Material.APPLE, 3);
        foodValues.put(Material.CARROT_ITEM, 3);
        foodValues.put(Material.GOLDEN_APPLE, 3);
        foodValues.put(Material.BREAD, 4);
        foodValues.put(Material.COOKED_FISH, 4);
        foodValues.put(Material.BAKED_POTATO, 5);
        foodValues.put(Material.COOKED_CHICKEN, 5);
        foodValues.put(Material.GOLDEN_CARROT, 5);
        foodValues.put(Material.MUSHROOM_SOUP, 5);
        foodValues.put(Material.GRILLED_PORK, 5);
        foodValues.put(Material.COOKED_BEEF, 6);
        foodValues.put(Material.PUMPKIN_PIE, 6);
        foodValues.put(Material.ROTTEN_FLESH, -1);
        foodValues.put(Material.POISONOUS_POTATO, -1);
        foodValueMap = Collections.unmodifiableMap(foodValues);
    }

    /**
     * Always throws, naming the server version in the message. The generic return type lets a
     * subclass write `return notImplemented();` in a method of any return type.
     */
    protected static <T> T notImplemented() {
        throw new UnsupportedOperationException("Not implemented for " + Bukkit.getServer().getVersion());
    }

    /**
     * Stays null until `getInterface` builds a handler; after that, every call returns this same
     * instance.
     */
    private static NMSHandler activeInterface;
    /**
     * Stays -1 when the package suffix holds no digits, as with the `pre` handler.
     */
    private int versionNumber = -1;

    public static NMSHandler getInterface() {
        if (activeInterface == null) {
            // The part after the last dot becomes the version key, so a suffix such as `x1_2y3`
            // selects class `Handler_x1_2y3`.
            String packageName = Bukkit.getServer().getClass().getPackage().getName();
            String version = packageName.substring(packageName.lastIndexOf('.') + 1);
            // A server class sitting directly in the `craftbukkit` package has no version segment,
            // so the `Handler_pre` class is looked up instead.
            if (version.equals("craftbukkit")) {
                version = "pre";
            }
            try {
                Class<?> clazz = Class.forName("com.caltevik.heroes.nms.versions.Handler_" + version);
                // If the class exists but does not extend this one, nothing is cached and null is
                // returned; the next call repeats the lookup.
                if (NMSHandler.class.isAssignableFrom(clazz)) {
                    activeInterface = (NMSHandler) clazz.getConstructor().newInstance();
                    // Keeps the digits in their order, so `x1_2y3` yields 123. The handler is
                    // already cached before this parse runs.
                    String digits = version.replaceAll("[^0-9]", "");
                    if (!digits.isEmpty()) {
                        activeInterface.setVersionNumber(Integer.valueOf(digits));
                    }
                }
            } catch (ClassNotFoundException e) {
                // A missing handler class is reported as an unsupported version. Any other
                // failure, such as no public no-argument constructor or a constructor that throws,
                // is wrapped in the `RuntimeException` below.
                throw new UnsupportedOperationException("You are attempting to load Heroes on version " + version + " which is not supported!");
            } catch (Exception e) {
                throw new RuntimeException("Unknown exception loading version handler", e);
            }
        }
        return activeInterface;
    }

    /**
     * Final, so subclasses cannot change how the number set by `getInterface` is read or written.
     */
    public final int getVersionNumber() {
        return versionNumber;
    }

    public final void setVersionNumber(int version) {
        this.versionNumber = version;
    }

    public abstract float getAbsorptionHearts(Player player);

    public abstract void setAbsorptionHearts(Player player, float amount);

    public abstract void injectAbsorptionHeartWatcher(Player player);

    public abstract void sendAbsorptionHearts(Player player, float amount);

    /**
     * Scales the current absorption onto a 20-point display relative to `maxShield`, clamped below
     * at 0. With absorption 5 and `maxShield` 10, the value sent is 20×5/10 = 10. With `maxShield`
     * 0 the float division gives infinity, or NaN when absorption is also 0.
     */
    public void sendAbsorptionHeartShield(Player player, float maxShield) {
        sendAbsorptionHearts(player, Math.max(0, (20.0F * getAbsorptionHearts(player)) / maxShield));
    }

    public abstract double getPostArmorDamage(LivingEntity entity, double damage);

    public abstract void setPlayerExpZero(Player player);

    /**
     * Does nothing by default; only subclasses that override it send anything.
     */
    public void sendPlayerAnimationPacket(Player player, int action) {
    }

    public abstract boolean damageEntity(LivingEntity damager, LivingEntity entity, double damage,
            EntityDamageEvent.DamageCause cause, boolean ignoreArmor);

    /**
     * Does nothing by default, like `sendPlayerAnimationPacket`.
     */
    public void playInstantFirework(FireworkEffect fwe, Location loc) {
    }

    public abstract void knockBack(LivingEntity notchDamager, LivingEntity notchDamagee, double power);

    public abstract void refreshLastPlayerDamageTime(LivingEntity entity);

    @Deprecated
    public abstract void sendFakePotionEffectPacket(PotionEffect effect, Player player);

    @Deprecated
    public abstract void sendFakePotionEffectPackets(Set<PotionEffect> effects, Player player);

    @Deprecated
    public abstract void removeFakePotionEffectPacket(PotionEffect effect, Player player);

    @Deprecated
    public abstract void removeFakePotionEffectPackets(Set<PotionEffect> effects, Player player);

    public abstract void bukkit_setArrowDamage(Arrow arrow, double damage);

    protected abstract float getSoundStrength(LivingEntity livingEntity);

    /**
     * Maps a few mob types to fixed sound keys. Slime and magma cube share one key, and every type
     * not listed falls back to `damage.hurtflesh`.
     */
    protected static String getSoundName(EntityType type) {
        switch (type) {
            case BLAZE:
                return "mob.blaze.death";
            case CHICKEN:
                return "mob.chickenhurt";
            case CREEPER:
                return "mob.creeperdeath";
            case SLIME:
            case MAGMA_CUBE:
                return "mob.slime";
            case SKELETON:
                return "mob.skeletonhurt";
            case IRON_GOLEM:
                return "mob.irongolem.death";
            case GHAST:
                return "mob.ghast.death";
            case PIG:
                return "mob.pigdeath";
            case OCELOT:
                return "mob.cat.hitt";
            case SHEEP:
                return "mob.sheep";
            case SPIDER:
                return "mob.spiderdeath";
            case WOLF:
                return "mob.wolf.death";
            case ZOMBIE:
                return "mob.zombiedeath";
            default:
                return "damage.hurtflesh";
        }
    }

    @Deprecated
    public abstract void playClientEffect(Player player, Location loc, String effectName, Vector offset,
            float speed, int amount, boolean longRange);

    public abstract void hidePlayerFromEntity(Player viewer, Entity hidden);

    public abstract ICharacterAttribute createCharacterAttribute(String name, byte opc);

    public abstract NMSPhysics getNMSPhysics();

    public abstract TeamScoreboard generateTeamScoreboard(String teamName);

    /**
     * Returns `AIR` when the held item is null, so callers always get a non-null material.
     */
    public Material getUsedMaterial(Player player) {
        if (player.getItemInHand() != null) {
            return player.getItemInHand().getType();
        }
        return Material.AIR;
    }

    /**
     * By default no interact event counts as a duplicate; a subclass must override this to filter
     * repeats.
     */
    public boolean isDuplicateEvent(PlayerInteractEvent evt) {
        return false;
    }

    /**
     * A neutral multiplier of 1.0 by default, leaving damage unscaled.
     */
    public double getCooldownDamageMultiplier(Player usedPlayer) {
        return 1.0d;
    }

    public Material[][] getWeaponCategories() {
        return weaponCategories;
    }

    public boolean isWeapon(Material mat) {
        return weaponSet.contains(mat);
    }

    public boolean isArmor(Material mat) {
        return armorSet.contains(mat);
    }

    public boolean isFood(Material mat) {
        return foodSet.contains(mat);
    }

    public boolean isRawFood(Material mat) {
        return rawFoodSet.contains(mat);
    }

    /**
     * Materials missing from the map, such as `STONE`, give 0, so 0 means both "not food" and "no
     * value".
     */
    public int getFoodValue(Material mat) {
        return foodValueMap.containsKey(mat) ? foodValueMap.get(mat) : 0;
    }

    /**
     * The default model has a single held-item slot, which serves as the main hand.
     */
    public ItemStack getItemInMainHand(PlayerInventory inventory) {
        return inventory.getItemInHand();
    }

    public void setItemInMainHand(PlayerInventory inventory, ItemStack item) {
        inventory.setItemInHand(item);
    }

    /**
     * With one hand slot, `checkSlot` true returns null (no separate off hand). False returns the
     * held item, so the off hand and main hand give the same stack.
     */
    public ItemStack getItemInOffHand(@Nonnull PlayerInventory inventory, boolean checkSlot) {
        return checkSlot ? null : inventory.getItemInHand();
    }

    /**
     * Passes false, so by default this returns the same item as `getItemInMainHand`.
     */
    public ItemStack getItemInOffHand(@Nonnull PlayerInventory inventory) {
        return getItemInOffHand(inventory, false);
    }

    /**
     * When `checkSlot` is true nothing is written. Otherwise the single held slot is overwritten,
     * which also replaces the main-hand item.
     */
    public void setItemInOffHand(@Nonnull PlayerInventory inventory, ItemStack item, boolean checkSlot) {
        if (!checkSlot)
            inventory.setItemInHand(item);
    }

    /**
     * Passes false, so by default this overwrites the held item.
     */
    public void setItemInOffHand(@Nonnull PlayerInventory inventory, ItemStack item) {
        setItemInOffHand(inventory, item, false);
    }
}
