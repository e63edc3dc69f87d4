/*
 * Picks one server-version handler, caches it, and gives subclasses shared item tables plus
 * default behaviour. getInterface parses the Minecraft version out of the server version string
 * and turns it into a class-name suffix with getInterfaceVersion. It then loads that class by
 * reflection, stores its minor and patch numbers, and calls initialise, all on first use only. The
 * static sets and food map are built once in the static initialiser and queried through isWeapon,
 * isArmor, isFood, isRawFood and getFoodValue. Overloads such as damageEntity, playInstantFirework
 * and sendAbsorptionHeartShield reduce to the abstract methods each subclass supplies.
 */
package com.caltevik.heroes.nms;

import com.caltevik.heroes.nms.attribute.ICharacterAttribute;
import com.caltevik.heroes.nms.physics.NMSPhysics;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.bukkit.Bukkit;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

import to.hc.common.core.api.HeroesDamageType;

public abstract class NMSHandler {

    /**
     * The handler shared by every caller. It stays null until getInterface builds an instance that
     * is a subclass of this type, and once set it is never replaced.
     */
    private static NMSHandler activeInterface;
    /**
     * Minor and patch parts of a "1.minor.patch" version, written by getInterface before
     * initialise runs. Both stay 0 when the version can't be parsed, and the patch also stays 0
     * when the version has no third part.
     */
    private int patchVersion = 0;
    private int minorVersion = 0;

    /**
     * Rows are helmet, chestplate, leggings and boots, and each row runs diamond, iron, golden,
     * chainmail, leather. getArmorCategories hands out this same array.
     */
    protected static final Material[][] armorCategories = new Material[][]{
            {Material.DIAMOND_HELMET, Material.IRON_HELMET, Material.GOLDEN_HELMET, Material.CHAINMAIL_HELMET, Material.LEATHER_HELMET},
            {Material.DIAMOND_CHESTPLATE, Material.IRON_CHESTPLATE, Material.GOLDEN_CHESTPLATE, Material.CHAINMAIL_CHESTPLATE, Material.LEATHER_CHESTPLATE},
            {Material.DIAMOND_LEGGINGS, Material.IRON_LEGGINGS, Material.GOLDEN_LEGGINGS, Material.CHAINMAIL_LEGGINGS, Material.LEATHER_LEGGINGS},
            {Material.DIAMOND_BOOTS, Material.IRON_BOOTS, Material.GOLDEN_BOOTS, Material.CHAINMAIL_BOOTS, Material.LEATHER_BOOTS},
    };

    /**
     * Tiered rows are sword, axe, pickaxe, shovel and hoe, ordered diamond, iron, golden, stone,
     * wooden, followed by one-entry rows for shield and trident. Row lengths therefore differ, so
     * callers can't assume five columns.
     */
    protected static final Material[][] weaponCategories = new Material[][]{
            {Material.DIAMOND_SWORD, Material.IRON_SWORD, Material.GOLDEN_SWORD, Material.STONE_SWORD, Material.WOODEN_SWORD},
            {Material.DIAMOND_AXE, Material.IRON_AXE, Material.GOLDEN_AXE, Material.STONE_AXE, Material.WOODEN_AXE},
            {Material.DIAMOND_PICKAXE, Material.IRON_PICKAXE, Material.GOLDEN_PICKAXE, Material.STONE_PICKAXE, Material.WOODEN_PICKAXE},
            {Material.DIAMOND_SHOVEL, Material.IRON_SHOVEL, Material.GOLDEN_SHOVEL, Material.STONE_SHOVEL, Material.WOODEN_SHOVEL},
            {Material.DIAMOND_HOE, Material.IRON_HOE, Material.GOLDEN_HOE, Material.STONE_HOE, Material.WOODEN_HOE},
            {Material.SHIELD},
            {Material.TRIDENT}
    };

    /**
     * Besides the tiered tools, weaponSet also holds bow, fishing rod, carrot on a stick, shears
     * and blaze rod, none of which appear in weaponCategories. Shield is in both weaponSet and
     * armorSet, so isWeapon and isArmor are both true for it.
     */
    protected static final Set<Material> weaponSet;
    protected static final Set<Material> armorSet;
    protected static final Set<Material> foodSet;
    /**
     * TROPICAL_FISH is in rawFoodSet but not in foodSet, so isRawFood can be true where isFood is
     * false.
     */
    protected static final Set<Material> rawFoodSet;
    /**
     * Values range from -1 to 10. ENCHANTED_GOLDEN_APPLE has a value here although it is not in
     * foodSet.
     */
    protected static final Map<Material, Integer> foodValueMap;

    static {
        // Each table is filled in a mutable HashSet and then wrapped read-only, so callers can't
        // change the sets through the getters.
        Set<Material> set = new HashSet<>();
        set.add(Material.IRON_AXE);
        set.add(Material.IRON_HOE);
        set.add(Material.IRON_PICKAXE);
        set.add(Material.IRON_SHOVEL);
        set.add(Material.IRON_SWORD);
        set.add(Material.STONE_AXE);
        set.add(Material.STONE_HOE);
        set.add(Material.STONE_PICKAXE);
        set.add(Material.STONE_SHOVEL);
        set.add(Material.STONE_SWORD);
        set.add(Material.GOLDEN_AXE);
        set.add(Material.GOLDEN_HOE);
        set.add(Material.GOLDEN_PICKAXE);
        set.add(Material.GOLDEN_SHOVEL);
        set.add(Material.GOLDEN_SWORD);
        set.add(Material.WOODEN_AXE);
        set.add(Material.WOODEN_HOE);
        set.add(Material.WOODEN_PICKAXE);
        set.add(Material.WOODEN_SHOVEL);
        set.add(Material.WOODEN_SWORD);
        set.add(Material.DIAMOND_AXE);
        set.add(Material.DIAMOND_HOE);
        set.add(Material.DIAMOND_PICKAXE);
        set.add(Material.DIAMOND_SHOVEL);
        set.add(Material.DIAMOND_SWORD);
        set.add(Material.BOW);
        set.add(Material.FISHING_ROD);
        set.add(Material.CARROT_ON_A_STICK);
        set.add(Material.SHEARS);
        set.add(Material.BLAZE_ROD);
        set.add(Material.SHIELD);
        set.add(Material.TRIDENT);
        weaponSet = Collections.unmodifiableSet(set);

        // A fresh HashSet is needed before each table, because adding to the previous one would
        // change weaponSet through its wrapped view.
        set = new HashSet<>();
        set.add(Material.TURTLE_HELMET);
        set.add(Material.LEATHER_HELMET);
        set.add(Material.LEATHER_LEGGINGS);
        set.add(Material.LEATHER_BOOTS);
        set.add(Material.LEATHER_CHESTPLATE);
        set.add(Material.IRON_HELMET);
        set.add(Material.IRON_LEGGINGS);
        set.add(Material.IRON_CHESTPLATE);
        set.add(Material.IRON_BOOTS);
        set.add(Material.CHAINMAIL_HELMET);
        set.add(Material.CHAINMAIL_LEGGINGS);
        set.add(Material.CHAINMAIL_BOOTS);
        set.add(Material.CHAINMAIL_CHESTPLATE);
        set.add(Material.GOLDEN_HELMET);
        set.add(Material.GOLDEN_LEGGINGS);
        set.add(Material.GOLDEN_CHESTPLATE);
        set.add(Material.GOLDEN_BOOTS);
        set.add(Material.DIAMOND_HELMET);
        set.add(Material.DIAMOND_LEGGINGS);
        set.add(Material.DIAMOND_CHESTPLATE);
        set.add(Material.DIAMOND_BOOTS);
        set.add(Material.ELYTRA);
        set.add(Material.SHIELD);
        armorSet = Collections.unmodifiableSet(set);

        set = new HashSet<>();
        set.add(Material.APPLE);
        set.add(Material.BAKED_POTATO);
        set.add(Material.BEEF);
        set.add(Material.BEETROOT);
        set.add(Material.BEETROOT_SOUP);
        set.add(Material.BREAD);
        set.add(Material.CAKE);
        set.add(Material.CARROT);
        set.add(Material.CHICKEN);
        set.add(Material.CHORUS_FRUIT);
        set.add(Material.COD);
        set.add(Material.COOKED_BEEF);
        set.add(Material.COOKED_CHICKEN);
        set.add(Material.COOKED_COD);
        set.add(Material.COOKED_MUTTON);
        set.add(Material.COOKED_PORKCHOP);
        set.add(Material.COOKED_RABBIT);
        set.add(Material.COOKED_SALMON);
        set.add(Material.COOKIE);
        set.add(Material.DRIED_KELP);
        set.add(Material.GOLDEN_APPLE);
        set.add(Material.GOLDEN_CARROT);
        set.add(Material.MELON_SLICE);
        set.add(Material.MUSHROOM_STEW);
        set.add(Material.MUTTON);
        set.add(Material.POISONOUS_POTATO);
        set.add(Material.PORKCHOP);
        set.add(Material.POTATO);
        set.add(Material.PUFFERFISH);
        set.add(Material.PUMPKIN_PIE);
        set.add(Material.RABBIT);
        set.add(Material.RABBIT_STEW);
        set.add(Material.ROTTEN_FLESH);
        set.add(Material.SALMON);
        foodSet = Collections.unmodifiableSet(set);

        set = new HashSet<>();
        set.add(Material.ROTTEN_FLESH);
        set.add(Material.BEEF);
        set.add(Material.CHICKEN);
        set.add(Material.COD);
        set.add(Material.SALMON);
        set.add(Material.PORKCHOP);
        set.add(Material.RABBIT);
        set.add(Material.MUTTON);
        set.add(Material.PUFFERFISH);
        set.add(Material.TROPICAL_FISH);
        rawFoodSet = Collections.unmodifiableSet(set);

        // getFoodValue reads this map, and any key not listed gives 0 rather than null.
        Map<Material, Integer> map = new HashMap<>();
        map.put(Material.APPLE, 4);
        map.put(Material.BAKED_POTATO, 5);
        map.put(Material.BEEF, 3);
        map.put(Material.BEETROOT, 1);
        map.put(Material.BEETROOT_SOUP, 6);
        map.put(Material.BREAD, 5);
        map.put(Material.CAKE, 2);
        map.put(Material.CARROT, 3);
        map.put(Material.CHICKEN, 2);
        map.put(Material.CHORUS_FRUIT, 4);
        map.put(Material.COD, 2);
        map.put(Material.COOKED_BEEF, 6);
        map.put(Material.COOKED_CHICKEN, 6);
        map.put(Material.COOKED_COD, 5);
        map.put(Material.COOKED_MUTTON, 6);
        map.put(Material.COOKED_PORKCHOP, 8);
        map.put(Material.COOKED_RABBIT, 5);
        map.put(Material.COOKED_SALMON, 6);
        map.put(Material.COOKIE, 2);
        map.put(Material.DRIED_KELP, 1);
        map.put(Material.ENCHANTED_GOLDEN_APPLE, 4);
        map.put(Material.GOLDEN_APPLE, 4);
        map.put(Material.GOLDEN_CARROT, 6);
        map.put(Material.MELON_SLICE, 2);
        map.put(Material.MUSHROOM_STEW, 6);
        map.put(Material.MUTTON, 2);
        map.put(Material.PORKCHOP, 3);
        map.put(Material.POTATO, 1);
        map.put(Material.SALMON, 2);
        map.put(Material.PUMPKIN_PIE, 8);
        map.put(Material.RABBIT, 3);
        map.put(Material.RABBIT_STEW, 10);
        // Only these three entries are negative.
        map.put(Material.ROTTEN_FLESH, -1);
        map.put(Material.POISONOUS_POTATO, -1);
        map.put(Material.PUFFERFISH, -1);
        foodValueMap = Collections.unmodifiableMap(map);
    }

    /**
     * The generic return type lets a subclass write "return notImplemented();" in a method of any
     * return type. It always throws, so it never returns, and the message names the running server
     * version.
     */
    protected static <T> T notImplemented() {
        throw new UnsupportedOperationException("Not implemented for " + Bukkit.getServer().getVersion());
    }

    /**
     * Lazily builds the handler on first call and returns the cached instance afterwards. A null
     * result is possible when the loaded class is not an NMSHandler, and the lookup then runs
     * again on the next call.
     */
    public static NMSHandler getInterface() {
        if (activeInterface == null) {
            // Expects the version string to contain "(MC: ". If that marker is absent, temp has
            // one element and temp[1] throws before the try is entered.
            String[] temp = Bukkit.getServer().getVersion().split("\\(MC: ");
            // Example: for "git-Paper-1 (MC: 1.16.5)" temp[1] is "1.16.5)", its length is 7, and
            // substring(0, 6) gives "1.16.5".
            String version = temp[1].trim().substring(0, temp[1].length() - 1);
            try {
                // Group 1 is the minor number and group 3 the optional patch number. find() is
                // used rather than matches(), so surrounding text doesn't stop a match. Example:
                // "1.16.5" gives minor 16 and patch 5, and "1.17" gives 17 and 0.
                Pattern VERSION_MATCH_PATTERN = Pattern.compile("1[.]([0-9]+)([.]([0-9]+))?");
                final Matcher matcher = VERSION_MATCH_PATTERN.matcher(version);
                int minor = 0;
                int patch = 0;
                if (matcher.find()) {
                    minor = Integer.parseInt(matcher.group(1));
                    patch = (matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3)));
                } else {
                    // With no match, minor and patch stay 0, which getInterfaceVersion maps to
                    // vLATEST.
                    Bukkit.getServer().getLogger().log(Level.SEVERE, "[Heroes] Was unable to validate Minecraft Server Version! Attempting to use latest version handler! Issues may occur if this server is earlier than 1.17!");
                }

                String interfaceVersion = getInterfaceVersion(minor, patch);

                // The class must be named
                // com.caltevik.heroes.nms.versions.Handler_<interfaceVersion>, for example
                // Handler_vLATEST, and must have a public no-argument constructor.
                final Class<?> clazz = Class.forName("com.caltevik.heroes.nms.versions." + ("Handler_" + interfaceVersion));
                // If the class is not a subclass of NMSHandler, nothing is cached and null is
                // returned.
                if (NMSHandler.class.isAssignableFrom(clazz)) {
                    activeInterface = (NMSHandler) clazz.getConstructor().newInstance();
                    // Both version numbers are set before initialise so that an override of
                    // initialise can read them.
                    activeInterface.setMinorVersion(minor);
                    activeInterface.setPatchVersion(patch);
                    activeInterface.initialise();
                }
            } catch (final ClassNotFoundException e) {
                // A missing class for the computed suffix is reported as an unsupported version,
                // using the parsed version text.
                throw new UnsupportedOperationException("You are attempting to load Heroes on version " + version + " which is not supported!");
            } catch (final Exception e) {
                // Catches other reflective failures, such as no public no-argument constructor, or
                // a constructor or initialise that throws, and wraps them with the cause kept.
                throw new RuntimeException("Unknown exception loading version handler", e);
            }
        }
        return activeInterface;
    }

    /**
     * Maps a server version to a handler suffix. 1.17 and later, and the unparsed 0.0, give vLATEST,
     * one shared handler. Older servers give the CraftBukkit package suffix, e.g. v1_16_R3.
     */
    public static String getInterfaceVersion(int minor, int patch) {
        // Example: minor 18 or 0 gives vLATEST, while minor 16 falls through to the package
        // lookup. The patch number is never used.
        if (minor >= 17 || minor == 0) {
            return "vLATEST";
        }
        // Takes the package of the running server implementation class and returns the text after
        // its last dot.
        String version = Bukkit.getServer().getClass().getPackage().getName();
        return version.substring(version.lastIndexOf('.') + 1);
    }

    /**
     * No-op hook that getInterface calls once, right after construction and version setup, and
     * that subclasses may override.
     */
    public void initialise() {

    }

    public final int getPatchVersion() {
        return this.patchVersion;
    }

    public final void setPatchVersion(int version) {
        this.patchVersion = version;
    }

    public final void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }

    public final int getMinorVersion() {
        return minorVersion;
    }

    public abstract float getAbsorptionHearts(Player player);

    public abstract void setAbsorptionHearts(Player player, float absorptionHearts);

    public abstract void injectAbsorptionHeartWatcher(Player player);

    public abstract void sendAbsorptionHearts(Player player, float hearts);

    public void sendAbsorptionHeartShield(Player player, float maxShield) {
        // Scales current absorption against maxShield onto a 0–20 range: 5 absorption with a
        // maxShield of 10 sends 10.0, and a negative ratio becomes 0. A maxShield of 0 isn't
        // guarded, so float division yields Infinity or NaN and that value is passed on.
        sendAbsorptionHearts(player, Math.max(0, (20.0F * getAbsorptionHearts(player)) / maxShield));
    }

    @SuppressWarnings("SameParameterValue")
    public abstract double getPostArmorDamage(LivingEntity entity, double damage);

    public abstract void setPlayerExpZero(final Player player);

    /**
     * No-op by default, so the two overloads below only send something when a subclass overrides
     * this method.
     */
    public void sendPlayerUpdateHealthPacket(final Player player, final int foodFakeLevel) {
    }

    public void sendPlayerUpdateHealthPacket(final Player player) {
        // Passes the player's real food level, so the client is shown the true value.
        sendPlayerUpdateHealthPacket(player, player.getFoodLevel());
    }

    public void sendPlayerFakeNoSprintHunger(final Player player) {
        // Sends a fixed food level of 2 rather than the player's real one.
        sendPlayerUpdateHealthPacket(player, 2);
    }

    @Deprecated
    public boolean damageEntity(final LivingEntity target, final LivingEntity attacker, final double damage,
                                final EntityDamageEvent.DamageCause cause) {
        // Uses a default knockback of 0.5.
        return damageEntity(target, attacker, damage, cause, 0.5f);
    }

    @Deprecated
    public abstract boolean damageEntity(final LivingEntity target, final LivingEntity attacker, final double damage,
                                         final EntityDamageEvent.DamageCause cause, float knockback);

    public boolean damageEntity(LivingEntity target, LivingEntity attacker, double damage, float knockback,
            HeroesDamageType damageType) {
        // The legacy cause name must match a DamageCause constant, otherwise valueOf throws
        // IllegalArgumentException.
        return damageEntity(target, attacker, damage, EntityDamageEvent.DamageCause.valueOf(damageType.getLegacyCause()),
                knockback);
    }

    public abstract void playInstantFirework(Firework firework, FireworkEffect effect, Location location);

    @Deprecated
    public void playInstantFirework(final FireworkEffect fe, final Location loc) {
        // Spawns a real firework entity at the location before handing it to the subclass. The
        // location's world must not be null.
        Firework spigotFirework = loc.getWorld().spawn(loc, Firework.class);
        playInstantFirework(spigotFirework, fe, loc);
    }

    public abstract void knockBack(LivingEntity target, LivingEntity attacker, float strength);

    /**
     * This and the five methods below are final and empty, so subclasses can't override them and
     * calling them does nothing.
     */
    @Deprecated
    public final void sendFakePotionEffectPacket(final PotionEffect effect, final Player player) {
    }

    @Deprecated
    public final void sendFakePotionEffectPackets(final Set<PotionEffect> effects, final Player player) {
    }

    @Deprecated
    public final void sendFakePotionEffectPackets(final Collection<PotionEffect> effects, final Player player) {
    }

    @Deprecated
    public final void removeFakePotionEffectPacket(final PotionEffect effect, final Player player) {
    }

    @Deprecated
    public final void removeFakePotionEffectPackets(final Set<PotionEffect> effects, final Player player) {
    }

    @Deprecated
    public final void removeFakePotionEffectPackets(final Collection<PotionEffect> effects, final Player player) {
    }

    public abstract void bukkit_setArrowDamage(Arrow arrow, double baseDamage);

    protected abstract float getSoundStrength(LivingEntity killed);

    @Deprecated
    public abstract void playClientEffect(Player player, Location location, String name, Vector vector, float speed,
                                          int amount, boolean colored);

    public abstract void hidePlayerFromEntity(Player player, Entity entity);

    public abstract ICharacterAttribute createCharacterAttribute(String attributeName, byte slot);

    public abstract NMSPhysics getNMSPhysics();

    public Material getUsedMaterial(Player player) {
        // A null main-hand stack falls back to AIR rather than throwing.
        ItemStack mainhand = player.getInventory().getItemInMainHand();
        if (mainhand != null) {
            return mainhand.getType();
        }
        return Material.AIR;
    }

    /**
     * Base defaults: no interact event counts as a duplicate, the cooldown multiplier is 1, and
     * every material's default damage is 1. Subclasses override these where the server version
     * supports them.
     */
    public boolean isDuplicateEvent(PlayerInteractEvent event) {
        return false;
    }

    public double getCooldownDamageMultiplier(final Player player) {
        return 1D;
    }

    public double getDefaultDamage(Material item) {
        return 1D;
    }

    /**
     * Returns the shared static array itself, not a copy, so writing into it changes it for every
     * caller.
     */
    public Material[][] getWeaponCategories() {
        return weaponCategories;
    }

    public Material[][] getArmorCategories() {
        return armorCategories;
    }

    public boolean isWeapon(final Material type) {
        // These lookups go through the read-only sets, and a null type gives false.
        return weaponSet.contains(type);
    }

    public boolean isArmor(final Material type) {
        return armorSet.contains(type);
    }

    public boolean isFood(final Material type) {
        return foodSet.contains(type);
    }

    public boolean isRawFood(final Material type) {
        return rawFoodSet.contains(type);
    }

    public int getFoodValue(final Material type) {
        // Example: COOKED_PORKCHOP gives 8, ROTTEN_FLESH gives -1, and TROPICAL_FISH, which is
        // absent from the map, gives 0.
        return foodValueMap.containsKey(type) ? foodValueMap.get(type) : 0;
    }

    /**
     * The hand accessors delegate straight to PlayerInventory and exist so that subclasses can
     * override them.
     */
    public ItemStack getItemInMainHand(PlayerInventory inventory) {
        return inventory.getItemInMainHand();
    }

    public void setItemInMainHand(PlayerInventory inventory, ItemStack stack) {
        inventory.setItemInMainHand(stack);
    }

    public ItemStack getItemInOffHand(@Nonnull PlayerInventory inventory) {
        return inventory.getItemInOffHand();
    }

    /**
     * Servers of 1.13 and later always have an off-hand slot, so checkSlot changes nothing.
     */
    public ItemStack getItemInOffHand(@Nonnull PlayerInventory inventory, boolean checkSlot) {
        return getItemInOffHand(inventory);
    }

    public void setItemInOffHand(@Nonnull PlayerInventory inventory, ItemStack stack) {
        inventory.setItemInOffHand(stack);
    }

    /**
     * checkSlot is ignored here, just as in the matching getItemInOffHand overload.
     */
    public void setItemInOffHand(@Nonnull PlayerInventory inventory, ItemStack stack, boolean checkSlot) {
        setItemInOffHand(inventory, stack);
    }
}
