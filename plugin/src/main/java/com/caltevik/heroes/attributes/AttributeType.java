/*
 * Defines the seven character attributes, each pairing a coloured display name, an icon material
 * and description lines whose $1, $2 and $3 placeholders each constant's getDescription fills from
 * the shared Heroes.properties values at call time. A static map indexes every constant by its
 * full name and by its first three letters, and getAttribute and matchAttribute look names up
 * there. Display name and description can be replaced through setters, so later calls to getTitle,
 * getColour and getDescription use the replaced values.
 */
package com.caltevik.heroes.attributes;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.util.translation.Translate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.Validate;
import org.bukkit.ChatColor;
import org.bukkit.Material;

public enum AttributeType {

    STRENGTH("&f&l❯❯❯ &4Strength &f&l❮❮❮", Material.DIAMOND_SWORD, "&7+$1 Melee, Weapon and", "&7Skill Physical Damage Per Point") {
        @Override
        public List<String> getDescription() {
            List<String> description = new ArrayList<>();
            // With percentile strength on, the value gets a percent sign, so 2.5 is shown as
            // "2.5%"; otherwise it is shown bare as "2.5".
            String formatted =  Heroes.properties.usePercentileStrength ? String.valueOf(Heroes.properties.attackDamagePerStrength) + "%" : String.valueOf(Heroes.properties.attackDamagePerStrength);
            getUnformattedDescription().forEach(line -> description.add(line.replace("$1", formatted)));
            return description;
        }
    },
    CONSTITUTION("&cConstitution", Material.BEEF, "&7+$1 Maximum Health Per Point", "&7+$2 Magic Resistance Per Point") {
        @Override
        public List<String> getDescription() {
            List<String> description = new ArrayList<>();
            // Magic resistance is held as a fraction and shown as a percentage, so 0.05 becomes
            // "5.0%"; a line without a placeholder passes through unchanged.
            getUnformattedDescription().forEach(line -> description.add(line.replace("$1", String.valueOf(Heroes.properties.healthPerConstitution)
            ).replace("$2", String.valueOf( (Heroes.properties.magicResistPerConstitution * 100.0) + "%")
            )));
            return description;
        }
    },
    ENDURANCE("&eEndurance", Material.GOLDEN_BOOTS, "&7+$1 Stamina Regeneration Per Point", "&7+$2 Max Stamina Per Point", "&7+$3 Carry Weight Per Point") {
        @Override
        public List<String> getDescription() {
            int maxStam = Heroes.properties.staminaPerEndurance;
            double carryWeight = Heroes.properties.enableCarryWeightPerEndurance ? Heroes.properties.carryWeightPerEndurance : 0.0;
            List<String> description = new ArrayList<>();
            // A zero max stamina, or a carry weight that is disabled or zero, puts {REMOVE} into
            // its line so the loop below drops that line; with staminaPerEndurance at 0, only the
            // regeneration and carry weight lines remain.
            getUnformattedDescription().forEach(line -> description.add(line.replace("$1", String.valueOf(Heroes.properties.staminaRegenerationPerEndurance)
            ).replace("$2", maxStam == 0 ? "{REMOVE}" : String.valueOf(maxStam)
            ).replace("$3", carryWeight == 0.0 ? "{REMOVE}" : String.valueOf(carryWeight)
            )));
            List<String> finalCopy = new ArrayList<>();
            for (String s : description) {
                if (!s.contains("{REMOVE}")) {
                    finalCopy.add(s);
                }
            }
            return finalCopy;
        }
    },
    DEXTERITY("&aDexterity", Material.BOW, "&7+$1 Weapon Damage and ", "&7Projectile Damage Per Point", "&7+$2 Movement Speed Per Point", "&7+Bonus Skill Movement/Velocity") {
        @Override
        public List<String> getDescription() {
            List<String> description = new ArrayList<>();
            // Speed is held as a fraction and shown as a percentage, so 0.01 becomes "1.0%".
            getUnformattedDescription().forEach(line -> description.add(line.replace("$1", String.valueOf(Heroes.properties.projectileDamagePerDexterity)
            ).replace("$2", String.valueOf(Heroes.properties.speedIncreasePerDexterity * 100.0 + "%")
            )));
            return description;
        }
    },
    INTELLECT("&1Intellect", Material.ENCHANTING_TABLE, "&7+$1 Max Mana Per Point", "&7+Bonus Skill Magic Damage") {
        @Override
        public List<String> getDescription() {
            List<String> description = new ArrayList<>();
            getUnformattedDescription().forEach(line -> description.add(line.replace("$1", String.valueOf(Heroes.properties.manaPerIntellect)
            )));
            return description;
        }
    },
    WISDOM("&9Wisdom", Material.BOOK, "&7+$1 Mana Regeneration Per Point", "&7+Bonus Skill Magic Healing") {
        @Override
        public List<String> getDescription() {
            List<String> description = new ArrayList<>();
            getUnformattedDescription().forEach(line -> description.add(line.replace("$1", String.valueOf(Heroes.properties.manaRegenerationPerWisdom)
            )));
            return description;
        }
    },
    CHARISMA("&dCharisma", Material.DIAMOND, "&7+Bonus Skill Song Potency and Duration", "&7+Bonus Disabling Ability Effectiveness") {
        @Override
        public List<String> getDescription() {
            // Charisma's lines have no placeholders, so they are returned as written.
            return getUnformattedDescription().collect(Collectors.toList());
        }
    },
    ;

    /**
     * Not final because setDescription may swap in a whole new array, and
     * getUnformattedDescription streams whichever array is current.
     */
    private String[] description;
    private final Material material;
    private String displayName;


    /**
     * Keys are the upper-case enum names and their three-letter prefixes, such as "STRENGTH" and
     * "STR"; the seven prefixes are all distinct, so no entry overwrites another.
     */
    private static final Map<String, AttributeType> BY_NAME = new HashMap<>();

    static {
        for (AttributeType attribute : values()) {
            BY_NAME.put(attribute.name(), attribute);
            BY_NAME.put(attribute.name().subSequence(0,3).toString(), attribute);
        }
    }

    AttributeType(String displayName, Material material, String... description) {
        this.description = description;
        this.material = material;
        this.displayName = displayName;
    }

    public String getTitle(){
        // The translated title template receives the raw display name with its colour codes.
        return Translate.format(Translate.get("attributes.title"), this.displayName);
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public void setDescription(String[] description) {
        this.description = description;
    }

    /**
     * Returns the untranslated display name of the attribute type.
     *
     * @return the display name of the attribute type
     */
    public String getDisplayName() {
        return this.displayName;
    }

    public ChatColor getColour() {
        // The last codes come with their section signs, e.g. "§1"; the colour is the code after
        // the first one.
        String colours = ChatColor.getLastColors(displayName);
        // Returns null when the name holds no colour or format codes.
        return colours.isEmpty() ? null : ChatColor.getByChar(colours.substring(1));
    }

    public Stream<String> getUnformattedDescription() {
        return Arrays.stream(description);
    }

    /**
     * Each constant substitutes the current property values here, building a new list on every
     * call.
     */
    public abstract List<String> getDescription();

    public Material getMaterial() {
        return material;
    }

    public String getInternalName() {
        // For example, STRENGTH gives "HEROES_STRENGTH".
        return "HEROES_" + this.name();
    }

    public static AttributeType getAttribute(String name) {
        // Exact, case-sensitive lookup, so "strength" finds nothing and null is returned.
        return BY_NAME.get(name);
    }

    public static AttributeType matchAttribute(String name) {
        Validate.notNull(name, "Attribute Name cannot be null");
        String filtered = name.toUpperCase();
        // Whitespace runs become underscores and other non-word characters are stripped, so "Str."
        // becomes "STR" and matches STRENGTH; a name that matches no key returns null.
        filtered = filtered.replaceAll("\\s+", "_").replaceAll("\\W", "");
        return BY_NAME.get(filtered);
    }
}
