/*
 * Prints an attribute title, then one line per attribute: its display name, a translated spacer,
 * and its description lines joined with commas. Only players can run it. With an argument it shows
 * only the matching attribute; with no argument it shows seven attributes in a fixed order.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.util.translation.Translate;

import java.util.Iterator;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AttributeInfoCommand extends BasicCommand {

    public AttributeInfoCommand(Heroes plugin) {
        super("Attribute Information");
        setDescription(Translate.get("commands.attribute-info.help"));
        setUsage("/attribute info §9<attribute>");
        setArgumentRange(0, 1);
        setIdentifiers("attribute info", "hero attribute info");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        if (!(sender instanceof Player)) {
            return false;
        }
        Player player = (Player) sender;

        // An unmatched name reports an error and returns false before any title is sent.
        if (args.length > 0) {
            AttributeType type = AttributeType.matchAttribute(args[0]);
            
            if (type == null) {
                Translate.message(player, "attribute-menu.no-attribute");
                return false;
            }
            
            // Show the info of the requested attribute
            Translate.message(sender, "commands.title", Translate.get("attribute-menu.attribute-title"));
            this.displayAttributeInfo(player, type);
        } else {
            // With no argument the list runs strength, constitution, endurance, dexterity,
            // intellect, wisdom, then charisma.
            Translate.message(sender, "commands.title", Translate.get("attribute-menu.attribute-title"));
            this.displayAttributeInfo(player, AttributeType.STRENGTH);
            this.displayAttributeInfo(player, AttributeType.CONSTITUTION);
            this.displayAttributeInfo(player, AttributeType.ENDURANCE);
            this.displayAttributeInfo(player, AttributeType.DEXTERITY);
            this.displayAttributeInfo(player, AttributeType.INTELLECT);
            this.displayAttributeInfo(player, AttributeType.WISDOM);
            this.displayAttributeInfo(player, AttributeType.CHARISMA);
        }
        
        return true;
    }    

    /**
     * Show the information on a particular attribute
     * @param player
     * @param type
     */
    private void displayAttributeInfo(Player player, AttributeType type) {
        StringBuilder builder = new StringBuilder();
        
        // Compile the description
        Iterator<String> iterator = type.getDescription().iterator();
        // A comma is added only between entries, so [a, b, c] gives "a, b, c" with no trailing
        // comma. An empty description leaves nothing after the spacer.
        while (iterator.hasNext()) {
            builder.append(iterator.next());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }

        player.sendMessage(type.getDisplayName() + Translate.get("commands.info.spacing") + builder);
    }

}
