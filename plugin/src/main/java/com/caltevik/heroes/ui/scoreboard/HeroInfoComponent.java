/*
 * Renders the Hero Info scoreboard section. It adds a title row, then optional rows for the hero's
 * primary, secondary and race class progress, health, mana, stamina and shield. Each row fills the
 * {0}, {1} and {2} placeholders of a format string taken from the config. Rows go into the
 * caller's list in this fixed order. Health with mana, and stamina with shield, may share one row
 * when the relevant maximum is below a configured threshold. config is public and must be assigned
 * before isEnabled or render is called.
 */
package com.caltevik.heroes.ui.scoreboard;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.feature.scoreboard.config.ScoreboardHeroInfoConfig;
import com.caltevik.heroes.ui.HeroUIComponent;
import com.caltevik.heroes.ui.UIUtil;

import java.util.List;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;

import to.hc.common.bukkit.ui.ManagedScoreboard;

public class HeroInfoComponent extends HeroUIComponent implements ManagedScoreboard.Component {
    public static HeroInfoComponent SELF = new HeroInfoComponent();

    /**
     * Set from outside before use; it is read on every call.
     */
    public ScoreboardHeroInfoConfig config;


    @Override
    public boolean isEnabled() {
        return this.config.enabled;
    }

    @Override
    public void render(Player player, List<String> rows) {
        // A player without a hero gets no rows, not even the title.
        if (!has(player)) return;
        Hero hero = get(player);

        // Render the title
        rows.add(config.title);

        if (config.classEnabled) {
            String classFormat = config.classFormatLong;
            boolean showPrimary = config.showPrimary;
            boolean showSecondary = config.showSecondary;
            boolean showRace = config.showRace;
            HeroClass primaryClass = hero.getHeroClass();
            HeroClass secondaryClass = hero.getSecondaryClass();
            HeroClass raceClass = hero.getRaceClass();

            // If any class that will be shown has a name longer than classFormatLongLength, the
            // short format is used for all class rows, so the rows stay uniform. For example, with
            // a limit of 8, a race named "Necromancer" (11 characters) switches all three rows to
            // the short format.
            if ((showPrimary && primaryClass != null && primaryClass.getName().length() > config.classFormatLongLength)
                    || (showSecondary && secondaryClass != null && secondaryClass.getName().length() > config.classFormatLongLength)
                    || (showRace && raceClass != null && raceClass.getName().length() > config.classFormatLongLength)) {
                classFormat = config.classFormatShort;
            }

            if (showPrimary && primaryClass != null) {
                // {0} is the class name, {1} the hero's level in that class, and {2} its colored
                // experience percentage.
                rows.add(classFormat.replace("{0}", primaryClass.getName())
                        .replace("{1}", String.valueOf(hero.getHeroLevel(primaryClass)))
                        .replace("{2}", UIUtil.formatExperiencePercentage(hero, primaryClass)));
            }

            if (showSecondary && secondaryClass != null) {
                rows.add(classFormat.replace("{0}", secondaryClass.getName())
                        .replace("{1}", String.valueOf(hero.getHeroLevel(secondaryClass)))
                        .replace("{2}", UIUtil.formatExperiencePercentage(hero, secondaryClass)));
            }

            if (showRace && raceClass != null) {
                rows.add(classFormat.replace("{0}", raceClass.getName())
                        .replace("{1}", String.valueOf(hero.getHeroLevel(raceClass)))
                        .replace("{2}", UIUtil.formatExperiencePercentage(hero, raceClass)));
            }
        }

        // When both are enabled, each row is built once and then either merged or added
        // separately.
        if (config.healthEnabled && config.manaEnabled) {
            String health = config.healthFormat
                    .replace("{0}", String.valueOf((int) Math.ceil(player.getHealth())))
                    .replace("{1}", String.valueOf((int) Math.ceil(player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue())));
            String mana = config.manaFormat
                    .replace("{0}", String.valueOf(hero.getMana()))
                    .replace("{1}", String.valueOf(hero.getMaxMana()));
            // The merge test uses maximum health, not current health. With a threshold of 40 and a
            // maximum of 20, health and mana share one row, separated by a space.
            if (config.mergeHealthAndManaWhenLow
                    && (player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() < config.mergeHealthAndManaWhenLowThreshold)) {
                rows.add(health + " " + mana);
            } else {
                rows.add(health);
                rows.add(mana);
            }
        } else {
            // When only one of the two is enabled, it is added on its own row in the same format.
            if (config.healthEnabled) {
                rows.add(config.healthFormat
                        .replace("{0}", String.valueOf((int) Math.ceil(player.getHealth())))
                        .replace("{1}", String.valueOf((int) Math.ceil(player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()))));
            }
            if (config.manaEnabled) {
                rows.add(config.manaFormat
                        .replace("{0}", String.valueOf(hero.getMana()))
                        .replace("{1}", String.valueOf(hero.getMaxMana())));
            }
        }

        // Stamina and shield follow the same pattern as health and mana.
        if (config.staminaEnabled && config.shieldEnabled) {
            String stamina = config.staminaFormat
                    .replace("{0}", String.valueOf(hero.getStamina()))
                    .replace("{1}", String.valueOf(hero.getMaxStamina()));
            // Current shield is rounded up; maximum shield is printed as it is.
            String shield = config.shieldFormat
                    .replace("{0}", String.valueOf((int) Math.ceil(hero.getShield())))
                    .replace("{1}", String.valueOf(hero.getMaxShield()));

            // The merge here depends on the hero's maximum stamina.
            if (config.mergeStaminaAndShieldWhenLow
                    && (hero.getMaxStamina() < config.mergeStaminaAndShieldWhenLowThreshold)) {
                rows.add(stamina + " " + shield);
            } else {
                rows.add(stamina);
                rows.add(shield);
            }
        } else {
            if (config.staminaEnabled) {
                rows.add(config.staminaFormat
                        .replace("{0}", String.valueOf(hero.getStamina()))
                        .replace("{1}", String.valueOf(hero.getMaxStamina())));
            }
            if (config.shieldEnabled) {
                rows.add(config.shieldFormat
                        .replace("{0}", String.valueOf((int) Math.ceil(hero.getShield())))
                        .replace("{1}", String.valueOf(hero.getMaxShield())));
            }
        }
    }

    @Override
    public String getName() {
        return "Hero Info";
    }
}
