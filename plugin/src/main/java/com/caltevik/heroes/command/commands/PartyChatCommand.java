package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.party.HeroParty;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Sends the words that follow to every member of the sender's party, the leader's name marked
 * apart from the others'.
 */
public class PartyChatCommand extends BasicCommand {

    private final Heroes plugin;

    public PartyChatCommand(Heroes plugin) {
        super("Party Chat");
        this.plugin = plugin;
        this.setDescription("Sends a message to your party");
        this.setUsage("/party chat §9<message>");
        // Takes one word or more, with no upper limit.
        this.setArgumentRange(1, Integer.MAX_VALUE);
        this.setIdentifiers("party chat");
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
        // A leader whose invitations are not yet accepted has nobody to talk to.
        if (party.getMembers().size() < 2) {
            Translate.message(player, "chat.party.empty");
            return false;
        }

        // The key is chosen by whether the sender is the leader, which marks the leader's lines.
        String key = party.getLeader().equals(hero) ? "chat.party.chat-leader" : "chat.party.chat-normal";
        // The words are joined with single spaces, so runs of spaces in the typed message are
        // lost.
        party.messageParty(Translate.format(Translate.get(key), player.getName(), String.join(" ", args)));
        return true;
    }
}
