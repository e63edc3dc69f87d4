/*
 * Shows the sender's party on one line: the party icon, then the leader's name in yellow and each
 * other member's name in gray. Names are joined by a white comma, so each name starts its own
 * colour.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.party.HeroParty;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.util.translation.Translate;

import java.util.StringJoiner;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Lists the members of the sender's party on one line, the leader first and in yellow.
 */
public class PartyWhoCommand extends BasicCommand {

    private final Heroes plugin;

    public PartyWhoCommand(Heroes plugin) {
        super("Party Who");
        this.plugin = plugin;
        this.setDescription("Lists the members of your party");
        this.setUsage("/party who");
        this.setArgumentRange(0, 0);
        this.setIdentifiers("party who");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        if (!(sender instanceof Player)) {
            return false;
        }

        Player player = (Player) sender;
        HeroParty party = plugin.getCharacterManager().getHero(player).getParty();
        if (party == null) {
            Translate.message(player, "chat.party.alone");
            return false;
        }

        StringJoiner names = new StringJoiner(ChatColor.WHITE + ", ");
        // The leader is added before the loop and skipped inside it by equals, so the leader
        // appears once and first, whatever order the members come in.
        names.add(ChatColor.YELLOW + party.getLeader().getName());
        for (Hero member : party.getMembers()) {
            if (!member.equals(party.getLeader())) {
                names.add(ChatColor.GRAY + member.getName());
            }
        }
        // The joiner's toString gives the joined names. The icon text is read through
        // Translate.get without a player.
        player.sendMessage(Translate.get("chat.party.icon") + " " + names);
        return true;
    }
}
