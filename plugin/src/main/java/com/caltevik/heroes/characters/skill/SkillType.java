package com.caltevik.heroes.characters.skill;

/**
 * The kinds a skill can be of. A skill holds any number of them; they decide resistances, armor
 * piercing, interruption, casting slowdown, stealth and the casting animation.
 */
public enum SkillType {
    /**
     * Script skills name these constants in script-skills.yml. The name is upper-cased and must
     * match exactly, so renaming a constant breaks those entries.
     */
    ABILITY_PROPERTY_DARK,
    ABILITY_PROPERTY_FIRE,
    ABILITY_PROPERTY_ICE,
    ABILITY_PROPERTY_LIGHT,
    ABILITY_PROPERTY_LIGHTNING,
    ABILITY_PROPERTY_POISON,
    ABILITY_PROPERTY_SONG,
    AREA_OF_EFFECT,
    ARMOR_PIERCING,
    BUFFING,
    HEALING,
    MANA_INCREASING,
    MAX_HEALTH_INCREASING,
    MAX_MANA_INCREASING,
    MAX_STAMINA_INCREASING,
    MOVEMENT_INCREASING,
    RESURRECTING,
    STAMINA_INCREASING,
    STEALTHY,
    UNINTERRUPTIBLE
}
