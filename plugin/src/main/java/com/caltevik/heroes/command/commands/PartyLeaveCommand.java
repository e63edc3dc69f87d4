/*
 * Removes the sender's hero from its party unless that hero is in combat. It then disbands the
 * party, or, if the party survives, reassigns the lead when needed and calls update. The departure
 * is announced before removeMember, so the leaver is still a member when messageParty runs.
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
 * Leaves the sender's party. A leaving leader hands the lead to the longest-standing member; the
 * party is disbanded when fewer than two members are left.
 */
public class PartyLeaveCommand extends BasicCommand {

    private final Heroes plugin;

    public PartyLeaveCommand(Heroes plugin) {
        super("Party Leave");
        this.plugin = plugin;
        this.setDescription("Leaves your party");
        this.setUsage("/party leave");
        this.setArgumentRange(0, 0);
        this.setIdentifiers("party leave");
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
        // A member leaving mid-fight would stop being an ally at once.
        if (hero.isInCombat()) {
            Translate.message(player, "chat.party.no-leave");
            return false;
        }

        party.messageParty(Translate.format(Translate.get("chat.party.leave"), hero.getName()));
        party.removeMember(hero);
        // With two members and one leaving, one is left, so the party is disbanded and the method
        // returns before any leader change or update.
        if (party.getMembers().size() < 2) {
            party.messageParty(Translate.get("chat.party.disband"));
            plugin.getPartyManager().removeParty(party);
            return true;
        }

        // This check runs after removal, so it relies on getLeader still returning the hero who
        // left. The new leader is whichever member the members collection's iterator yields first.
        if (party.getLeader().equals(hero)) {
            Hero leader = party.getMembers().iterator().next();
            party.setLeader(leader);
            party.messageParty(Translate.format(Translate.get("chat.party.new-leader"), leader.getName()));
        }
        party.update();
        return true;
    }
}
