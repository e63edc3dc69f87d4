/*
 * Lists the race classes a player may pick as a clickable, paged chat list. execute turns the
 * optional page argument into a number, collects the tier-1 races the sender may see, and hands
 * them to an anonymous PaginatedResult. That class renders each entry as a component line, or as
 * legacy text through getLegacyText on the fallback path. After the page is sent, the after hook
 * adds a hint on how to choose a race, worded by whether the fallback was used.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.command.CommandHandler;
import com.caltevik.heroes.util.translation.Translate;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import to.hc.common.bukkit.chat.ChatSendResult;
import to.hc.common.bukkit.chat.ChatUtil;
import to.hc.common.bukkit.pagination.PaginatedResult;

import static org.bukkit.ChatColor.*;

public class RacesCommand extends BasicCommand {

    private final Heroes plugin;
    /**
     * Hint sent after the list when the viewer got the plain-text fallback, since those lines
     * carry no click actions.
     */
    private static final String CHOOSE_FALLBACK =
            GRAY + "To choose a race, type " + GREEN + "/hero race <race>" + GRAY + ".";

    public RacesCommand(Heroes plugin) {
        super("Races");
        this.plugin = plugin;
        setDescription(Translate.get("commands.race.help"));
        setUsage("/hero races " + DARK_GRAY + "[page#]");
        setArgumentRange(0, 1);
        setIdentifiers("hero races");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(RED + "Only players may use this command.");
            return false;
        }

        // Defaults to the first page. A non-numeric argument such as "two" sends the invalid-page
        // message and stops, while any integer is passed on to display.
        int page = 1;
        if (args.length != 0) {

            try {
                page = Integer.parseInt(args[0]);
            }
            catch (NumberFormatException ignored) {
                Translate.message(sender, "commands.page.invalid");
                return false;
            }

        }

        Hero hero = plugin.getCharacterManager().getHero((Player) sender);
        List<HeroClass> races = new ArrayList<>();
        for (HeroClass hc : plugin.getClassManager().getClasses()) {
            // By operator precedence this skips classes whose tier is not 1, and also non-default
            // classes the sender lacks heroes.races.<lowercased name> permission for, so default
            // tier-1 classes need no permission. For example, a tier-1 class named Elf that is not
            // default is kept only if the sender has heroes.races.elf.
            if (hc.getTier() != 1 || !hc.isDefault()
                    && !CommandHandler.hasPermission(sender, "heroes.races." + hc.getName().toLowerCase())) {
                continue;
            }

            // Of the classes that pass the filter, only races are kept.
            if (hc.isRace()) {
                races.add(hc);
            }
        }

        new PaginatedResult<HeroClass>(DARK_AQUA + "Hero Races", "/hero races {INDEX}") {
            @Override
            protected BaseComponent[] build(HeroClass entry, int index) {
                String name = entry.getName();
                ComponentBuilder builder = new ComponentBuilder("  ");
                // Compared by identity: the race the hero already has gets a select label that
                // only shows a hover note and runs no command.
                boolean heroHasRace = hero.getRaceClass() == entry;
                if (heroHasRace) {
                    // The empty append followed by null events keeps the hover and click from
                    // carrying over to the name and description appended later.
                    builder.append(Translate.get("chat.select"))
                           .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Translate.get("commands.paths.already")).create()))
                           .append("")
                           .event((ClickEvent) null)
                           .event((HoverEvent) null);
                } else if (entry.isRace()) {
                    // Other races get a select label that runs /hero race <name> when clicked, and
                    // the hover text shows that command in place of $1.
                    builder.append(Translate.get("chat.select"))
                           .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/hero race " + name))
                           .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Translate.get("commands.paths.race").replace("$1",
                                                                                                                                                "/hero race " + name)).color(ChatUtil.toBungee(BLUE)).create()))
                           .append("")
                           .event((ClickEvent) null)
                           .event((HoverEvent) null);
                }
                String description = entry.getDescription();
                // Each color call styles the segment just appended, so the name is green and the
                // dash is white.
                builder.append("  ").append(name).color(ChatUtil.toBungee(GREEN)).append(" - ").color(ChatUtil.toBungee(WHITE));
                // A null or empty description leaves the line ending at the dash.
                if (description != null && !description.isEmpty()) {
                    builder.append(description).color(ChatUtil.toBungee(GRAY));
                }
                return builder.create();
            }

            @Override
            protected String buildFallback(HeroClass entry, int index) {
                // Plain-text line used for viewers that are sent the fallback instead of
                // components.
                return getLegacyText(entry, entry.getDescription());
            }

            @Override
            protected void after(CommandSender viewer, ChatSendResult chatSendResult) {
                // Fallback viewers get the fixed hint, and others get the translated
                // commands.race.choose message.
                if (chatSendResult == ChatSendResult.FALLBACK) {
                    viewer.sendMessage(CHOOSE_FALLBACK);
                } else {
                    viewer.sendMessage(Translate.get("commands.race.choose"));
                }
            }
        }.display(sender, races, page);
        return true;
    }

    @Deprecated
    private static String getLegacyText(HeroClass clazz, String description) {
        // Race classes get a fixed prefix, and other classes get none, so their line begins with
        // the separator.
        String prefix = "";
        if (clazz.isRace()) {
            prefix = "  §9Rac";
        }
        if (description != null && !description.isEmpty()) {
            // Section-sign codes color the name and the description, so a race Elf with
            // description "Nimble" yields the prefix, then " | ", Elf, " - " and Nimble.
            return prefix + " | \u00a7a" + clazz.getName() + " - \u00a7f" + description;
        } else {
            return prefix + " | \u00a7a" + clazz.getName();
        }
    }
}
