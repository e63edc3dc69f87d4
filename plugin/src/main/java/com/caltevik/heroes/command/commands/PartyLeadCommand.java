/*
 * Tells any member who leads the party, or lets the leader pass the lead to another member found
 * by hero name. With no argument it returns true after naming the leader, before the leader check,
 * so ordinary members may ask too. A transfer needs the sender to lead and the name to match a
 * member.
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
 * Without an argument names the party's leader; with a member's name, the leader hands the lead
 * to that member.
 */
public class PartyLeadCommand extends BasicCommand {

    private final Heroes plugin;

    public PartyLeadCommand(Heroes plugin) {
        super("Party Lead");
        this.plugin = plugin;
        this.setDescription(Translate.get("commands.party.lead-help"));
        this.setUsage("/party lead §9[player]");
        this.setArgumentRange(0, 1);
        this.setIdentifiers("party lead");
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
        // The argument range of 0 to 1 leaves args.length either 0 or 1 here.
        if (args.length == 0) {
            Translate.message(player, "chat.party.current-leader", party.getLeader().getName());
            return true;
        }
        if (!party.getLeader().equals(hero)) {
            Translate.message(player, "chat.party.not-leader");
            return false;
        }

        Hero target = null;
        for (Hero member : party.getMembers()) {
            // The match ignores case, and the last matching member wins.
            if (member.getName().equalsIgnoreCase(args[0])) {
                target = member;
            }
        }
        if (target == null) {
            Translate.message(player, "chat.party.not-in-party");
            return false;
        }

        // A leader naming themselves is not rejected: the lead is set to the hero who already
        // holds it and the change is still announced.
        party.setLeader(target);
        party.messageParty(Translate.format(Translate.get("chat.party.new-leader"), target.getName()));
        return true;
    }
}
