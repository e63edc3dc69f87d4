/*
 * Prints fixed help text about hero attributes to a player. With one argument the name is matched
 * to an AttributeType, and only that entry is shown under a header. With no argument the header is
 * followed by all seven entries in a fixed order. displayAttributeInfo builds each entry as a
 * green label followed by a gray description.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.command.BasicCommand;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AttributeInfoCommand extends BasicCommand {

    public AttributeInfoCommand(Heroes plugin) {
        super("Attribute Information");
        setDescription("Displays information regarding attributes");
        setUsage("/attribute info §9<attribute>");
        // Takes zero arguments or one: the optional attribute name.
        setArgumentRange(0, 1);
        setIdentifiers("attribute info", "hero attribute info");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        // Non-player senders get no text and a false result.
        if (!(sender instanceof Player)) {
            return false;
        }
        Player player = (Player) sender;

        // An unknown name sends an error and returns false before the header is printed, so no
        // empty section appears.
        if (args.length > 0) {
            AttributeType type = AttributeType.matchAttribute(args[0]);
            if (type == null) {
                player.sendMessage(ChatColor.RED + "That Attribute does not exist!");
                return false;
            }
            sender.sendMessage(ChatColor.RED + "-----[ " + ChatColor.WHITE + "Attribute Information" + ChatColor.RED + " ]-----");
            displayAttributeInfo(player, type);
        } else {
            // The full listing runs in this fixed order from Strength to Charisma; a type that is
            // not named here never shows up in it.
            sender.sendMessage(ChatColor.RED + "-----[ " + ChatColor.WHITE + "Attribute Information" + ChatColor.RED + " ]-----");
            displayAttributeInfo(player, AttributeType.STRENGTH);
            displayAttributeInfo(player, AttributeType.CONSTITUTION);
            displayAttributeInfo(player, AttributeType.ENDURANCE);
            displayAttributeInfo(player, AttributeType.DEXTERITY);
            displayAttributeInfo(player, AttributeType.INTELLECT);
            displayAttributeInfo(player, AttributeType.WISDOM);
            displayAttributeInfo(player, AttributeType.CHARISMA);
        }
        return true;
    }

    /**
     * Sends one chat line per type: the indented label in green, then the description in gray.
     */
    private void displayAttributeInfo(Player player, AttributeType type) {
        String infoString = "";

        // Each case sends its own message; infoString starts empty only so the default path can
        // leave without sending anything.
        switch(type) {
            case STRENGTH:
                infoString = ChatColor.GREEN + "  Strength: " + ChatColor.GRAY;
                infoString = infoString + "The Strength attribute increases damage with melee weapons, as well as damage with physical based abilities.";
                player.sendMessage(infoString);
                break;
            case CONSTITUTION:
                infoString = ChatColor.GREEN + "  Constitution: " + ChatColor.GRAY;
                infoString = infoString + "The Constitution attribute increases your maximum health pool, and also provides slight resistances to magic based damage.";
                player.sendMessage(infoString);
                break;
            case ENDURANCE:
                infoString = ChatColor.GREEN + "  Endurance: " + ChatColor.GRAY;
                infoString = infoString + "The Endurance attribute increases your base stamina regeneration, and also increases your maximum equipment weight. A high equipment weight value "
                           + "will be required to wear several pieces of armor at once.";
                player.sendMessage(infoString);
                break;
            case DEXTERITY:
                infoString = ChatColor.GREEN + "  Dexterity: " + ChatColor.GRAY;
                infoString = infoString + "The Dexterity attribute increases damage with projectile based weaponry, as well as your base movement speed. The effectiveness of certain abilities "
                           + "may also be increased by this attribute.";
                player.sendMessage(infoString);
                break;
            case INTELLECT:
                infoString = ChatColor.GREEN + "  Intellect: " + ChatColor.GRAY;
                infoString = infoString + "The Intellect attribute increases your maximum mana pool, and also increases the damage dealt by magic based abilities.";
                player.sendMessage(infoString);
                break;
            case WISDOM:
                infoString = ChatColor.GREEN + "  Wisdom: " + ChatColor.GRAY;
                infoString = infoString + "The Wisdom attribute increases your base mana regeneration, and also increases the effectiveness of healing based abilities.";
                player.sendMessage(infoString);
                break;
            case CHARISMA:
                infoString = ChatColor.GREEN + "  Charisma: " + ChatColor.GRAY;
                infoString = infoString + "The Charisma attribute increases the potency of songs, and increases the duration and effectiveness of certain disabling abilities.";
                player.sendMessage(infoString);
                break;
            // A type without a case ends up here and produces no output, both in the single lookup
            // (after its header) and in the full listing.
            default:
                return;
        }

    }
}
