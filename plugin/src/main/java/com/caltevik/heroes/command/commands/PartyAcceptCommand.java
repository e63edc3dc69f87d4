/*
 * Joins the sender's hero to a party that has invited the sender's name, found through any online
 * member the sender names. Each refusal sends its own translated message and returns false. A true
 * result lets the invite button from PartyInviteCommand mark itself used, so true must mean the
 * sender actually joined.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.party.HeroParty;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Joins the party of the named player, who must be in a party that invited the sender. Returns
 * true only when the sender joined.
 */
public class PartyAcceptCommand extends BasicCommand {

    private final Heroes plugin;

    public PartyAcceptCommand(Heroes plugin) {
        super("Party Accept");
        this.plugin = plugin;
        this.setDescription(Translate.get("commands.party.accept"));
        this.setUsage("/party accept §9<player>");
        this.setArgumentRange(1, 1);
        this.setIdentifiers("party accept");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        // A console sender gets no message here, only false.
        if (!(sender instanceof Player)) {
            return false;
        }

        Player player = (Player) sender;
        Hero hero = plugin.getCharacterManager().getHero(player);
        if (hero.getParty() != null) {
            Translate.message(player, "chat.party.in-party");
            return false;
        }

        // Bukkit's getPlayer(String) may match a name prefix. A player the sender cannot see is
        // answered as if absent.
        Player inviter = plugin.getServer().getPlayer(args[0]);
        if (inviter == null || !player.canSee(inviter)) {
            Translate.message(player, "chat.party.no-match", args[0]);
            return false;
        }

        // The invitation belongs to the party, so any of its members can be named.
        HeroParty party = plugin.getCharacterManager().getHero(inviter).getParty();
        if (party == null || !party.isInvited(player.getName())) {
            Translate.message(player, "chat.party.no-invite", inviter.getName());
            return false;
        }

        // Announced before addMember, so the message goes out while the joining hero is not yet a
        // member; the joiner gets chat.party.join instead.
        party.messageParty(Translate.format(Translate.get("chat.party.join-other"), player.getName()));
        party.addMember(hero);
        Translate.message(player, "chat.party.join", party.getLeader().getName());
        party.update();
        return true;
    }
}
