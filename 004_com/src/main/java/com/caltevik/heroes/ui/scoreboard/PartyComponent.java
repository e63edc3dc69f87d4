/*
 * Renders the viewer's party on a managed scoreboard as a title row plus one row per member. Each
 * member row gets a health color chosen by percentage, and output stops after a fixed count.
 * config must be assigned before isEnabled or render is called.
 */
package com.caltevik.heroes.ui.scoreboard;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.feature.scoreboard.config.ScoreboardPartyConfig;
import com.caltevik.heroes.ui.HeroUIComponent;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import to.hc.common.bukkit.ui.ManagedScoreboard;

public class PartyComponent extends HeroUIComponent implements ManagedScoreboard.Component {
	public static PartyComponent SELF = new PartyComponent();

	public ScoreboardPartyConfig config;

	@Override
	public void render(Player player, List<String> rows) {
		if (!has(player)) {
			return;
		}
		Hero hero = get(player);
		// With no party nothing is added; a party with no members still adds the title.
		if (hero.getParty() != null) {
			rows.add(config.title);
			int remainder = 6;
			for (Hero member : hero.getParty().getMembers()) {
				// remainder is compared before it is decremented, so the check passes at 6 down to
				// 0 and returns on the eighth member, giving at most seven member rows.
				if (remainder-- < 0) {
					return;
				}

				// The percentage is truncated, e.g. 13 of 20 health is 65, giving YELLOW; unlike
				// UIUtil's bands, YELLOW here sits above GOLD.
				int percentage = (int) ((member.getPlayer().getHealth() / member.getPlayer().getMaxHealth()) * 100);
				ChatColor color;
				if (percentage >= 70) {
					color = ChatColor.DARK_GREEN;
				} else if (percentage >= 50) {
					color = ChatColor.YELLOW;
				} else if (percentage >= 30) {
					color = ChatColor.GOLD;
				} else {
					color = ChatColor.RED;
				}
				// {2} is the color code and {3} the truncated health, such as "13 / 20".
				rows.add(config.memberFormat.replace("{0}", member.getName())
						.replace("{1}", member.getPlayer().getDisplayName())
						.replace("{2}", String.valueOf(color))
						.replace("{3}", String.valueOf(((int) member.getPlayer().getHealth() + " / " + (int) member.getPlayer().getMaxHealth()))));
			}
		}
	}

	@Override
	public String getName() {
		return "Party";
	}

	@Override
	public boolean isEnabled() {
		return config.enabled;
	}
}
