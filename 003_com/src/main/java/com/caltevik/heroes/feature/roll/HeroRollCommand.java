/*
 * Chat command that sets or clears a hero's roll choice, stored on the hero and read later when
 * drops are rolled. The accepted words depend on whether the hero is in a party.
 */
package com.caltevik.heroes.feature.roll;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.command.BasicCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HeroRollCommand extends BasicCommand {
    private final Heroes heroes;

    public HeroRollCommand(Heroes heroes) {
        super("Hero Roll");
        this.heroes = heroes;
        setDescription("Set your rolling option");
        setUsage("/hero roll §9<need|greed|pass|off>");
        setArgumentRange(1, 1);
        setIdentifiers("hero roll", "party roll");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        // Console senders have no hero, so they are rejected.
        if (!(sender instanceof Player)) {
            return false;
        }
        Player player = (Player) sender;
        Hero hero = heroes.getCharacterManager().getHero(player);
        // Party membership is checked when the command runs, so the same word can map differently
        // after joining or leaving.
        boolean party = hero.getParty() != null;

        try {
            hero.itemRollType = getType(args[0], party);
        } catch (IllegalArgumentException e) {
            sender.sendMessage(e.getMessage());
            return true;
        }

        if (hero.itemRollType != null) {
            sender.sendMessage(ChatColor.GRAY + "Your new roll option is " + ChatColor.GREEN + hero.itemRollType.name());
        } else {
            sender.sendMessage(ChatColor.GRAY + "Your roll option has been removed.");
        }

        return true;
    }

    /**
     * Returns null for "off", which clears the choice. Case is ignored, so "NEED" equals "need".
     */
    private ItemRollType getType(String arg, boolean party) {
        if (arg.toLowerCase().equals("off")) {
            return null;
        }
        if (!party) {
            // Outside a party there is no competition: "take", "need" and "greed" all give NEED,
            // and "discard" or "pass" give PASS. For example, "/hero roll greed" when solo stores
            // NEED.
            switch (arg.toLowerCase()) {
                case "take":
                case "need":
                case "greed":
                    return ItemRollType.NEED;
                case "discard":
                case "pass":
                    return ItemRollType.PASS;
                default:break;
            }
        } else {
            // In a party only the three exact words are accepted, so "take" or "discard" fall
            // through to the exception.
            switch (arg.toLowerCase()) {
                case "need":
                    return ItemRollType.NEED;
                case "greed":
                    return ItemRollType.GREED;
                case "pass":
                    return ItemRollType.PASS;
                default:break;
            }
        }

        throw new IllegalArgumentException("Unknown option '" + arg.toLowerCase() + "'");
    }
}
