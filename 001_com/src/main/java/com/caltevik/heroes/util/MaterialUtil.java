/*
 * Builds localized summaries of which weapons and armour a set of allowed materials permits, and
 * turns enum-style names into readable text. The static block runs once and fills the label arrays
 * and the yes/no item map from translations before any method can use them. Each restriction
 * string walks every category row of a material matrix, picks the first allowed tier, and pairs
 * that tier's label with the category's label. It then appends yes/no entries for single items.
 * The matrices come from the NMS interface and must line up, index for index, with the label
 * arrays built here.
 */
package com.caltevik.heroes.util;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.util.translation.Translate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Material;

public class MaterialUtil {
    /**
     * The restriction string reads row i together with weaponCategoryNames[i] and column j
     * together with weaponTierNames[j], so rows and columns must follow the order of those label
     * arrays.
     */
    private static final Material[][] weaponCategories = NMSHandler.getInterface().getWeaponCategories();
    /**
     * Holds the single items reported as yes/no; a material is put in only when its translation
     * key resolves, so a missing key drops that item from the summary.
     */
    private final static Map<Material, String> yesNoWeapons = new HashMap<>();
    private final static String[] weaponCategoryNames;
    /**
     * Tier labels, best first, with "None" always last: 7 entries when netherite is prepended,
     * otherwise 6.
     */
    private final static String[] weaponTierNames;
    private static final Material[][] armorCategories = NMSHandler.getInterface().getArmorCategories();
    private final static String[] armorCategoryNames;
    private final static String[] armorTierNames;

    static {
        Translate.getOpt("language.bow").ifPresent(s -> MaterialUtil.yesNoWeapons.put(Material.BOW, s));
        // The crossbow is looked up by name and only when SUBVERSION is above 13.
        if (Properties.SUBVERSION > 13) {
            Translate.getOpt("language.crossbow").ifPresent(s -> MaterialUtil.yesNoWeapons.put(Material.matchMaterial("CROSSBOW"), s));
        }
        Translate.getOpt("language.shears").ifPresent(s -> MaterialUtil.yesNoWeapons.put(Material.SHEARS, s));
        Translate.getOpt("language.fishing-rod").ifPresent(s -> MaterialUtil.yesNoWeapons.put(Material.FISHING_ROD, s));
        Translate.getOpt("language.paper").ifPresent(s -> MaterialUtil.yesNoWeapons.put(Material.PAPER, s));
        Translate.getOpt("language.book").ifPresent(s -> MaterialUtil.yesNoWeapons.put(Material.BOOK, s));
        Translate.getOpt("language.ender-pearl").ifPresent(s -> MaterialUtil.yesNoWeapons.put(Material.ENDER_PEARL, s));
        Translate.getOpt("language.stick").ifPresent(s -> MaterialUtil.yesNoWeapons.put(Material.STICK, s));
        Translate.getOpt("language.clock").ifPresent(s -> MaterialUtil.yesNoWeapons.put(Material.CLOCK, s));

        weaponCategoryNames = new String[] {
                Translate.get("language.sword"),
                Translate.get("language.axe"),
                Translate.get("language.pickaxe"),
                Translate.get("language.shovel"),
                Translate.get("language.hoe")
        };

        List<String> list = new ArrayList<>(Arrays.asList(
                Translate.get("language.short.diamond"),
                Translate.get("language.short.iron"),
                Translate.get("language.short.gold"),
                Translate.get("language.short.stone"),
                Translate.get("language.short.wood"),
                Translate.get("language.none")
        ));
        // Inserting netherite at index 0 moves every other tier down by one and keeps "None" last,
        // so the matrix columns have to follow the same layout.
        if (Properties.SUBVERSION > 15) {
            list.add(0, Translate.get("language.short.netherite"));
        }
        weaponTierNames = list.toArray(new String[0]);

        armorCategoryNames = new String[] {
                Translate.get("language.short.helmet"),
                Translate.get("language.short.chestplate"),
                Translate.get("language.short.leggings"),
                Translate.get("language.short.boots")
        };

        List<String> listA = new ArrayList<>(Arrays.asList(
                Translate.get("language.short.diamond"),
                Translate.get("language.short.iron"),
                Translate.get("language.short.gold"),
                Translate.get("language.short.chainmail"),
                Translate.get("language.short.leather"),
                Translate.get("language.none")
        ));
        if (Properties.SUBVERSION > 15) {
            listA.add(0, Translate.get("language.short.netherite"));
        }
        armorTierNames = listA.toArray(new String[0]);
    }

    /**
     * Lowercases everything, then uppercases the first letter after the start or after whitespace;
     * other characters do not reset the flag, so "DIAMOND sword" becomes "Diamond Sword" and "2nd
     * item" becomes "2Nd Item"; an empty string comes back empty.
     */
    public static String capitalize(String s) {
        char[] chars = s.toLowerCase().toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i])) {
                found = false;
            }
        }
        return String.valueOf(chars);
    }

    public static String getFriendlyName(Material material) {
        return getFriendlyName(material.toString());
    }

    public static String getFriendlyName(String s) {
        // Underscores become spaces before capitalizing, so DIAMOND_SWORD becomes "Diamond Sword".
        return capitalize(s.toLowerCase().replaceAll("_", " "));
    }

    public static String getWeaponRestrictionString(Set<Material> allowedWeapons) {
        final StringBuilder sb = new StringBuilder();
        // With netherite present, 7 labels give 6 real tiers to scan; when nothing matches, the
        // index left over (6) points at "None".
        int actualWeaponTierAmount = weaponTierNames.length - 1; // disregard last entry "None"
        for (int categoryIndex = 0; categoryIndex < 5; categoryIndex++) {
            // If a category row is shorter than the tier count, the scan below would index past
            // the row, so the whole string is abandoned.
            if (actualWeaponTierAmount > weaponCategories[categoryIndex].length) {
                Heroes.log(Level.WARNING, "Invalid weaponTiers or weaponCategories, cannot build weapon restriction string. Contact developer!");
                return "*Error building string, contact Admin to check log.*";
            }

            int materialIndex;
            // Scans from the best tier down and stops at the first allowed material, so the
            // highest allowed tier is reported even if lower tiers are allowed too.
            for (materialIndex = 0; materialIndex < actualWeaponTierAmount; materialIndex++) {
                if (allowedWeapons.contains(weaponCategories[categoryIndex][materialIndex])) {
                    break;
                }
            }
            // Either the weapon type was found, or nothing is allowed, so settle on the last item "none"
            sb.append(weaponTierNames[materialIndex]).append("§r ").append(weaponCategoryNames[categoryIndex]).append(Translate.get("commands.info.spacing"));
        }

        // HashMap does not fix an iteration order, so the order of the yes/no items is not
        // guaranteed.
        Iterator<Map.Entry<Material, String>> iterator = yesNoWeapons.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Material, String> next = iterator.next();
            Material material = next.getKey();
            // An item counts as yes when it is in the allowed set, or when tools are not counted
            // as permitted weapons and its name appears in Util.toolsNotAlreadyWeapons.
            boolean yes = allowedWeapons.contains(material) || (!Heroes.properties.useToolsInPermittedWeapons && Util.toolsNotAlreadyWeapons.contains(material.name()));
            // The label comes from the enum name, not the translation, and StringUtils.capitalize
            // only raises the first character, so FISHING_ROD is shown as "Fishing_rod"; spacing
            // goes only between entries.
            sb.append(yes ? Translate.get("commands.info.yes") : Translate.get("commands.info.no")).append(StringUtils.capitalize(material.toString().toLowerCase()));
            if (iterator.hasNext()) {
                sb.append(Translate.get("commands.info.spacing"));
            }
        }

        return sb.toString();
    }

    public static String getArmourRestrictionString(Set<Material> allowedArmor) {
        final StringBuilder sb = new StringBuilder();
        // Armour tiers
        int actualArmorTierAmount = armorTierNames.length - 1; // disregard last entry "None"
        // Same scheme as the weapon string, over four categories, with chainmail and leather as
        // the lower tiers.
        for (int categoryIndex = 0; categoryIndex < 4; categoryIndex++) {
            if (actualArmorTierAmount > armorCategories[categoryIndex].length) {
                Heroes.log(Level.WARNING, "Invalid armorTiers or armorCategories, cannot build armor restriction string. Contact developer!");
                return "*Error building string, contact Admin to check log.*";
            }

            int materialIndex;
            for (materialIndex = 0; materialIndex < actualArmorTierAmount; materialIndex++) {
                if (allowedArmor.contains(armorCategories[categoryIndex][materialIndex])) {
                    break;
                }
            }
            // Either the armor type was found, or nothing is allowed, so settle on the last item "none"
            sb.append(armorTierNames[materialIndex]).append("§r ").append(armorCategoryNames[categoryIndex]).append(Translate.get("commands.info.spacing"));
        }

        // Fetched once because the four fixed entries below reuse them.
        String yes = Translate.get("commands.info.yes");
        String no = Translate.get("commands.info.no");

        // The four extra items are always listed in this fixed order, and the shield entry ends
        // the string without trailing spacing.
        sb.append(allowedArmor.contains(Material.PUMPKIN) ? yes : no).append(Translate.get("language.pumpkin")).append(Translate.get("commands.info.spacing"));
        sb.append(allowedArmor.contains(Material.TURTLE_HELMET) ? yes : no).append(Translate.get("language.turtle")).append(Translate.get("commands.info.spacing"));
        sb.append(allowedArmor.contains(Material.ELYTRA) ? yes : no).append(Translate.get("language.elytra")).append(Translate.get("commands.info.spacing"));
        sb.append(allowedArmor.contains(Material.SHIELD) ? yes : no).append(Translate.get("language.shield"));

        return sb.toString();
    }
}
