/*
 * Builds player-facing text about materials: display names, and summaries of which weapon and
 * armour tiers a set of allowed materials permits. Static initialisers run once at class load,
 * reading category tables from the NMS interface and translated labels from Translate. On
 * subversions above 15 they put a netherite tier first. Each tier name array ends with a "none"
 * label, one entry longer than the tiers searched, and the builders fall back to it when no tier
 * matches.
 */
package com.caltevik.heroes.util;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.util.translation.Translate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class MaterialUtil {
    /**
     * Rows are categories, in the same order as weaponCategoryNames; the builder reads each row's
     * columns as tiers lined up with weaponTierNames.
     */
    private static final Material[][] weaponCategories = NMSHandler.getInterface().getWeaponCategories();
    /**
     * A material is added only when its translation is non-empty, because getOpt returns empty for
     * an empty string, so this map may hold fewer than nine entries.
     */
    private static final Map<Material, String> yesNoWeapons;

    static{
        yesNoWeapons = new HashMap<>();
        Translate.getOpt("language.bow").ifPresent(s -> yesNoWeapons.put(Material.BOW, s));
        if(Properties.SUBVERSION>13) {
            // Looked up by name, and only tried when the subversion is above 13.
            Translate.getOpt("language.crossbow").ifPresent(s -> yesNoWeapons.put(Material.matchMaterial("CROSSBOW"), s));
        }
        Translate.getOpt("language.shears").ifPresent(s -> yesNoWeapons.put(Material.SHEARS, s));
        Translate.getOpt("language.fishing-rod").ifPresent(s -> yesNoWeapons.put(Material.FISHING_ROD, s));
        Translate.getOpt("language.paper").ifPresent(s -> yesNoWeapons.put(Material.PAPER, s));
        Translate.getOpt("language.book").ifPresent(s -> yesNoWeapons.put(Material.BOOK, s));
        Translate.getOpt("language.ender-pearl").ifPresent(s -> yesNoWeapons.put(Material.ENDER_PEARL, s));
        Translate.getOpt("language.stick").ifPresent(s -> yesNoWeapons.put(Material.STICK, s));
        Translate.getOpt("language.clock").ifPresent(s -> yesNoWeapons.put(Material.CLOCK, s));
    }

    private static final String[] weaponCategoryNames = {Translate.get("language.sword"),Translate.get("language.axe"),Translate.get("language.pickaxe"),Translate.get("language.shovel"),Translate.get("language.hoe")};
    private static final String[] weaponTierNames;
    private static final Material[][] armorCategories = NMSHandler.getInterface().getArmorCategories();
    private static final String[] armorCategoryNames = {Translate.get("language.short.helmet"),Translate.get("language.short.chestplate"),Translate.get("language.short.leggings"),Translate.get("language.short.boots")};
    private static final String[] armorTierNames;
    static {
        // Tiers run from best to worst and end with "none"; above subversion 15 the list becomes
        // netherite, diamond, iron, gold, stone, wood, none, which is seven entries.
        List<String> weaponTiers = new ArrayList<>(Arrays.asList(new String[]{Translate.get("language.short.diamond"), Translate.get("language.short.iron"), Translate.get("language.short.gold"), Translate.get("language.short.stone"), Translate.get("language.short.wood"), Translate.get("language.none")}));
        if(Properties.SUBVERSION>15)
            weaponTiers.add(0, Translate.get("language.short.netherite"));
        weaponTierNames = weaponTiers.toArray(new String[0]);
        List<String> armorTiers = new ArrayList<>(Arrays.asList(new String[]{Translate.get("language.short.diamond"), Translate.get("language.short.iron"), Translate.get("language.short.gold"), Translate.get("language.short.chainmail"), Translate.get("language.short.leather"), Translate.get("language.none")}));
        if(Properties.SUBVERSION>15)
            armorTiers.add(0, Translate.get("language.short.netherite"));
        armorTierNames = armorTiers.toArray(new String[0]);
    }

    /**
     * Only materials whose item factory returns non-null meta get a name; getFriendlyName answers
     * "???" for the rest.
     */
    private static final Map<Material, String> localisedNames = new Hashtable<>();

    static {
        for (Material material : Material.values()) {
            ItemMeta meta = Bukkit.getItemFactory().getItemMeta(material);
            if (meta != null) {
                // The name is built from the material's namespaced key, such as "diamond_sword",
                // passed through Util.fullyCapitalise, and is not looked up in the translations.
                localisedNames.put(material, Util.fullyCapitalise(material.getKey().getKey()));
            }
        }
    }

    /**
     * This method will capitalize the first letter of every word in the specified {@code String}.
     * <p>
     * For example, the word "lush" will return "Lush".
     *
     * @return {@code String} with the first letter of each word capitalized.
     */
    public static String capitalize(String string) {
        char[] chars = string.toLowerCase().toCharArray();
        // Set once a word's first letter is uppercased and cleared on whitespace, so "hello WORLD"
        // becomes "Hello World". A leading non-letter does not count as the first letter, so "1st"
        // becomes "1St".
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
        return localisedNames.getOrDefault(material, "???");
    }

    public static String getFriendlyName(String string) {
        // Underscores become spaces before capitalising, so "DIAMOND_SWORD" becomes "Diamond
        // Sword".
        return capitalize(string.toLowerCase().replaceAll("_", " "));
    }

    public static String getWeaponRestrictionString(Set<Material> allowedWeapons) {

        StringBuilder sb = new StringBuilder();

        // Leaves out the trailing "none" label; with seven names, six tiers are searched.
        int actualWeaponTierAmount = weaponTierNames.length - 1;

        // find the first allowed tier for each usable weapon and add it
        for (int i = 0; i < 5; i++) {
            // sanity check
            if (actualWeaponTierAmount > weaponCategories[i].length) {
                // Stops before the tier loop could index past the end of a short category row.
                Heroes.log(Level.WARNING, "Invalid weaponTiers or weaponCategories, cannot build weapon restriction string. Contact developer!");
                return "*Error building string, contact Admin to check log.*";
            }

            int j;
            // Stops at the first allowed tier. If none is allowed, j ends equal to
            // actualWeaponTierAmount, which selects "none". For example, if only IRON_SWORD is
            // allowed and the row follows the netherite-first name order, j stops at 2 and "iron"
            // is printed.
            for (j = 0; j < actualWeaponTierAmount; j++) {
                if (allowedWeapons.contains(weaponCategories[i][j])) {
                    break;
                }
            }

            sb.append(weaponTierNames[j]);
            // Resets chat formatting so any colour in the tier label does not run into the
            // category name.
            sb.append("§r ");
            sb.append(weaponCategoryNames[i]);
            // Spacing follows every category, including the fifth, so the yes/no items join on
            // directly.
            sb.append(Translate.get("commands.info.spacing"));
        }
        // take care of the weapons whose list positions are static
        for (Iterator<Map.Entry<Material, String>> it = yesNoWeapons.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<Material, String> entry = it.next();
            Material material = entry.getKey();
            // A tool also counts as allowed when tools are not restricted by config and its name
            // is listed in Util.toolsNotAlreadyWeapons.
            boolean yes = allowedWeapons.contains(material) || (!Heroes.properties.useToolsInPermittedWeapons && Util.toolsNotAlreadyWeapons.contains(material.name()));
            sb.append(yes ? Translate.get("commands.info.yes") : Translate.get("commands.info.no"));
            // The label comes from the enum name, not from the map value, so FISHING_ROD shows as
            // "Fishing_rod".
            sb.append(StringUtils.capitalize(material.toString().toLowerCase()));
            // Puts spacing only between entries; HashMap iteration order sets the order in which
            // these items appear.
            if (it.hasNext()) {
                sb.append(Translate.get("commands.info.spacing"));
            }
        }
        return sb.toString();
    }

    public static String getArmourRestrictionString(Set<Material> allowedArmor) {

        StringBuilder sb = new StringBuilder();

        // Works like the weapon count; the trailing "none" label is the fallback when no tier
        // matches.
        int actualArmorTierAmount = armorTierNames.length - 1;

        // find the first allowed tier for each usable armor piece and add it
        for (int i = 0; i < 4; i++) {
            // sanity Check
            if (actualArmorTierAmount > armorCategories[i].length) {
                Heroes.log(Level.WARNING, "Invalid armorTiers or armorCategories, cannot build armor restriction string. Contact developer!");
                return "*Error building string, contact Admin to check log.*";
            }

            int j;
            for (j = 0; j < actualArmorTierAmount; j++) {
                if (allowedArmor.contains(armorCategories[i][j])) {
                    break;
                }
            }

            sb.append(armorTierNames[j]);
            sb.append("§r ");
            sb.append(armorCategoryNames[i]);
            sb.append(Translate.get("commands.info.spacing"));
        }

        String yes = Translate.get("commands.info.yes");
        String no = Translate.get("commands.info.no");
        // Four fixed extras always follow the tiers, and only the last one has no trailing
        // spacing.
        sb.append(allowedArmor.contains(Material.PUMPKIN) ? yes : no).append(Translate.get("language.pumpkin")).append(Translate.get("commands.info.spacing"));
        sb.append(allowedArmor.contains(Material.TURTLE_HELMET) ? yes : no).append(Translate.get("language.turtle")).append(Translate.get("commands.info.spacing"));
        sb.append(allowedArmor.contains(Material.ELYTRA) ? yes : no).append(Translate.get("language.elytra")).append(Translate.get("commands.info.spacing"));
        sb.append(allowedArmor.contains(Material.SHIELD) ? yes : no).append(Translate.get("language.shield"));

        return sb.toString();
    }

}
