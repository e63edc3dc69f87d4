/*
 * Defines the seven hero attributes, each with a colour-coded display name, an icon material and
 * template description lines. Each constant overrides getDescription to fill the $n placeholders
 * in its template with per-point values read from Heroes.properties at call time, so changed
 * settings appear on the next call. A static map, built once at class load, lets callers look up a
 * type by its full constant name or by its first three letters. The display name and template can
 * be changed, and every user of the constant shares them.
 */
package com.caltevik.heroes.attributes;

import com.caltevik.heroes.Heroes;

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
            // The strength bonus gets a trailing % only when percentile strength is enabled, so 2
            // shows as "2%" rather than "2".
            String formatted = Heroes.properties.usePercentileStrength ? Heroes.properties.attackDamagePerStrength + "%" : String.valueOf(Heroes.properties.attackDamagePerStrength);
            getUnformattedDescription().forEach(line -> description.add(line.replace("$1", formatted)));
            return description;
        }
    },
    CONSTITUTION("&f&l❯❯❯ &cConstitution &f&l❮❮❮", Material.BEEF, "&7+$1 Maximum Health Per Point", "&7+$2 Magic Resistance Per Point") {
        @Override
        public List<String> getDescription() {
            List<String> description = new ArrayList<>();
            // Magic resistance is held as a fraction and shown as a percentage: 0.05 becomes
            // "5.0%".
            getUnformattedDescription().forEach(line -> description.add(line.replace("$1", String.valueOf(Heroes.properties.healthPerConstitution)).replace("$2", Heroes.properties.magicResistPerConstitution * 100 + "%")));
            return description;
        }
    },
    ENDURANCE("&f&l❯❯❯ &eEndurance &f&l❮❮❮", Material.GOLDEN_BOOTS, "&7+$1 Stamina Regeneration Per Point", "&7+$2 Max Stamina Per Point", "&7+$3 Carry Weight Per Point") {
        @Override
        public List<String> getDescription() {
            int maxStam = Heroes.properties.staminaPerEndurance;
            // A disabled carry-weight bonus is treated as zero, so its line is dropped below.
            double carryWeight = Heroes.properties.enableCarryWeightPerEndurance ? Heroes.properties.carryWeightPerEndurance : 0;
            List<String> description = new ArrayList<>();
            // A zero max-stamina or carry-weight value replaces its placeholder with a {REMOVE}
            // marker instead of printing +0. The loop below filters out every line that still
            // holds the marker, so with maxStam 0 only the regeneration and carry weight lines
            // remain.
            getUnformattedDescription().forEach(line -> description.add(line.replace("$1", String.valueOf(Heroes.properties.staminaRegenerationPerEndurance)).replace("$2", maxStam == 0 ? "{REMOVE}" : String.valueOf(maxStam)).replace("$3", carryWeight == 0 ? "{REMOVE}" : String.valueOf(carryWeight))));
            List<String> finalCopy = new ArrayList<>();
            for (String s : description) {
                if (!s.contains("{REMOVE}")) {
                    finalCopy.add(s);
                }
            }
            return finalCopy;
        }
    },
    DEXTERITY("&f&l❯❯❯ &aDexterity &f&l❮❮❮", Material.BOW, "&7+$1 Weapon Damage and ", "&7Projectile Damage Per Point", "&7+$2 Movement Speed Per Point", "&7+Bonus Skill Movement/Velocity") {
        @Override
        public List<String> getDescription() {
            List<String> description = new ArrayList<>();
            // Speed is a fraction shown as a percentage, so 0.01 prints "1.0%".
            getUnformattedDescription().forEach(line -> description.add(line.replace("$1", String.valueOf(Heroes.properties.projectileDamagePerDexterity)).replace("$2", Heroes.properties.speedIncreasePerDexterity * 100 + "%")));
            return description;
        }
    },
    INTELLECT("&f&l❯❯❯ &1Intellect &f&l❮❮❮", Material.ENCHANTING_TABLE, "&7+$1 Max Mana Per Point", "&7+Bonus Skill Magic Damage") {
        @Override
        public List<String> getDescription() {
            List<String> description = new ArrayList<>();
            getUnformattedDescription().forEach(line -> description.add(line.replace("$1", String.valueOf(Heroes.properties.manaPerIntellect))));
            return description;
        }
    },
    WISDOM("&f&l❯❯❯ &9Wisdom &f&l❮❮❮", Material.BOOK, "&7+$1 Mana Regeneration Per Point", "&7+Bonus Skill Magic Healing") {
        @Override
        public List<String> getDescription() {
            List<String> description = new ArrayList<>();
            getUnformattedDescription().forEach(line -> description.add(line.replace("$1", String.valueOf(Heroes.properties.manaRegenerationPerWisdom))));
            return description;
        }
    },
    CHARISMA("&f&l❯❯❯ &dCharisma &f&l❮❮❮", Material.DIAMOND, "&7+Bonus Skill Song Potency and Duration", "&7+Bonus Disabling Ability Effectiveness") {
        @Override
        public List<String> getDescription() {
            // Charisma lines have no placeholders, so the template is returned unchanged.
            return getUnformattedDescription().collect(Collectors.toList());
        }
    };

    /**
     * Template lines holding $n placeholders. setDescription can replace them, and every later
     * getDescription call reads the new lines.
     */
    private String[] description;
    private final Material material;
    private String displayName;

    /**
     * Lookup keys for getAttribute and matchAttribute. Each constant is stored under its full name
     * and its first three letters, such as STRENGTH and STR, and the seven prefixes are all
     * distinct.
     */
    private static final Map<String, AttributeType> BY_NAME = new HashMap<>();

    static {
        for (AttributeType attribute : values()) {
            BY_NAME.put(attribute.name(), attribute);
            BY_NAME.put(attribute.name().subSequence(0, 3).toString(), attribute);
        }
    }

    AttributeType(String displayName, Material material, String... description) {
        this.description = description;
        this.material = material;
        this.displayName = displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public void setDescription(String[] description) {
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * getLastColors returns the codes in effect at the end of the display name, and substring(1)
     * skips the leading section sign so getByChar reads the first code letter. When no code is
     * found, the result is null.
     */
    public ChatColor getColour() {
        String colours = ChatColor.getLastColors(displayName);
        return colours.isEmpty() ? null : ChatColor.getByChar(colours.substring(1));
    }

    public Stream<String> getUnformattedDescription() {
        return Arrays.stream(description);
    }

    public Material getMaterial() {
        return material;
    }

    public String getInternalName() {
        return "HEROES_" + name();
    }

    public abstract List<String> getDescription();

    /**
     * Exact, case-sensitive lookup: "STR" matches, but "str" and "Strength" return null.
     */
    public static AttributeType getAttribute(String name) {
        return BY_NAME.get(name);
    }

    /**
     * Normalises free text before the lookup: it uppercases the name, turns each whitespace run
     * into an underscore, then strips non-word characters, so "str" gives STRENGTH and "wis-dom"
     * gives WISDOM. Unknown names return null, and a null name makes Validate throw
     * IllegalArgumentException.
     */
    public static AttributeType matchAttribute(String name) {
        Validate.notNull(name, "Attribute Name cannot be null");
        name = name.toUpperCase();
        name = name.replaceAll("\\s+", "_").replaceAll("\\W", "");

        return BY_NAME.get(name);
    }
}
