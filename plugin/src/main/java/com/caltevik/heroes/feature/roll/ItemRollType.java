package com.caltevik.heroes.feature.roll;

import com.caltevik.heroes.util.translation.Translate;

import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;

/**
 * A hero's choice for a dropped item. ASK means the hero is asked with buttons on each drop; the
 * others are applied on the hero's behalf. Names come from the translations; for a lone hero NEED
 * and PASS read as "Take" and "Discard".
 */
public enum ItemRollType {
    NEED("chat.roll.need", "chat.roll.take"),
    /**
     * GREED and ASK use the same key in both modes. A lone hero is never offered a GREED button.
     */
    GREED("chat.roll.greed", "chat.roll.greed"),
    PASS("chat.roll.pass", "chat.roll.discard"),
    ASK("chat.roll.ask", "chat.roll.ask");

    private final String key;
    private final String singlePlayerKey;

    ItemRollType(String key, String singlePlayerKey) {
        this.key = key;
        this.singlePlayerKey = singlePlayerKey;
    }

    /**
     * The coloured name, as used in chat text.
     */
    public String legacyDisplay(boolean singlePlayer) {
        return Translate.get(singlePlayer ? singlePlayerKey : key);
    }

    /**
     * Appends the coloured name to the builder as its own part, so that events set next apply to
     * the name alone.
     */
    public void display(ComponentBuilder builder, boolean singlePlayer) {
        builder.append(TextComponent.fromLegacyText(legacyDisplay(singlePlayer)));
    }

    /**
     * The translated name in lower case without colours, which players may type as the option.
     */
    public String getLocalisation() {
        // This always uses the multi-hero key, even for a lone hero, whatever name the buttons
        // showed.
        return ChatColor.stripColor(Translate.get(key)).toLowerCase();
    }
}
