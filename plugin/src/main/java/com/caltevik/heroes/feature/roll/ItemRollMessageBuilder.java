package com.caltevik.heroes.feature.roll;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.util.Util;
import com.caltevik.heroes.util.translation.Translate;

import java.util.UUID;
import java.util.logging.Level;

import javax.annotation.Nonnull;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import to.hc.common.bukkit.callback.Callback;
import to.hc.common.bukkit.chat.ChatUtil;
import to.hc.common.bukkit.util.NMSHacks;

/**
 * Builds each viewer's drop message. ASK viewers get clickable buttons, and any other stored roll
 * type is applied for them automatically.
 */
public class ItemRollMessageBuilder {


    protected static BaseComponent[] getDropMessage(@Nonnull ItemStack stack, ItemRollContext context, ItemRollEntry entry, Hero viewer, String victimName) {
        if (viewer.getItemRollType() == ItemRollType.ASK) {
            ComponentBuilder builder = new ComponentBuilder("[") // Declare the start of the standard message
                    .color(ChatUtil.toBungee(ChatColor.WHITE)) // Force the color to white (as the last message may have left a color)
                    .append(Util.getFriendlyName(stack)).color(ChatUtil.toBungee(NMSHacks.getItemStackRarityColor(stack))) // Append the item name
                    .event(NMSHacks.getHoverEventWithItemStack(stack)) // Append the item (hover event)
                    .append("]").color(ChatUtil.toBungee(ChatColor.WHITE)); // Append the closure of the item

            // Victim names may carry '&' colour codes, which are translated before display.
            if (ItemRollManager.get().includeVictimName) {
                builder.append(Translate.get("chat.roll.dropped-from").replace("$1", ChatColor.translateAlternateColorCodes('&', victimName))); // Append the victim name if enabled
            } else {
                builder.append(Translate.get("chat.roll.dropped")); // Otherwise display the standard one :)
            }

            builder.append(" ") // <- Space!
                    .append("[") // <- Open the declarative tags
                    .color(ChatUtil.toBungee(ChatColor.WHITE)); // - Set the color once again to white

            // Determine the on screen buttons (based on the policy of how many could actually interact with this message)
            if (context.singlePlayer) {
                // A lone hero gets only NEED and PASS, since GREED has nobody to compete with.
                return rollForSingleplayer(builder, context, entry);
            } else {
                return rollForMultiplayer(builder, context, entry);
            }
        } else {
            return autoRoll(stack, context, entry, viewer, victimName);
        }
    }

    private static BaseComponent[] rollForSingleplayer(ComponentBuilder builder, ItemRollContext context, ItemRollEntry entry) {
        ItemRollType.NEED.display(builder, true); // Append the need type with atomic markers
        builder // Declare the hovering information of the need box
                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("I'll take this item!").create()));

        // Registering each callback id with the context lets the expiry timer disable every
        // button. markUsed in accept makes each button one-shot.
        ChatUtil.clickCallback(builder, new Callback() {
            @Override
            public void accept(CommandSender sender) {
                // The cast assumes the sender is a player, since the buttons are only sent to
                // players.
                entry.select((Player) sender, ItemRollType.NEED);
                Translate.message(sender, "chat.roll.selected", ItemRollType.NEED.legacyDisplay(true));
                markUsed();
            }

            @Override
            protected void setUniqueId(@Nonnull UUID uniqueId) {
                super.setUniqueId(uniqueId);
                context.callbackIds.add(uniqueId);
            }
        });

        // ComponentBuilder.append carries formatting, including events, onto the next part, so
        // click and hover are reset after each button's closing bracket.
        builder
                .append("]").color(ChatUtil.toBungee(ChatColor.WHITE)).event((ClickEvent) null).event((HoverEvent) null)
                .append(" ") // <- Space!
                .append("[").color(ChatUtil.toBungee(ChatColor.WHITE));

        ItemRollType.PASS.display(builder, true); // Append the pass type with atomic markers
        builder // Declare the hovering information for the pass box
                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("I have no use for this item.").create()));

        ChatUtil.clickCallback(builder, new Callback() {
            @Override
            public void accept(CommandSender sender) {
                entry.select((Player) sender, ItemRollType.PASS);
                Translate.message(sender, "chat.roll.selected", ItemRollType.PASS.legacyDisplay(true));
                markUsed();
            }

            @Override
            protected void setUniqueId(@Nonnull UUID uniqueId) {
                super.setUniqueId(uniqueId);
                context.callbackIds.add(uniqueId);
            }
        });

        builder
                .append("]").color(ChatUtil.toBungee(ChatColor.WHITE))
                .event((ClickEvent) null).event((HoverEvent) null) ;

        return builder.create();
    }

    /**
     * Multi-hero prompt with NEED, GREED and PASS buttons, each one-shot and registered with the
     * context for expiry.
     */
    private static BaseComponent[] rollForMultiplayer(ComponentBuilder builder, ItemRollContext context, ItemRollEntry entry) {
        ItemRollType.NEED.display(builder, false); // Append the need type with atomic markers
        builder // Declare the hovering information of the need box
                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Translate.get("chat.roll.need-info")).create()));

        ChatUtil.clickCallback(builder, new Callback() { // Make this button do fancy things
            @Override
            public void accept(CommandSender sender) {
                entry.select((Player) sender, ItemRollType.NEED);
                Translate.message(sender, "chat.roll.selected", ItemRollType.NEED.legacyDisplay(false));
                markUsed();
            }

            @Override
            protected void setUniqueId(@Nonnull UUID uniqueId) {
                super.setUniqueId(uniqueId);
                context.callbackIds.add(uniqueId);
            }
        });

        builder
                .append("]").color(ChatUtil.toBungee(ChatColor.WHITE)).event((ClickEvent) null).event((HoverEvent) null)
                .append(" ") // <- Space!
                .append("[").color(ChatUtil.toBungee(ChatColor.WHITE));

        ItemRollType.GREED.display(builder, false); // Append the greed type with atomic markers
        builder // Declare the hovering information of the greed box
                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Translate.get("chat.roll.greed-info")).create()));

        ChatUtil.clickCallback(builder, new Callback() { // Make this button do fancy things
            @Override
            public void accept(CommandSender sender) {
                entry.select((Player) sender, ItemRollType.GREED);
                Translate.message(sender, "chat.roll.selected", ItemRollType.GREED.legacyDisplay(false));
                markUsed();
            }

            @Override
            protected void setUniqueId(@Nonnull UUID uniqueId) {
                super.setUniqueId(uniqueId);
                context.callbackIds.add(uniqueId);
            }
        });

        builder
                .append("]").color(ChatUtil.toBungee(ChatColor.WHITE)).event((ClickEvent) null).event((HoverEvent) null)
                .append(" ") // <- Space!
                .append("[").color(ChatUtil.toBungee(ChatColor.WHITE));

        ItemRollType.PASS.display(builder, false); // Append the pass type with atomic markers
        builder // Declare the hovering information for the pass box
                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(Translate.get("chat.roll.pass-info")).create()));

        ChatUtil.clickCallback(builder, new Callback() { // Make this button do fancy things
            @Override
            public void accept(CommandSender sender) {
                entry.select((Player) sender, ItemRollType.PASS);
                Translate.message(sender, "chat.roll.selected", ItemRollType.PASS.legacyDisplay(false));
                markUsed();
            }

            @Override
            protected void setUniqueId(@Nonnull UUID uniqueId) {
                super.setUniqueId(uniqueId);
                context.callbackIds.add(uniqueId);
            }
        });

        builder
                .append("]").color(ChatUtil.toBungee(ChatColor.WHITE))
                .event((ClickEvent) null).event((HoverEvent) null);

        return builder.create();
    }

    /**
     * Selects on the viewer's behalf while the messages are being sent, so a hero with a preset
     * type counts toward selected without clicking. When the last hero is preset, the entry
     * resolves during this send.
     */
    private static BaseComponent[] autoRoll(@Nonnull ItemStack stack, ItemRollContext context, ItemRollEntry entry, Hero viewer, String victimName) {
        // SKIP the middle man and just do as they request!
        entry.select(viewer.getPlayer(), viewer.getItemRollType());

        String message = Translate.get("chat.roll.selected-for");
        // The template needs both $1 (roll type) and $2 (item name), in either order. For "You
        // chose $1 for $2", i=10 and j=17, giving "You chose ", the type, " for ", the item and an
        // empty tail.
        int i = message.indexOf("$1");
        int j = message.indexOf("$2");

        ComponentBuilder builder = new ComponentBuilder("");
        // If either placeholder is missing, an empty message is returned. A warning is logged
        // unless the template itself is empty.
        if (i == -1 || j == -1) {
            if (!message.isEmpty()) {
                Heroes.log(Level.WARNING, "Translation message 'chat.roll.selected-for' requires both a $1 AND $2 value. Please insert these for this message to work!");
            }
            return builder.create();
        } else {
            builder.append(message.substring(0, Math.min(i, j)));

            // Placeholders are two characters long ("$1" / "$2")
            if (i < j) {
                viewer.getItemRollType().display(builder, context.singlePlayer);
                builder.append(message.substring(i + 2, j));

                builder.append(stack.getItemMeta().getDisplayName())
                        .color(ChatUtil.toBungee(NMSHacks.getItemStackRarityColor(stack)))
                        .event(NMSHacks.getHoverEventWithItemStack(stack));
            } else {
                // $2 comes before $1 here, so the item is shown before the roll type.
                builder.append(stack.getItemMeta().getDisplayName())
                        .color(ChatUtil.toBungee(NMSHacks.getItemStackRarityColor(stack)))
                        .event(NMSHacks.getHoverEventWithItemStack(stack));
                builder.append(message.substring(j + 2, i));

                viewer.getItemRollType().display(builder, context.singlePlayer);
            }

            builder.append(message.substring(Math.max(i, j) + 2));
        }

        return builder.create();
    }
}
