/*
 * Renders the Party scoreboard section. When the player's hero is in a party, it adds a title row
 * and then one row per party member. Each member row fills memberFormat's placeholders with the
 * member's names and current over maximum health. That health is colored by its percentage of the
 * maximum. config must be assigned before render or isEnabled is called.
 */
package com.caltevik.heroes.ui.scoreboard;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.feature.scoreboard.config.ScoreboardPartyConfig;
import com.caltevik.heroes.ui.HeroUIComponent;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;

import to.hc.common.bukkit.ui.ManagedScoreboard;

public class PartyComponent extends HeroUIComponent implements ManagedScoreboard.Component {
    public static PartyComponent SELF = new PartyComponent();

    public ScoreboardPartyConfig config;

    @Override
    public void render(Player player, List<String> rows) {
        if (!has(player)) return;
        Hero hero = get(player);

        // A hero with no party adds nothing, not even the title.
        if (hero.getParty() != null ) {
            rows.add(config.title);

            int remainder = 6;
            for (Hero member : hero.getParty().getMembers()) {
                // The counter is checked before it is decremented, so it runs from 6 down to 0
                // over seven members and stops at the eighth; at most seven member rows are added.
                if (remainder-- < 0) break;

                // The percentage is truncated to an integer, so 13.5 out of 20 health gives 67,
                // which is colored yellow.
                int percentage = (int) ((member.getPlayer().getHealth() / member.getPlayer().getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()) * 100);

                ChatColor color;
                if (percentage >= 70) color = ChatColor.DARK_GREEN;
                else if (percentage >= 50) color = ChatColor.YELLOW;
                else if (percentage >= 30) color = ChatColor.GOLD;
                else                       color = ChatColor.RED;

                // {0} is the hero name, {1} the display name, {2} the color code, and {3} "current
                // / max" health with both values truncated to integers.
                rows.add(config.memberFormat
                        .replace("{0}", member.getName())
                        .replace("{1}", member.getPlayer().getDisplayName())
                        .replace("{2}", String.valueOf(color))
                        .replace("{3}", String.valueOf(((int) member.getPlayer().getHealth()) + " / " + (int) member.getPlayer().getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue())));
            }
        }
    }

    @Override
    public String getName() {
        return "Party";
    }

    @Override
    public boolean isEnabled() {
        return this.config.enabled;
    }
}
