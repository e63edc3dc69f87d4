/*
 * Defines shared, typed keys for skill configuration. Each constant pairs a node string with the
 * value type fixed by the class that builds it: int, double, boolean or string, or the deprecated
 * int and double kinds. Skills use the same key to write defaults, as in
 * config.set(MAX_DISTANCE.node(), 12.0D), and to read values, as in
 * SkillConfigManager.getCachedUseSetting(hero, skill, MAX_DISTANCE, 12.0D), both in
 * TargettedLocationSkill. The abstract class itself stores only the node string, which it sets
 * once in the constructor and returns from node() and toString(). The fromInt, fromDouble and
 * fromBool factories build keys for nodes that no constant covers.
 */
package com.caltevik.heroes.characters.skill;

import com.caltevik.heroes.characters.skill.settings.DeprecatedSkillSettingDouble;
import com.caltevik.heroes.characters.skill.settings.DeprecatedSkillSettingInt;
import com.caltevik.heroes.characters.skill.settings.Setting;
import com.caltevik.heroes.characters.skill.settings.SkillSettingBool;
import com.caltevik.heroes.characters.skill.settings.SkillSettingDouble;
import com.caltevik.heroes.characters.skill.settings.SkillSettingInt;
import com.caltevik.heroes.characters.skill.settings.SkillSettingLevel;
import com.caltevik.heroes.characters.skill.settings.SkillSettingString;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;

/**
 * T is the value type tied to a key; this class supplies only node storage and leaves any other
 * Setting<T> methods to subclasses.
 */
public abstract class SkillSetting<T> implements Setting<T> {
    
    /**
     * Each constant is a single static instance shared by every skill that names it, and its
     * declared type argument sets the type callers work with; in TargettedLocationSkill, Double
     * keys are read into double and Boolean keys into boolean.
     */
    public static final Setting<Integer> AMOUNT = new SkillSettingInt("amount");
    /**
     * The node string, not the field name, is the key written into and read from a skill's
     * configuration section.
     */
    public static final Setting<String> APPLY_TEXT = new SkillSettingString("apply-text");
    public static final Setting<Double> CHANCE = new SkillSettingDouble("chance");
    /**
     * This node is the CHANCE node with a "-per-level" suffix, but nothing enforces that pattern;
     * every node is a literal and must be matched exactly.
     */
    public static final Setting<Double> CHANCE_PER_LEVEL = new SkillSettingDouble("chance-per-level");
    /**
     * Integer typed, like the other timing keys DELAY, DURATION and PERIOD below.
     */
    public static final Setting<Integer> COOLDOWN = new SkillSettingInt("cooldown");
    public static final Setting<Double> DAMAGE = new SkillSettingDouble("damage");
    /**
     * Separate from MAX_DISTANCE; TargettedLocationSkill reads MAX_DISTANCE, not this key, for its
     * ray length.
     */
    public static final Setting<Double> RANGE = new SkillSettingDouble("range");
    // region Deprecated: *-increase-per-*
    @Deprecated public static final Setting<Double> DAMAGE_INCREASE_PER_DEXTERITY = new DeprecatedSkillSettingDouble("damage-increase-per-dexterity");
    /**
     * Each of these five nodes is the DAMAGE node plus "-increase-per-" and one attribute name,
     * and each is built by the deprecated double class, while DAMAGE itself uses the plain one.
     */
    @Deprecated public static final Setting<Double> DAMAGE_INCREASE_PER_CHARISMA = new DeprecatedSkillSettingDouble("damage-increase-per-charisma");
    @Deprecated public static final Setting<Double> DAMAGE_INCREASE_PER_INTELLECT = new DeprecatedSkillSettingDouble("damage-increase-per-intellect");
    @Deprecated public static final Setting<Double> DAMAGE_INCREASE_PER_STRENGTH = new DeprecatedSkillSettingDouble("damage-increase-per-strength");
    @Deprecated public static final Setting<Double> DAMAGE_INCREASE_PER_WISDOM = new DeprecatedSkillSettingDouble("damage-increase-per-wisdom");
    /**
     * Its node, "damage-per-level-power", does not follow the field name, so a search by the
     * field's wording will not find the configuration key.
     */
    @Deprecated public static final Setting<Double> DAMAGE_INCREASE_POWER = new DeprecatedSkillSettingDouble("damage-per-level-power");
    // endregion
    public static final Setting<Double> DAMAGE_TICK = new SkillSettingDouble("tick-damage");
    // region Deprecated: *-increase-per-*
    @Deprecated public static final Setting<Double> DAMAGE_TICK_INCREASE_PER_DEXTERITY = new DeprecatedSkillSettingDouble("tick-damage-increase-per-dexterity");
    /**
     * These nodes start with "tick-", as DAMAGE_TICK's "tick-damage" does, which reverses the word
     * order of the field names.
     */
    @Deprecated public static final Setting<Double> DAMAGE_TICK_INCREASE_PER_CHARISMA = new DeprecatedSkillSettingDouble("tick-damage-increase-per-charisma");
    @Deprecated public static final Setting<Double> DAMAGE_TICK_INCREASE_PER_INTELLECT = new DeprecatedSkillSettingDouble("tick-damage-increase-per-intellect");
    @Deprecated public static final Setting<Double> DAMAGE_TICK_INCREASE_PER_STRENGTH = new DeprecatedSkillSettingDouble("tick-damage-increase-per-strength");
    @Deprecated public static final Setting<Double> DAMAGE_TICK_INCREASE_PER_WISDOM = new DeprecatedSkillSettingDouble("tick-damage-increase-per-wisdom");
    // endregion
    public static final Setting<String> DEATH_TEXT = new SkillSettingString("death-text");
    /**
     * String message key paired with the Integer DELAY key below.
     */
    public static final Setting<String> DELAY_TEXT = new SkillSettingString("delay-text");
    public static final Setting<Integer> DELAY = new SkillSettingInt("delay");
    public static final Setting<String> DESCRIPTION = new SkillSettingString("description");
    /**
     * The deprecated duration variants that follow use the deprecated int class, so their type
     * matches this Integer key.
     */
    public static final Setting<Integer> DURATION = new SkillSettingInt("duration");
    // region Deprecated: *-increase-per-*
    @Deprecated public static final Setting<Integer> DURATION_INCREASE_PER_LEVEL = new DeprecatedSkillSettingInt("duration-increase-per-level");
    @Deprecated public static final Setting<Integer> DURATION_INCREASE_PER_DEXTERITY = new DeprecatedSkillSettingInt("duration-increase-per-dexterity");
    @Deprecated public static final Setting<Integer> DURATION_INCREASE_PER_CHARISMA = new DeprecatedSkillSettingInt("duration-increase-per-charisma");
    @Deprecated public static final Setting<Integer> DURATION_INCREASE_PER_INTELLECT = new DeprecatedSkillSettingInt("duration-increase-per-intellect");
    @Deprecated public static final Setting<Integer> DURATION_INCREASE_PER_STRENGTH = new DeprecatedSkillSettingInt("duration-increase-per-strength");
    @Deprecated public static final Setting<Integer> DURATION_INCREASE_PER_WISDOM = new DeprecatedSkillSettingInt("duration-increase-per-wisdom");
    /**
     * Unlike the duration group above, these effectiveness variants are Double keys.
     */
    @Deprecated public static final Setting<Double> EFFECTIVENESS_INCREASE_PER_DEXTERITY = new DeprecatedSkillSettingDouble("effectiveness-increase-per-dexterity");
    @Deprecated public static final Setting<Double> EFFECTIVENESS_INCREASE_PER_CHARISMA = new DeprecatedSkillSettingDouble("effectiveness-increase-per-charisma");
    @Deprecated public static final Setting<Double> EFFECTIVENESS_INCREASE_PER_INTELLECT = new DeprecatedSkillSettingDouble("effectiveness-increase-per-intellect");
    @Deprecated public static final Setting<Double> EFFECTIVENESS_INCREASE_PER_STRENGTH = new DeprecatedSkillSettingDouble("effectiveness-increase-per-strength");
    @Deprecated public static final Setting<Double> EFFECTIVENESS_INCREASE_PER_WISDOM = new DeprecatedSkillSettingDouble("effectiveness-increase-per-wisdom");
    // endregion
    public static final Setting<Integer> EXP = new SkillSettingInt("exp");
    public static final Setting<String> EXPIRE_TEXT = new SkillSettingString("expire-text");
    /**
     * Double typed; the per-attribute variants that follow share its "healing" prefix.
     */
    public static final Setting<Double> HEALING = new SkillSettingDouble("healing");
    // region Deprecated: *-increase-per-*
    @Deprecated public static final Setting<Double> HEALING_INCREASE_PER_DEXTERITY = new DeprecatedSkillSettingDouble("healing-increase-per-dexterity");
    @Deprecated public static final Setting<Double> HEALING_INCREASE_PER_CHARISMA = new DeprecatedSkillSettingDouble("healing-increase-per-charisma");
    @Deprecated public static final Setting<Double> HEALING_INCREASE_PER_INTELLECT = new DeprecatedSkillSettingDouble("healing-increase-per-intellect");
    @Deprecated public static final Setting<Double> HEALING_INCREASE_PER_STRENGTH = new DeprecatedSkillSettingDouble("healing-increase-per-strength");
    @Deprecated public static final Setting<Double> HEALING_INCREASE_PER_WISDOM = new DeprecatedSkillSettingDouble("healing-increase-per-wisdom");
    // endregion
    public static final Setting<Double> HEALING_TICK = new SkillSettingDouble("tick-healing");
    // region Deprecated: *-increase-per-*
    @Deprecated public static final Setting<Double> HEALING_TICK_INCREASE_PER_DEXTERITY = new DeprecatedSkillSettingDouble("tick-healing-increase-per-dexterity");
    /**
     * Nodes begin with "tick-healing", the same reversed order used for the tick-damage group.
     */
    @Deprecated public static final Setting<Double> HEALING_TICK_INCREASE_PER_CHARISMA = new DeprecatedSkillSettingDouble("tick-healing-increase-per-charisma");
    @Deprecated public static final Setting<Double> HEALING_TICK_INCREASE_PER_INTELLECT = new DeprecatedSkillSettingDouble("tick-healing-increase-per-intellect");
    @Deprecated public static final Setting<Double> HEALING_TICK_INCREASE_PER_STRENGTH = new DeprecatedSkillSettingDouble("tick-healing-increase-per-strength");
    @Deprecated public static final Setting<Double> HEALING_TICK_INCREASE_PER_WISDOM = new DeprecatedSkillSettingDouble("tick-healing-increase-per-wisdom");
    // endregion
    public static final Setting<Double> HEALTH_COST = new SkillSettingDouble("health-cost");
    /**
     * Double key, followed by five deprecated per-attribute variants that use its node as prefix.
     */
    public static final Setting<Double> TARGET_HIT_TOLERANCE = new SkillSettingDouble("target-hit-tolerance");
    // region Deprecated: *-increase-per-*
    @Deprecated public static final Setting<Double> TARGET_HIT_TOLERANCE_INCREASE_PER_DEXTERITY = new DeprecatedSkillSettingDouble("target-hit-tolerance-increase-per-dexterity");
    @Deprecated public static final Setting<Double> TARGET_HIT_TOLERANCE_INCREASE_PER_CHARISMA = new DeprecatedSkillSettingDouble("target-hit-tolerance-increase-per-charisma");
    @Deprecated public static final Setting<Double> TARGET_HIT_TOLERANCE_INCREASE_PER_INTELLECT = new DeprecatedSkillSettingDouble("target-hit-tolerance-increase-per-intellect");
    @Deprecated public static final Setting<Double> TARGET_HIT_TOLERANCE_INCREASE_PER_STRENGTH = new DeprecatedSkillSettingDouble("target-hit-tolerance-increase-per-strength");
    @Deprecated public static final Setting<Double> TARGET_HIT_TOLERANCE_INCREASE_PER_WISDOM = new DeprecatedSkillSettingDouble("target-hit-tolerance-increase-per-wisdom");
    // endregion
    public static final Setting<Integer> INTERRUPT_COOLDOWN = new SkillSettingInt("interrupt-cooldown");
    public static final Setting<Integer> INTERRUPT_MANA = new SkillSettingInt("interrupt-mana");
    public static final Setting<Double> INTERRUPT_HEALTH = new SkillSettingDouble("interrupt-health");
    public static final Setting<Integer> INTERRUPT_STAMINA = new SkillSettingInt("interrupt-stamina");
    public static final Setting<Integer> INTERRUPT_REAGENT_COST = new SkillSettingInt("interrupt-reagent-cost");
    public static final Setting<String> INTERRUPT_TEXT = new SkillSettingString("interrupt-text");
    /**
     * Integer, like COOLDOWN.
     */
    public static final Setting<Integer> ON_INTERRUPT_FORCE_COOLDOWN = new SkillSettingInt("on-interrupt-force-cooldown");
    /**
     * Boolean keys such as this one yield true or false from the shown readers.
     */
    public static final Setting<Boolean> LEARNED_USE = new SkillSettingBool("learned-use");
    /**
     * Built without a node argument, so its node comes from SkillSettingLevel rather than from a
     * literal here.
     */
    public static final Setting<Integer> LEVEL = new SkillSettingLevel();
    public static final Setting<Integer> MANA = new SkillSettingInt("mana");
    @Deprecated
    public static final Setting<Double> MANA_REDUCE_PER_LEVEL = new SkillSettingDouble("mana-reduce-per-level");
    /**
     * TargettedLocationSkill writes 12.0 as the default for this key and reads it with a 12.0
     * fallback as the ray length; a value of 20 places the ray end 20 units along the eye
     * direction.
     */
    public static final Setting<Double> MAX_DISTANCE = new SkillSettingDouble("max-distance");
    // region Deprecated: *-increase-per-*
    @Deprecated public static final Setting<Double> MAX_DISTANCE_INCREASE_PER_DEXTERITY = new DeprecatedSkillSettingDouble("max-distance-increase-per-dexterity");
    /**
     * Nodes are "max-distance-increase-per-" plus an attribute, and they are distinct from the
     * "max-distance-increase" node of MAX_DISTANCE_INCREASE below.
     */
    @Deprecated public static final Setting<Double> MAX_DISTANCE_INCREASE_PER_CHARISMA = new DeprecatedSkillSettingDouble("max-distance-increase-per-charisma");
    @Deprecated public static final Setting<Double> MAX_DISTANCE_INCREASE_PER_INTELLECT = new DeprecatedSkillSettingDouble("max-distance-increase-per-intellect");
    @Deprecated public static final Setting<Double> MAX_DISTANCE_INCREASE_PER_STRENGTH = new DeprecatedSkillSettingDouble("max-distance-increase-per-strength");
    @Deprecated public static final Setting<Double> MAX_DISTANCE_INCREASE_PER_WISDOM = new DeprecatedSkillSettingDouble("max-distance-increase-per-wisdom");
    // endregion
    public static final Setting<Integer> MAX_SKILL_LEVEL = new SkillSettingInt("max-skill-level");
    /**
     * Boolean flag keys; the code here does not check what a skill does with them.
     */
    public static final Setting<Boolean> NO_COMBAT_USE = new SkillSettingBool("no-combat-use");
    public static final Setting<Integer> PERIOD = new SkillSettingInt("period");
    public static final Setting<Boolean> PREPARED_USE = new SkillSettingBool("prepared-use");
    /**
     * Integer, while PREPARED_USE above is Boolean.
     */
    public static final Setting<Integer> PREPARE_COST = new SkillSettingInt("prepare-cost");
    public static final Setting<Boolean> IS_SCALED_HEALING = new SkillSettingBool("is-scaled-healing");
    /**
     * Holds the expression as plain text; this class does not parse it.
     */
    public static final Setting<String> HEALING_SCALE_EXPRESSION = new SkillSettingString("healing-scale-expression");
    /**
     * The PvE and PvP multipliers are both Double, and each is followed by a deprecated
     * "-increase-per-level" variant.
     */
    public static final Setting<Double> PVE_DAMAGE_MULTIPLIER = new SkillSettingDouble("pve-damage-multiplier");
    @Deprecated
    public static final Setting<Double> PVE_DAMAGE_MULTIPLIER_INCREASE_PER_LEVEL = new DeprecatedSkillSettingDouble("pve-damage-multiplier-increase-per-level");
    public static final Setting<Double> PVP_DAMAGE_MULTIPLIER = new SkillSettingDouble("pvp-damage-multiplier");
    @Deprecated
    public static final Setting<Double> PVP_DAMAGE_MULTIPLIER_INCREASE_PER_LEVEL = new DeprecatedSkillSettingDouble("pvp-damage-multiplier-increase-per-level");
    public static final Setting<Double> RADIUS = new SkillSettingDouble("radius");
    // region Deprecated: *-increase-per-*
    @Deprecated public static final Setting<Double> RADIUS_INCREASE_PER_DEXTERITY = new DeprecatedSkillSettingDouble("radius-increase-per-dexterity");
    /**
     * Nodes are "radius-increase-per-" plus an attribute, separate from the "radius-increase" node
     * of RADIUS_INCREASE.
     */
    @Deprecated public static final Setting<Double> RADIUS_INCREASE_PER_CHARISMA = new DeprecatedSkillSettingDouble("radius-increase-per-charisma");
    @Deprecated public static final Setting<Double> RADIUS_INCREASE_PER_INTELLECT = new DeprecatedSkillSettingDouble("radius-increase-per-intellect");
    @Deprecated public static final Setting<Double> RADIUS_INCREASE_PER_STRENGTH = new DeprecatedSkillSettingDouble("radius-increase-per-strength");
    @Deprecated public static final Setting<Double> RADIUS_INCREASE_PER_WISDOM = new DeprecatedSkillSettingDouble("radius-increase-per-wisdom");
    // endregion
    public static final Setting<String> REAGENT = new SkillSettingString("reagent");
    /**
     * Integer count paired with the String REAGENT and REAGENT_NAME keys; INTERRUPT_REAGENT_COST
     * is the Integer counterpart used on interrupt.
     */
    public static final Setting<Integer> REAGENT_COST = new SkillSettingInt("reagent-cost");
    public static final Setting<String> REAGENT_NAME = new SkillSettingString("reagent-name");
    /**
     * Integer, matching INTERRUPT_STAMINA.
     */
    public static final Setting<Integer> STAMINA = new SkillSettingInt("stamina");
    public static final Setting<String> UNAPPLY_TEXT = new SkillSettingString("unapply-text");
    public static final Setting<String> USE_TEXT = new SkillSettingString("use-text");
    
    /**
     * Nodes in this group use other suffixes: DAMAGE_INCREASE maps to "damage-per-level", while
     * DURATION_INCREASE_PER_LEVEL maps to "duration-increase-per-level", so the two are different
     * configuration keys.
     */
    public static final Setting<Integer> COOLDOWN_REDUCE = new SkillSettingInt("cooldown-reduce");
    @Deprecated public static final Setting<Double> DAMAGE_INCREASE = new DeprecatedSkillSettingDouble("damage-per-level");
    @Deprecated public static final Setting<Integer> DURATION_INCREASE = new DeprecatedSkillSettingInt("duration-per-level");
    /**
     * Double, like HEALTH_COST and INTERRUPT_HEALTH.
     */
    public static final Setting<Double> HEALTH = new SkillSettingDouble("health");
    @Deprecated public static final Setting<Double> HEALTH_INCREASE = new DeprecatedSkillSettingDouble("health-per-level");
    /**
     * The node is "tick-health", in the same reversed order as the other tick keys.
     */
    public static final Setting<Double> HEALTH_TICK = new SkillSettingDouble("tick-health");
    @Deprecated public static final Setting<Double> HEALTH_COST_REDUCE = new SkillSettingDouble("health-cost-reduce");
    /**
     * Double, although MANA itself is an Integer key.
     */
    public static final Setting<Double> MANA_REDUCE = new SkillSettingDouble("mana-reduce");
    /**
     * Its node is "max-distance-increase" with no attribute suffix.
     */
    @Deprecated public static final Setting<Double> MAX_DISTANCE_INCREASE = new DeprecatedSkillSettingDouble("max-distance-increase");
    @Deprecated public static final Setting<Double> RADIUS_INCREASE = new DeprecatedSkillSettingDouble("radius-increase");
    @Deprecated public static final Setting<Double> STAMINA_REDUCE = new SkillSettingDouble("stamina-reduce");
    
    /**
     * Each call builds a new object, so two calls with the same node give distinct references. The
     * factory called fixes the type, so fromInt("range") yields an Integer key for a node that
     * RANGE declares as Double.
     */
    @NotNull public static Setting<Integer> fromInt(@NotNull String node) { return new SkillSettingInt(node); }
    @NotNull public static Setting<Double> fromDouble(@NotNull String node) { return new SkillSettingDouble(node); }
    /**
     * No string factory exists here; string keys come from the constants or from
     * SkillSettingString directly.
     */
    @NotNull public static Setting<Boolean> fromBool(@NotNull String node) { return new SkillSettingBool(node); }
    
    /**
     * Final and assigned only in the constructor, so a key's node does not change after it is
     * created.
     */
    private final String node;
    
    /**
     * Public constructor on an abstract class, so it runs only while a subclass instance is built.
     */
    public SkillSetting(@NotNull String node) {
        this.node = node;
    }

    /**
     * Returns the same string that TargettedLocationSkill passes to config.set as the
     * configuration path.
     */
    @Override
    @NotNull
    public String node() { return this.node; }

    /**
     * Returns the bare node, so logging or joining MAX_DISTANCE into a string prints
     * "max-distance" with no type information.
     */
    @Override
    public String toString() { return this.node; }
    
}
