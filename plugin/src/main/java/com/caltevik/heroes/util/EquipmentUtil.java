/*
 * Builds localized messages telling a hero that an item cannot be used, optionally followed by the
 * class levels that would unlock it. The offhand and armor flags choose which family of Hero
 * checks is used, and offhand takes precedence when both are set. Required levels are gathered in
 * two stages. First a hero-wide check decides whether the item is level-restricted at all. Then
 * the primary, secondary and race classes are checked in that order, and each class that restricts
 * the item and does not yet allow it adds an entry. The entries are joined with the translated
 * "or".
 */
package com.caltevik.heroes.util;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.util.translation.Translate;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

public class EquipmentUtil {

    public static String getAreNotTrainedItemUseMessage(Hero hero, Material itemType, boolean offhand, boolean armor) {
        // The level suffix is controlled by the notTrainedMessageIncludeRequiredClassLevels
        // setting.
        return getAreNotTrainedItemUseMessage(hero, itemType, offhand, armor, Heroes.properties.notTrainedMessageIncludeRequiredClassLevels);
    }

    public static String getAreNotTrainedItemUseMessage(Hero hero, Material itemType, boolean offhand, boolean armor, boolean includeRequiredClassLevels) {
        // The "hero.not-trained" key is used only when tools are not counted as permitted weapons
        // and the hero is in combat; in every other case "hero.not-trained-combat" is used.
        String weaponUseMessage = (!Heroes.properties.useToolsInPermittedWeapons && hero.isInCombat()) ? Translate.get("hero.not-trained") : Translate.get("hero.not-trained-combat");
        String notTrained = weaponUseMessage.replace("$1", MaterialUtil.getFriendlyName(itemType));
        // The cheap hero-wide restriction check runs first, and the suffix is skipped if it fails.
        // The suffix can still be empty when no class yields an entry, hence the second check.
        if (includeRequiredClassLevels && isAllowedItemLevelRestricted(hero, itemType, offhand, armor)) {
            String requiredClassLevelsString = constructItemRequiredClassLevelsString(hero, itemType, offhand, armor);
            if (!requiredClassLevelsString.isEmpty()) {
                notTrained = notTrained + Translate.get("hero.not-trained-required").replace("$requirements$", requiredClassLevelsString);
            }
        }

        return notTrained;
    }

    public static String getCannotUseWeaponMessage(Hero hero, Material itemType) {
        return getCannotUseWeaponMessage(hero, itemType, Heroes.properties.notTrainedMessageIncludeRequiredClassLevels);
    }

    public static String getCannotUseWeaponMessage(Hero hero, Material itemType, boolean includeRequiredClassLevels) {
        // Always uses the weapon family of checks, which is why the level lookup passes false for
        // both offhand and armor.
        String notTrained = Translate.get("hero.not-trained-weapon").replace("$1", MaterialUtil.getFriendlyName(itemType));
        if (includeRequiredClassLevels && hero.isAllowedWeaponLevelRestricted(itemType)) {
            String requiredClassLevelsString = constructItemRequiredClassLevelsString(hero, itemType, false, false);
            if (!requiredClassLevelsString.isEmpty()) {
                notTrained = notTrained + Translate.get("hero.not-trained-required").replace("$requirements$", requiredClassLevelsString);
            }
        }

        return notTrained;
    }

    /**
     * Constructs a string that tells which Level of which Class is required to use the specified item type.
     *
     * @param hero     The player.
     * @param itemType The item to check for.
     * @param offhand  if offhand
     * @param armor    if armor
     * @return the constructed string, or an empty string if not required
     */
    public static String constructItemRequiredClassLevelsString(Hero hero, Material itemType, boolean offhand, boolean armor) {
        List<RequiredClassLevel> requiredClassLevels = getItemRequiredClassLevels(hero, itemType, offhand, armor);
        // No restricting class means no text, so callers can test for emptiness.
        if (requiredClassLevels.size() == 0) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Entries are joined with the translated "or" between them; for two entries the result is
        // level-text, or-text, level-text.
        boolean moreThanOne = requiredClassLevels.size() > 1;
        for (int i = 0; i < requiredClassLevels.size(); i++) {
            EquipmentUtil.RequiredClassLevel requiredClassLevel = requiredClassLevels.get(i);
            if (moreThanOne && i > 0) {
                stringBuilder.append(Translate.get("language.or"));
            }
            // In "hero.level", $1 is replaced with the level number and $2 with the class name.
            stringBuilder.append(Translate.get("hero.level")
                    .replace("$1", String.valueOf(requiredClassLevel.getLevel()))
                    .replace("$2", requiredClassLevel.getHeroClass().getName()));
        }

        return stringBuilder.toString();
    }

    /**
     * Gets the list of {@link RequiredClassLevel} that the given hero needs obtain in order to use the given item-type.
     *
     * @param hero     The hero.
     * @param itemType The item to check for.
     * @param offhand  if offhand
     * @param armor    if armor
     * @return list of {@link RequiredClassLevel}s. Empty if the given player needs no levels to use, otherwise the class and required level.
     */
    public static List<RequiredClassLevel> getItemRequiredClassLevels(Hero hero, Material itemType, boolean offhand, boolean armor) {
        // Capacity 3 matches the three class slots checked below.
        List<RequiredClassLevel> requiredClassLevels = new ArrayList<>(3);
        // Returns an empty list when the item is not level-restricted for the hero as a whole,
        // without checking each class.
        if (!isAllowedItemLevelRestricted(hero, itemType, offhand, armor)) {
            return requiredClassLevels;
        }

        // The order primary, secondary, race decides the order of the alternatives in the message.
        List<HeroClass> heroClasses = new ArrayList<>(3);
        heroClasses.add(hero.getHeroClass());
        heroClasses.add(hero.getSecondaryClass());
        heroClasses.add(hero.getRaceClass());

        // A class is added only when it both restricts the item by level and does not already
        // allow it, with its required level taken from the same item family.
        for (HeroClass heroClass : heroClasses) {
            if (isAllowedItemLevelRestricted(hero, heroClass, itemType, offhand, armor)) {
                if (!isAllowedItem(hero, heroClass, itemType, offhand, armor)) {
                    int requiredLevel = getAllowedItemLevel(hero, heroClass, itemType, offhand, armor);
                    requiredClassLevels.add(new RequiredClassLevel(requiredLevel, heroClass));
                }
            }
        }

        return requiredClassLevels;
    }

    /**
     * Offhand is checked before armor, so a call with both flags set uses the offhand checks.
     */
    private static boolean isAllowedItemLevelRestricted(Hero hero, Material itemType, boolean offhand, boolean armor) {
        if (offhand) {
            return hero.isAllowedOffhandLevelRestricted(itemType);
        } else if (armor) {
            return hero.isAllowedArmorLevelRestricted(itemType);
        } else {
            return hero.isAllowedWeaponLevelRestricted(itemType);
        }
    }

    /**
     * Per-class version of the dispatch above, with the same precedence.
     */
    private static boolean isAllowedItemLevelRestricted(Hero hero, HeroClass heroClass, Material itemType, boolean offhand, boolean armor) {
        if (offhand) {
            return hero.isAllowedOffhandLevelRestricted(heroClass, itemType);
        } else if (armor) {
            return hero.isAllowedArmorLevelRestricted(heroClass, itemType);
        } else {
            return hero.isAllowedWeaponLevelRestricted(heroClass, itemType);
        }
    }

    /**
     * Same flag precedence, applied to whether the given class already allows the item.
     */
    private static boolean isAllowedItem(Hero hero, HeroClass heroClass, Material itemType, boolean offhand, boolean armor) {
        if (offhand) {
            return hero.isAllowedOffhand(heroClass, itemType);
        } else if (armor) {
            return hero.isAllowedArmor(heroClass, itemType);
        } else {
            return hero.isAllowedWeapon(heroClass, itemType);
        }
    }

    /**
     * Same flag precedence, applied to the level the given class requires for the item.
     */
    private static int getAllowedItemLevel(Hero hero, HeroClass heroClass, Material itemType, boolean offhand, boolean armor) {
        if (offhand) {
            return hero.getAllowedOffhandLevel(heroClass, itemType);
        } else if (armor) {
            return hero.getAllowedArmorLevel(heroClass, itemType);
        } else {
            return hero.getAllowedWeaponLevel(heroClass, itemType);
        }
    }

    /**
     * Immutable pair of a required level and the class that requires it, used to build the
     * "or"-joined requirement text.
     */
    public static class RequiredClassLevel {

        private final int          requiredLevel;
        private final HeroClass    heroClass;

        public RequiredClassLevel(int requiredLevel, HeroClass heroClass) {
            this.requiredLevel = requiredLevel;
            this.heroClass = heroClass;
        }

        public int getLevel() {
            return requiredLevel;
        }

        public HeroClass getHeroClass() {
            return heroClass;
        }

    }

}
