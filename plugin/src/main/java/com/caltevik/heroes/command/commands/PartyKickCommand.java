/*
 * Lets the party leader remove another member by hero name, and refuses while anyone in the party
 * is in combat. Checks run in order: the sender has a party, leads it, the target is a member, the
 * target is not the leader, and nobody is fighting. Each failure messages the sender and returns
 * false. After removal the party is either disbanded through the party manager or refreshed with
 * update.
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
 * Lets the leader remove a member, named as the member's hero is, online or not. The party is
 * disbanded when fewer than two members are left.
 */
public class PartyKickCommand extends BasicCommand {

    private final Heroes plugin;

    public PartyKickCommand(Heroes plugin) {
        super("Party Kick");
        this.plugin = plugin;
        this.setDescription("Kicks a player from your party");
        this.setUsage("/party kick §9<player>");
        this.setArgumentRange(1, 1);
        this.setIdentifiers("party kick");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        if (!(sender instanceof Player)) {
            return false;
        }

        Player player = (Player) sender;
        Hero hero = plugin.getCharacterManager().getHero(player);
        HeroParty party = hero.getParty();
        if (party == null) {
            Translate.message(player, "chat.party.alone");
            return false;
        }
        if (!party.getLeader().equals(hero)) {
            Translate.message(player, "chat.party.not-leader");
            return false;
        }

        Hero target = null;
        // Names compare ignoring case; if two members match that way, the last one found is kept.
        for (Hero member : party.getMembers()) {
            if (member.getName().equalsIgnoreCase(args[0])) {
                target = member;
            }
        }
        if (target == null) {
            Translate.message(player, "chat.party.not-in-party");
            return false;
        }
        // The leader leaves with /party leave instead.
        if (target.equals(hero)) {
            Translate.message(player, "chat.party.no-kick");
            return false;
        }
        // A member kicked mid-fight would stop being an ally at once.
        for (Hero member : party.getMembers()) {
            // The leader counts too, so a leader in combat cannot kick anyone either.
            if (member.isInCombat()) {
                Translate.message(player, "chat.party.combat-warning");
                return false;
            }
        }

        // Sent before removeMember, while the target is still a member.
        party.messageParty(Translate.format(Translate.get("chat.party.kicked"), target.getName()));
        party.removeMember(target);
        // For example, three members minus one leaves two and the party stays; two minus one
        // leaves one, so it is disbanded and update is skipped.
        if (party.getMembers().size() < 2) {
            party.messageParty(Translate.get("chat.party.disband"));
            plugin.getPartyManager().removeParty(party);
        } else {
            party.update();
        }
        return true;
    }
}
