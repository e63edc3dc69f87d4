/*
 * Sets the party's no-PvP flag on the leader's command, either flipping it or setting it from an
 * on/off word, and announces the result. The method works in terms of pvp, the inverse of the
 * stored flag: it computes pvp, then stores the negation with setNoPvp. The argument is parsed
 * before the combat check, so an unknown word gets the usage even while someone is fighting.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.party.HeroParty;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Lets the leader toggle, or with an on/off word set, whether the members can hurt each other.
 */
public class PartyModeCommand extends BasicCommand {

    private final Heroes plugin;

    public PartyModeCommand(Heroes plugin) {
        super("Party Mode");
        this.plugin = plugin;
        this.setDescription("Toggles PvP between party members");
        this.setUsage("/party mode §9[on|off]");
        this.setArgumentRange(0, 1);
        this.setIdentifiers("party mode");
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

        // Without an argument the setting flips: PvP comes on while it is off.
        boolean pvp = party.isNoPvp();
        if (args.length == 1) {
            // The word is lower-cased first, so ON or Off also match.
            switch (args[0].toLowerCase()) {
                case "on":
                    pvp = true;
                    break;
                case "off":
                    pvp = false;
                    break;
                default:
                    Translate.message(player, "commands.usage", getUsage());
                    return false;
            }
        }
        // Members fighting each other could otherwise switch their damage off.
        for (Hero member : party.getMembers()) {
            if (member.isInCombat()) {
                Translate.message(player, "chat.party.combat-warning");
                return false;
            }
        }

        // Example: with noPvp true and no argument, pvp starts true, setNoPvp(false) is called and
        // "enabled" is shown. With "off", pvp is false, setNoPvp(true) is called and "disabled" is
        // shown.
        party.setNoPvp(!pvp);
        party.messageParty(Translate.format(Translate.get("chat.party.pvp"), pvp ? ChatColor.GREEN + "enabled" : ChatColor.RED + "disabled"));
        return true;
    }
}
