/*
 * Base class for the hero UI components. It gives them static lookups from a player to their Hero
 * through a shared CharacterManager. It also holds an enum that pairs each scoreboard component's
 * singleton with a display name. manager is static and must be assigned before any has or get
 * call, or those calls throw a NullPointerException.
 */
package com.caltevik.heroes.ui;

import com.caltevik.heroes.characters.CharacterManager;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.ui.scoreboard.HeroInfoComponent;
import com.caltevik.heroes.ui.scoreboard.PartyComponent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import to.hc.common.bukkit.ui.ManagedScoreboard;

public abstract class HeroUIComponent {
    /**
     * Shared by every subclass; it must be set before any component renders.
     */
    public static CharacterManager manager;

    public static boolean has(Player player) {
        return manager.containsHero(player);
    }

    public static Hero get(Player player) {
        return manager.getHero(player);
    }

    /**
     * Each constant pairs a friendly display name with the component's singleton SELF instance.
     */
    public enum Scoreboard {
        HERO_INFO("Hero Info", HeroInfoComponent.SELF),
        PARTY("Party", PartyComponent.SELF);

        private final String friendly;
        private final ManagedScoreboard.Component component;

        Scoreboard(String friendly, ManagedScoreboard.Component component) {
            this.friendly = friendly;
            this.component = component;
        }

        public ManagedScoreboard.Component component() {
            return this.component;
        }

        /**
         * Returns the friendly name, such as "Hero Info", instead of the constant name.
         */
        @Override
        public String toString() {
            return this.friendly;
        }

        /**
         * Lists the names of the scoreboard's components in gray with white commas between them,
         * for example "Hero Info, Party". It uses each component's getName, not the enum names,
         * and returns an empty string when there are no components.
         */
        public static String toString(ManagedScoreboard scoreboard) {
            StringBuilder builder = new StringBuilder();

            boolean first = true;
            for (ManagedScoreboard.Component component : scoreboard.getComponents()) {
                // Every name except the first gets a separator in front of it.
                if (!first)
                    builder.append(ChatColor.WHITE).append(", ");

                builder.append(ChatColor.GRAY).append(component.getName());
                first = false;
            }

            return builder.toString();
        }
    }
}
