/*
 * Builds the hero section of a managed scoreboard. render appends a title, then one row per shown
 * class, then health and mana rows, then stamina and shield rows, each filled from placeholder
 * templates in config. config is read on every isEnabled and render call, so it must be assigned
 * before either runs. Experience percentages come from UIUtil, which colors them by band.
 */
package com.caltevik.heroes.ui.scoreboard;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.feature.scoreboard.config.ScoreboardHeroInfoConfig;
import com.caltevik.heroes.ui.HeroUIComponent;
import com.caltevik.heroes.ui.UIUtil;

import java.util.List;

import org.bukkit.entity.Player;

import to.hc.common.bukkit.ui.ManagedScoreboard;

public class HeroInfoComponent extends HeroUIComponent implements ManagedScoreboard.Component {
	/**
	 * Single shared instance; its config field is not set here.
	 */
	public static HeroInfoComponent SELF = new HeroInfoComponent();

	public ScoreboardHeroInfoConfig config;

	@Override
	public boolean isEnabled() {
		return config.enabled;
	}

	@Override
	public void render(Player player, List<String> rows) {
		// A player without a hero gets no rows, not even the title.
		if (!has(player)) {
			return;
		}
		Hero hero = get(player);

		rows.add(config.title);

		if (config.classEnabled) {
			String classFormat = config.classFormatLong;
			boolean showPrimary = config.showPrimary;
			boolean showSecondary = config.showSecondary;
			boolean showRace = config.showRace;
			HeroClass primaryClass = hero.getHeroClass();
			HeroClass secondaryClass = hero.getSecondaryClass();
			HeroClass raceClass = hero.getRaceClass();
			// If any shown class name is longer than classFormatLongLength, every class row uses
			// the short format, so all class rows share one format.
			if ((showPrimary && primaryClass != null && primaryClass.getName().length() > config.classFormatLongLength)
					|| (showSecondary && secondaryClass != null && secondaryClass.getName().length() > config.classFormatLongLength)
					|| (showRace && raceClass != null && raceClass.getName().length() > config.classFormatLongLength)) {
				classFormat = config.classFormatShort;
			}

			if (showPrimary && primaryClass != null) {
				// {0} is the class name, {1} its level and {2} the colored experience percentage.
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

		if (config.healthEnabled && config.manaEnabled) {
			// Health is rounded up, so 0.3 shows as 1 and 7.2 as 8; any health above zero shows at
			// least 1.
			String health = config.healthFormat.replace("{0}", String.valueOf((int) Math.ceil(player.getHealth())))
					.replace("{1}", String.valueOf((int) Math.ceil(player.getMaxHealth())));
			String mana = config.manaFormat.replace("{0}", String.valueOf(hero.getMana()))
					.replace("{1}", String.valueOf(hero.getMaxMana()));
			// When max health is below the threshold, both values share one row joined by a space,
			// saving a scoreboard line; otherwise they take two rows.
			if (config.mergeHealthAndManaWhenLow && player.getMaxHealth() < config.mergeHealthAndManaWhenLowThreshold) {
				rows.add(health + " " + mana);
			} else {
				rows.add(health);
				rows.add(mana);
			}
		} else if (config.healthEnabled) {
			rows.add(config.healthFormat.replace("{0}", String.valueOf((int) Math.ceil(player.getHealth())))
					.replace("{1}", String.valueOf((int) Math.ceil(player.getMaxHealth()))));
		} else if (config.manaEnabled) {
			rows.add(config.manaFormat.replace("{0}", String.valueOf(hero.getMana()))
					.replace("{1}", String.valueOf(hero.getMaxMana())));
		}

		if (config.staminaEnabled && config.shieldEnabled) {
			String stamina = config.staminaFormat.replace("{0}", String.valueOf(hero.getStamina()))
					.replace("{1}", String.valueOf(hero.getMaxStamina()));
			// Current shield is rounded up like health, while max shield is printed as returned.
			String shield = config.shieldFormat.replace("{0}", String.valueOf((int) Math.ceil(hero.getShield())))
					.replace("{1}", String.valueOf(hero.getMaxShield()));
			// Whether to merge is decided by max stamina alone, not by shield.
			if (config.mergeStaminaAndShieldWhenLow && hero.getMaxStamina() < config.mergeStaminaAndShieldWhenLowThreshold) {
				rows.add(stamina + " " + shield);
			} else {
				rows.add(stamina);
				rows.add(shield);
			}
		} else if (config.staminaEnabled) {
			rows.add(config.staminaFormat.replace("{0}", String.valueOf(hero.getStamina()))
					.replace("{1}", String.valueOf(hero.getMaxStamina())));
		} else if (config.shieldEnabled) {
			rows.add(config.shieldFormat.replace("{0}", String.valueOf((int) Math.ceil(hero.getShield())))
					.replace("{1}", String.valueOf(hero.getMaxShield())));
		}
	}

	@Override
	public String getName() {
		return "Hero Info";
	}
}
