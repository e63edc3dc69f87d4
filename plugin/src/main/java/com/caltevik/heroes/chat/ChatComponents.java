/*
 * Builds reusable chat text for the plugin: colored prefix strings, clickable confirm/cancel and
 * hint messages that each carry a plain-text fallback, and text progress bars for experience,
 * health, shield, mana, stamina and skill progress. Clickable messages are built once when their
 * enum loads and go out through NMSHacks.sendMessage with both forms. The one piece of shared
 * mutable state is a static cache of component arrays keyed by Command, set up in the static
 * initializer. If that setup fails the field stays null and getCachedCommand rebuilds the
 * components on every call.
 */
package com.caltevik.heroes.chat;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.command.Command;
import com.caltevik.heroes.util.Util;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

import to.hc.common.bukkit.chat.ChatUtil;
import to.hc.common.bukkit.util.NMSHacks;

public class ChatComponents {

    /**
     * Button labels have no trailing space, while the GENERIC_ prefixes and CHANNEL_PARTY end with
     * one so message text can follow them directly.
     */
    public static final String BUTTON_SELECT = ChatColor.WHITE + "[" + ChatColor.BLUE + "Select" + ChatColor.WHITE + "]";
    public static final String BUTTON_QUESTION = ChatColor.WHITE + "[" + ChatColor.BLUE + "?" + ChatColor.WHITE + "]";
    public static final String GENERIC_SKILL = ChatColor.GRAY + "[" + ChatColor.DARK_GREEN + "Skill" + ChatColor.GRAY + "] ";
    public static final String GENERIC_LEVEL_UP = ChatColor.GRAY + "[" + ChatColor.LIGHT_PURPLE + "Level-Up" + ChatColor.GRAY + "] ";
    public static final String CHANNEL_PARTY = ChatColor.GREEN + "[Party] ";

    /**
     * Stays null when the static initializer fails, and every method here checks for that. Entries
     * expire five minutes after being written, and lookups depend on Command's equals and
     * hashCode.
     */
    private static Cache<Command, BaseComponent[]> commandComponentCache = null;

    static {
        // test for guava cache availability before using it
        try {
            // The reflective lookup throws if CacheBuilder has no public no-argument build method,
            // so the catch below is reached before any cache is built and the field is left null.
            CacheBuilder.class.getMethod("build");
            commandComponentCache = CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).build();
        } catch (Exception e) {
            Heroes.log(Level.WARNING, "Command caching disabled");
        }
    }

    /**
     * With the cache present, Guava's get returns the stored array or runs the loader once for
     * this key and stores its result. Without the cache, the loader runs on every call. Any
     * exception is printed and turned into null, including a loader failure, which Guava wraps,
     * and a loader that returns null, which Guava rejects. Callers therefore must handle a null
     * result.
     */
    public static BaseComponent[] getCachedCommand(Command key, Callable<BaseComponent[]> value) {
        try {
            return commandComponentCache != null ? commandComponentCache.get(key, value) : value.call();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Clears every entry so the next getCachedCommand call for each key runs its loader again.
     * Does nothing when caching is disabled.
     */
    public static void invalidateCommandComponentCache() {
        if (commandComponentCache != null) {
            commandComponentCache.invalidateAll();
        }
    }

    /**
     * Each constant pairs a component array, built once when the enum loads, with a colored plain
     * string carrying the same commands.
     */
    public enum ConfirmOrCancel {

        /**
         * ComponentBuilder.append carries the previous part's formatting and events into the new
         * part by default. That is why each closing bracket sets both events back to null: without
         * it, the bracket and the text after it would also run the command. The result is that
         * only the words Confirm and Cancel can be clicked.
         */
        GENERIC(new ComponentBuilder("Please ")
                .color(ChatUtil.toBungee(ChatColor.GRAY))

                .append("[")
                .color(ChatUtil.toBungee(ChatColor.WHITE))

                .append("Confirm")
                .color(ChatUtil.toBungee(ChatColor.GREEN))
                .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/hero confirm"))
                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("/hero confirm").create()))

                .append("]")
                .color(ChatUtil.toBungee(ChatColor.WHITE))
                .event((ClickEvent) null)
                .event((HoverEvent) null)

                .append(" or ")
                .color(ChatUtil.toBungee(ChatColor.GRAY))

                .append("[")
                .color(ChatUtil.toBungee(ChatColor.WHITE))

                .append("Cancel")
                .color(ChatUtil.toBungee(ChatColor.RED))
                .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/hero cancel"))
                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("/hero cancel").create()))

                .append("]")
                .color(ChatUtil.toBungee(ChatColor.WHITE))
                .event((ClickEvent) null)
                .event((HoverEvent) null)

                .append(" your action.")
                .color(ChatUtil.toBungee(ChatColor.GRAY))
                .create(),
                ChatColor.GRAY + "Please " + ChatColor.GREEN + "/hero confirm" + ChatColor.GRAY + " or " + ChatColor.RED + "/hero cancel"+ ChatColor.GRAY + " your action."),

        /**
         * Same layout as GENERIC. Only the commands behind Confirm and Cancel differ, and the
         * fallback names the same commands.
         */
        ATTRIBUTE_ADD(new ComponentBuilder("Please ")
                .color(ChatUtil.toBungee(ChatColor.GRAY))

                .append("[")
                .color(ChatUtil.toBungee(ChatColor.WHITE))

                .append("Confirm")
                .color(ChatUtil.toBungee(ChatColor.GREEN))
                .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/attribute add confirm"))
                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("/attribute add confirm").create()))

                .append("]")
                .color(ChatUtil.toBungee(ChatColor.WHITE))
                .event((ClickEvent) null)
                .event((HoverEvent) null)

                .append(" or ")
                .color(ChatUtil.toBungee(ChatColor.GRAY))

                .append("[")
                .color(ChatUtil.toBungee(ChatColor.WHITE))

                .append("Cancel")
                .color(ChatUtil.toBungee(ChatColor.RED))
                .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/attribute add cancel"))
                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("/attribute add cancel").create()))

                .append("]")
                .color(ChatUtil.toBungee(ChatColor.WHITE))
                .event((ClickEvent) null)
                .event((HoverEvent) null)

                .append(" your action.")
                .color(ChatUtil.toBungee(ChatColor.GRAY))
                .create(),
                ChatColor.GRAY + "Please " + ChatColor.GREEN + "/attribute add confirm" + ChatColor.GRAY + " or " + ChatColor.RED + "/attribute add cancel"+ ChatColor.GRAY + " your action."),

        /**
         * Same layout as GENERIC, with the reset commands.
         */
        ATTRIBUTE_RESET(new ComponentBuilder("Please ")
                .color(ChatUtil.toBungee(ChatColor.GRAY))

                .append("[")
                .color(ChatUtil.toBungee(ChatColor.WHITE))

                .append("Confirm")
                .color(ChatUtil.toBungee(ChatColor.GREEN))
                .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/attribute reset confirm"))
                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("/attribute reset confirm").create()))

                .append("]")
                .color(ChatUtil.toBungee(ChatColor.WHITE))
                .event((ClickEvent) null)
                .event((HoverEvent) null)

                .append(" or ")
                .color(ChatUtil.toBungee(ChatColor.GRAY))

                .append("[")
                .color(ChatUtil.toBungee(ChatColor.WHITE))

                .append("Cancel")
                .color(ChatUtil.toBungee(ChatColor.RED))
                .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/attribute reset cancel"))
                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("/attribute reset cancel").create()))

                .append("]")
                .color(ChatUtil.toBungee(ChatColor.WHITE))
                .event((ClickEvent) null)
                .event((HoverEvent) null)

                .append(" your action.")
                .color(ChatUtil.toBungee(ChatColor.GRAY))
                .create(),
                ChatColor.GRAY + "Please " + ChatColor.GREEN + "/attribute reset confirm" + ChatColor.GRAY + " or " + ChatColor.RED + "/attribute reset cancel"+ ChatColor.GRAY + " your action."),;

        public final BaseComponent[] components;
        public final String fallback;

        ConfirmOrCancel(BaseComponent[] components, String fallback) {
            this.components = components;
            this.fallback = fallback;
        }

        /**
         * Passes both forms, so the fallback must state the same commands as the clickable parts.
         */
        public void send(CommandSender viewer) {
            NMSHacks.sendMessage(viewer, components, fallback);
        }
    }

    public static class Bars {

        /**
         * exp is the total experience, and current and next bound the level being shown. Example:
         * exp 150, current 100, next 200 gives (50 / 100) * 50 = 25 dark green bars and 25 dark
         * red bars, then "50%  50/100". The percent is progress * 2, so it moves in steps of 2: a
         * ratio of 0.37 gives 18 bars and 36%.
         */
        public static String experience(int exp, int current, int next) {
            int progress = (int) (((double) (exp - current) / (double) (next - current)) * 50);
            StringBuilder result = new StringBuilder(ChatColor.RED + "[" + ChatColor.DARK_GREEN);
            for (int i = 0; i < progress; i++) {
                result.append('|');
            }

            result.append(ChatColor.DARK_RED);
            for (int i = 0; i < 50 - progress; i++) {
                result.append('|');
            }

            result.append(ChatColor.RED).append("]");

            result.append(" - ").append(ChatColor.DARK_GREEN).append(progress * 2).append("%  ");
            result.append(ChatColor.DARK_GREEN).append(exp - current).append(ChatColor.RED).append("/").append(ChatColor.DARK_GREEN).append(next - current);

            return result.toString();
        }

        // Return a progress bar
        public static String health(double current, double max, boolean includePrefix) {
            // The percent is truncated, and the bar count is half of it. Example: current 37.5,
            // max 50 gives 75%, 37 green bars and 13 dark red bars. The bar stays 50 characters
            // wide for percents from 0 to 100.
            int percent = (int) ((current / max) * 100);
            int progress = percent / 2;

            StringBuilder result = new StringBuilder("" + ChatColor.GREEN + percent + "% ");
            result.append(ChatColor.RED).append("[").append(ChatColor.GREEN);

            for (int i = 0; i < progress; i++) {
                result.append('|');
            }

            result.append(ChatColor.DARK_RED);
            for (int i = 0; i < 50 - progress; i++) {
                result.append('|');
            }
            result.append(ChatColor.RED).append(']');

            if (includePrefix) {
                // Both values are rounded up before formatting, so 37.2 of 50 shows as 38/50 while
                // the bar still reflects 74%.
                return ChatColor.GREEN + "HP: " + ChatColor.WHITE + Util.decFormat.format(Math.ceil(current)) + "/" + Util.decFormat.format(Math.ceil(max)) + " - " + result.toString();
            }
            return result.toString();
        }

        public static String shield(float current, int max, boolean includePrefix) {
            // A float divided by an int gives a float, so no cast is needed. Example: 12.5 of 40
            // gives 31.25, truncated to 31%, with 15 green bars.
            int percent = (int) ((current / max) * 100.0);
            int progress = percent / 2;

            StringBuilder result = new StringBuilder("" + ChatColor.GREEN + percent + "% ");
            result.append(ChatColor.RED).append("[").append(ChatColor.GREEN);

            for (int i = 0; i < progress; i++) {
                result.append('|');
            }

            result.append(ChatColor.DARK_RED);
            for (int i = 0; i < 50 - progress; i++) {
                result.append('|');
            }
            result.append(ChatColor.RED).append(']');

            if (includePrefix) {
                return ChatColor.GREEN + "Shield: " + ChatColor.WHITE + Util.decFormat.format(Math.ceil(current)) + "/" + Util.decFormat.format(Math.ceil(max)) + " - " + result.toString();
            }
            return result.toString();
        }

        // Return a progress bar
        public static String mana(int current, int max, boolean includePrefix) {
            // Both operands are cast to double because int division would yield 0 whenever current
            // is below max. Example: 30 of 120 gives 25% and 12 blue bars.
            int percent = (int) (((double) current / (double) max) * 100);
            int progress = percent / 2;

            StringBuilder result = new StringBuilder("" + ChatColor.BLUE + percent + "% ");
            result.append(ChatColor.RED).append("[").append(ChatColor.BLUE);

            for (int i = 0; i < progress; i++) {
                result.append('|');
            }

            result.append(ChatColor.DARK_RED);
            for (int i = 0; i < 50 - progress; i++) {
                result.append('|');
            }
            result.append(ChatColor.RED).append(']');

            if (includePrefix) {
                // Mana values are ints, so they are printed as they are, without the rounding and
                // formatting used for health and shield.
                return ChatColor.BLUE + "Mana: " + ChatColor.WHITE + current + "/" + max + " - " + result.toString();
            }
            return result.toString();
        }

        // Return a progress bar
        public static String stamina(int current, int max, boolean includePrefix) {
            // Same arithmetic as mana, in yellow. Example: 45 of 60 gives 75% and 37 yellow bars.
            int percent = (int) (((double) current / (double) max) * 100);
            int progress = percent / 2;

            StringBuilder result = new StringBuilder("" + ChatColor.YELLOW + percent + "% ");
            result.append(ChatColor.RED).append("[").append(ChatColor.YELLOW);

            for (int i = 0; i < progress; i++) {
                result.append('|');
            }

            result.append(ChatColor.DARK_RED);
            for (int i = 0; i < 50 - progress; i++) {
                result.append('|');
            }
            result.append(ChatColor.RED).append(']');

            if (includePrefix) {
                return ChatColor.YELLOW + "Stamina: " + ChatColor.WHITE + current + "/" + max + " - " + result.toString();
            }
            return result.toString();
        }

        /**
         * Returns a progress bar with a marker for the current position and
         * the percentage reached
         *
         * @param current current progress
         * @param total total progress
         * @return the formatted progress bar
         */
        public static String skillProgress3(int current, int total) {
            // bars counts the green bars drawn, so after the loop it equals progress.
            int bars = 0;
            int percent = (int) (((double) current / (double) total) * 100);
            int progress = percent / 2;

            StringBuilder result = new StringBuilder();
            result.append(ChatColor.DARK_GRAY).append("[").append(ChatColor.GREEN);

            for (int i = 0; i < progress; i++) {
                result.append('|');
                bars++;
            }

            // bars (at most 50 for percents up to 100) is compared with the raw total. Example:
            // total 50, current 49 gives percent 98 and bars 49, which equals total - 1, so no
            // marker is drawn and one red bar follows.
            boolean spaceForCurrent = bars != total && bars != (total - 1);

            // The yellow marker marks the current position. Example: total 100, current 50 gives
            // 25 green bars, the marker, then 49 - 25 = 24 red bars, 50 in all.
            if (spaceForCurrent) {
                result.append(ChatColor.YELLOW).append('|');
            }

            result.append(ChatColor.RED);
            // When the marker is drawn it takes one slot, so the red run shrinks from 50 -
            // progress to 49 - progress. This keeps the width at 50 while progress is below 50.
            for (int i = 0; i < (spaceForCurrent ? 49 : 50) - progress; i++) {
                result.append('|');
            }

            result.append(ChatColor.DARK_GRAY).append("] (");
            // The percent is shown red up to 49, yellow at exactly 50 and green above 50.
            result.append(percent <= 49 ? ChatColor.RED : percent == 50 ? ChatColor.YELLOW : ChatColor.GREEN).append(percent).append("%");

            result.append(ChatColor.DARK_GRAY).append(")");

            return result.toString();
        }
    }

    /**
     * Unlike ConfirmOrCancel, its fields are private, so a constant can only be sent, not read.
     */
    public enum Pairs {

        /**
         * Only "click here" runs /attributes: the closing bracket clears both events, because
         * append would otherwise carry them onward. The fallback words the sentence differently
         * but names the same command.
         */
        ATTRIBUTE_ADJUST(new ComponentBuilder("To adjust your attribute allocation points, ")
                .color(ChatUtil.toBungee(ChatColor.GRAY))

                .append("[")
                .color(ChatUtil.toBungee(ChatColor.WHITE))

                .append("click here")
                .color(ChatUtil.toBungee(ChatColor.GOLD))
                .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/attributes"))
                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("/attributes").create()))

                .append("]")
                .color(ChatUtil.toBungee(ChatColor.WHITE))
                .event((ClickEvent) null)
                .event((HoverEvent) null)

                .append(".")
                .color(ChatUtil.toBungee(ChatColor.GRAY))
                .create(),
                ChatColor.GRAY + "You can adjust your attribute allocation points with " + ChatColor.GOLD + "/attributes.");

        private final BaseComponent[] components;
        private final String fallback;

        Pairs(BaseComponent[] components, String fallback) {
            this.components = components;
            this.fallback = fallback;
        }

        /**
         * Sends the clickable components together with the plain fallback, in the same way as
         * ConfirmOrCancel.send.
         */
        public void send(CommandSender viewer) {
            NMSHacks.sendMessage(viewer, components, fallback);
        }
    }
}
