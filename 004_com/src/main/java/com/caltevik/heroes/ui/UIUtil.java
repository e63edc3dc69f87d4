/*
 * Turns raw values into short colored text for the heroes UI. It maps cooldown keys to display
 * names, shows experience percentages with two decimals colored by band, and turns an absolute end
 * time into a one-unit countdown. colorForTime then maps that countdown's unit suffix back to a
 * color.
 */
package com.caltevik.heroes.ui;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;

import org.bukkit.ChatColor;

public class UIUtil {
	private static final int SECOND = 1000;
	private static final int MINUTE = SECOND * 60;
	private static final int HOUR = MINUTE * 60;
	private static final int DAY = HOUR * 24;

	public static String getCooldownName(String name) {
		return switch (name.toLowerCase()) {
			case "arrowstorm" -> "Arrow Storm";
			case "class-change" -> "Class Change";
			case "reborn" -> "Reborn";
			// Other keys are only capitalized at the first character; an empty name makes
			// substring throw.
			default -> name.substring(0, 1).toUpperCase() + name.substring(1);
		};
	}

	public static String formatExperiencePercentage(Hero hero, HeroClass clazz) {
		return formatExperiencePercentage((float) hero.getExpPercent(clazz));
	}

	public static String formatExperiencePercentage(float percentage) {
		String formatted = String.format("%.2f", percentage);
		// Bands are checked from the top down, e.g. 55.5 fails 70 but passes 50, giving GOLD
		// "55.50".
		if (percentage >= 70)
			return ChatColor.GREEN + formatted;
		if (percentage >= 50)
			return ChatColor.GOLD + formatted;
		if (percentage >= 30)
			return ChatColor.YELLOW + formatted;
		return ChatColor.RED + formatted;
	}

	public static String formatTime(long ms) {
		// ms arrives as an absolute end time, so it becomes time left. For example, 90,000 ms left
		// is over a minute and gives "1m". Each test is strict, so exactly one day left gives
		// "24h", and one second or less, including past times, gives an empty string.
		ms -= System.currentTimeMillis();
		if (ms > DAY) {
			return (ms / DAY) + "d";
		} else if (ms > HOUR) {
			return (ms / HOUR) + "h";
		} else if (ms > MINUTE) {
			return (ms / MINUTE) + "m";
		} else if (ms > SECOND) {
			return (ms / SECOND) + "s";
		}
		return "";
	}

	/**
	 * An empty string or an "s" suffix falls through to GREEN.
	 */
	public static ChatColor colorForTime(String time) {
		if (time.endsWith("d"))
			return ChatColor.RED;
		if (time.endsWith("h"))
			return ChatColor.GOLD;
		if (time.endsWith("m"))
			return ChatColor.YELLOW;
		return ChatColor.GREEN;
	}
}
