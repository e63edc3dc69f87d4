package com.caltevik.heroes.characters.skill;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.util.RegionUtil;
import com.caltevik.heroes.util.translation.Translate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.RayTraceResult;

/**
 * The base of every skill: its name and texts (as a command), its {@link SkillType types}, its
 * default settings and the helpers skills use to find, damage and message their targets. Only
 * {@link ActiveSkill active skills} are run as commands.
 */
public abstract class Skill extends BasicCommand {

    /**
     * Types of the skills that help their targets; such a skill targets allies.
     */
    private static final SkillType[] BENEFICIAL_TYPES = {SkillType.BUFFING, SkillType.HEALING,
            SkillType.RESURRECTING, SkillType.MANA_INCREASING, SkillType.STAMINA_INCREASING,
            SkillType.MAX_HEALTH_INCREASING, SkillType.MAX_STAMINA_INCREASING, SkillType.MAX_MANA_INCREASING,
            SkillType.MOVEMENT_INCREASING};

    public final Heroes plugin;
    private final Set<SkillType> types = EnumSet.noneOf(SkillType.class);

    public Skill(Heroes plugin, String name) {
        super(name);
        this.plugin = plugin;
    }

    /**
     * Whether the attacker may harm the target with a skill: never itself, a dead target or an
     * ally, and another player only outside the regions where PvP is off.
     */
    public static boolean damageCheck(Player attacker, LivingEntity target) {
        if (target.isDead()) {
            return false;
        }
        // The attacker must be a player with a hero.
        Hero hero = Heroes.getInstance().getCharacterManager().getHero(attacker);
        if (hero.isAlliedTo(target)) {
            return false;
        }
        // Regions are only checked against players; other living targets can always be harmed once
        // past the checks above.
        if (target instanceof Player) {
            // Both ends count: a player standing in a no-PvP region can neither hit out nor be
            // hit.
            return !RegionUtil.IsNoPvPRegion(target) && !RegionUtil.IsNoPvPRegion(attacker);
        }
        return true;
    }

    /**
     * The description of the skill as the hero sees it, with the hero's values.
     */
    public abstract String getDescription(Hero hero);

    /**
     * Runs once the skill is loaded and its defaults are in the skill config; loads what the skill
     * reads from its settings.
     */
    public void init() {
    }

    /**
     * The settings a new skill config gets for this skill; subclasses add theirs to this section.
     */
    public ConfigurationSection getDefaultConfig() {
        return new MemoryConfiguration();
    }

    /**
     * Only active skills run as commands.
     */
    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        return false;
    }

    public boolean isType(SkillType type) {
        return types.contains(type);
    }

    public Set<SkillType> getTypes() {
        // A read-only view, which still shows later changes made by setTypes.
        return Collections.unmodifiableSet(types);
    }

    public void setTypes(SkillType... types) {
        // Replaces the types rather than adding to them.
        this.types.clear();
        Collections.addAll(this.types, types);
    }

    /**
     * The version in the manifest of the jar the skill was loaded from, or null.
     */
    public String getVersion() {
        return getClass().getPackage().getImplementationVersion();
    }

    public boolean hasVersion() {
        return getVersion() != null;
    }

    public void broadcast(Location source, String message, Object... args) {
        Translate.broadcast(plugin, source, message, args);
    }

    /**
     * Marks the target so that the next damage it takes is handled as this skill's damage by the
     * hero.
     */
    public void addSpellTarget(Entity target, Hero hero) {
        plugin.getDamageManager().addSpellTarget(target, hero, this);
    }

    public boolean damageEntity(LivingEntity target, LivingEntity attacker, double damage, EntityDamageEvent.DamageCause cause, float knockback) {
        return NMSHandler.getInterface().damageEntity(target, attacker, damage, cause, knockback);
    }

    public boolean damageEntity(LivingEntity target, LivingEntity attacker, double damage, float knockback, EntityDamageEvent.DamageCause cause) {
        // The same call with knockback and cause in the other order.
        return damageEntity(target, attacker, damage, cause, knockback);
    }

    /**
     * Custom damage with the configured default knockback, or none.
     */
    public boolean damageEntity(LivingEntity target, LivingEntity attacker, double damage, boolean knockback) {
        return damageEntity(target, attacker, damage, EntityDamageEvent.DamageCause.CUSTOM,
                knockback ? Heroes.properties.defaultKnockback : 0.0F);
    }

    /**
     * Whether the entity is a living one other than the hero that the hero may affect with this
     * skill: an ally for a skill of a beneficial type, else one it may harm.
     */
    public boolean canTarget(Hero hero, Entity entity) {
        if (!(entity instanceof LivingEntity) || entity.equals(hero.getPlayer())) {
            return false;
        }
        LivingEntity target = (LivingEntity) entity;
        // One beneficial type is enough: the skill then targets only allies, even if it has
        // harmful types too.
        for (SkillType type : BENEFICIAL_TYPES) {
            if (isType(type)) {
                // The dead check is done here because damageCheck is not reached.
                return !target.isDead() && hero.isAlliedTo(target);
            }
        }
        return damageCheck(hero.getPlayer(), target);
    }

    /**
     * The entities whose location lies within the radius of the location.
     */
    public List<Entity> getEntitiesInRadius(Location location, double radius) {
        // getNearbyEntities searches a box with half-size radius; the filter trims it to a sphere.
        // For radius 5, an entity offset by (5, 5, 0) lies in the box, but its squared distance is
        // 50, which is more than 25, so it is left out. The result is copied into a new list the
        // caller may change.
        return new ArrayList<>(location.getWorld().getNearbyEntities(location, radius, radius, radius,
                entity -> entity.getLocation().distanceSquared(location) <= radius * radius));
    }

    /**
     * The first living entity in the hero's line of sight, blocks stopping the sight.
     *
     * @param hitTolerance how far from the line an entity is still hit
     */
    public Target getTarget(Hero hero, double maxDistance, double hitTolerance) {
        Player player = hero.getPlayer();
        Location eye = player.getEyeLocation();
        // Fluids never stop the ray and passable blocks are ignored. hitTolerance widens the ray,
        // and only living entities other than the player can be hit.
        RayTraceResult hit = player.getWorld().rayTrace(eye, eye.getDirection(), maxDistance, FluidCollisionMode.NEVER,
                true, hitTolerance, entity -> entity instanceof LivingEntity && !entity.equals(player));
        // A result that hit a block has no entity, so the target is null too. The cast holds
        // because the filter lets only living entities through.
        return new Target(hit == null ? null : (LivingEntity) hit.getHitEntity());
    }

    /**
     * The item the skill costs (settings reagent, reagent-name and reagent-cost, or
     * interrupt-reagent-cost when the cast is interrupted), or null when it costs none.
     */
    public ItemStack getReagentCost(Hero hero, boolean interrupt) {
        String reagent = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.REAGENT, null);
        // A name that matches no material means no cost.
        Material material = reagent == null ? null : Material.matchMaterial(reagent);
        if (material == null) {
            return null;
        }
        // An interrupted cast costs nothing unless its cost is set. A normal cast costs 1 by
        // default.
        int amount = interrupt ? SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.INTERRUPT_REAGENT_COST, 0)
                : SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.REAGENT_COST, 1);
        // A cost of zero or less means no reagent is taken.
        if (amount <= 0) {
            return null;
        }
        ItemStack item = new ItemStack(material, amount);
        String name = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.REAGENT_NAME, null);
        if (name != null) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }

    public boolean hasReagentCost(Player player, ItemStack reagent) {
        // Only stacks similar to the reagent are counted, so a reagent with a display name needs
        // items with that name.
        return player.getInventory().containsAtLeast(reagent, reagent.getAmount());
    }

    /**
     * What {@link #getTarget(Hero, double, double)} found.
     */
    public static class Target {
        private final LivingEntity target;

        public Target(LivingEntity target) {
            this.target = target;
        }

        /**
         * @return the entity, or null when there is none in sight.
         */
        public LivingEntity getTarget() {
            return target;
        }
    }
}
