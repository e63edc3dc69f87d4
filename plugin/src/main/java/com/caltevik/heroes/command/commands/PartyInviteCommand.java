package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.party.HeroParty;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.util.translation.Translate;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import to.hc.common.bukkit.callback.Callback;
import to.hc.common.bukkit.chat.ChatUtil;
import to.hc.common.bukkit.util.NMSHacks;

/**
 * Invites a player to the sender's party, creating the party with the sender as leader when the
 * sender has none. The invited player gets a button that runs /party accept for them.
 */
public class PartyInviteCommand extends BasicCommand {

    private final Heroes plugin;

    public PartyInviteCommand(Heroes plugin) {
        super("Party Invite");
        this.plugin = plugin;
        this.setDescription(Translate.get("commands.party.invite-help"));
        this.setUsage("/party invite §9<player>");
        this.setArgumentRange(1, 1);
        this.setIdentifiers("party invite");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        if (!(sender instanceof Player)) {
            Translate.message(sender, "commands.party.player-only");
            return false;
        }

        Player player = (Player) sender;
        Player target = plugin.getServer().getPlayer(args[0]);
        // A player the sender cannot see is answered like an absent one.
        if (target == null || !player.canSee(target)) {
            Translate.message(player, "chat.party.no-match", args[0]);
            return false;
        }
        // Compared after the lookup, so inviting yourself by any name that resolves to you is
        // refused.
        if (target.equals(player)) {
            Translate.message(player, "chat.party.invite-self");
            return false;
        }

        Hero hero = plugin.getCharacterManager().getHero(player);
        HeroParty party = hero.getParty();
        // Only the leader may invite once a party exists.
        if (party != null && !party.getLeader().equals(hero)) {
            Translate.message(player, "chat.party.not-leader");
            return false;
        }
        // A new party starts with only its leader until someone accepts, so party chat refuses it
        // until then.
        if (party == null) {
            party = plugin.getPartyManager().createParty(hero);
            Translate.message(player, "chat.party.create");
        }

        // Stored by name, matching the isInvited(player.getName()) check in /party accept.
        party.addInvite(target.getName());
        party.messageParty(Translate.format(Translate.get("chat.party.was-invited"), target.getName()));
        Translate.message(target, "chat.party.invite", player.getName());
        // The button names the inviter, whose party now holds the invitation.
        sendAcceptButton(target, player.getName());
        return true;
    }

    /**
     * Sends chat.party.component with the commands.click-here button put after its leading
     * {party.icon}, or before the text when the text does not start with the icon. The button is
     * used up once the invitation is accepted.
     */
    private void sendAcceptButton(Player target, String leaderName) {
        String acceptCommand = "/party accept " + leaderName;
        // The invite text is translated for the target, who is the one reading it.
        String text = Translate.format(Translate.get(target, "chat.party.component"), leaderName);
        String prefix = Translate.get("chat.party.icon") + " ";
        if (!text.startsWith(prefix)) {
            prefix = "";
        }

        ComponentBuilder builder = new ComponentBuilder(prefix)
                .append(Translate.get("commands.click-here"))
                .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(acceptCommand).create()));
        ChatUtil.clickCallback(builder, new Callback() {
            @Override
            public void accept(CommandSender sender) {
                // The name looked up must match the name PartyAcceptCommand registers. The button
                // stays live after a failed accept, because markUsed runs only when execute
                // returns true.
                if (plugin.getCommandHandler().getCommand("Party Accept").execute(sender, "party accept", new String[]{leaderName})) {
                    markUsed();
                }
            }
        });
        // The click and hover would carry on to the rest of the text, so they are cleared.
        builder.append(text.substring(prefix.length()))
                .event((ClickEvent) null)
                .event((HoverEvent) null);

        // Without components the command itself stands where the button was.
        NMSHacks.sendMessage(target, builder.create(), prefix + acceptCommand + text.substring(prefix.length()));
    }
}
