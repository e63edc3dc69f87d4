/*
 * Sets the roll choice a hero keeps for later drops, from the command's one argument. The
 * constructor builds a lookup from lowercase words, plus each type's localised name, to an
 * ItemRollType. execute looks up the lowercased argument: an unknown word gets a list of every
 * accepted key, otherwise the type is stored on the hero and confirmed.
 */
package com.caltevik.heroes.feature.roll;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.util.translation.Translate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HeroRollCommand extends BasicCommand {
    private final Heroes heroes;
    private final Map<String, ItemRollType> typeMap;

    public HeroRollCommand(Heroes heroes) {
        super("Hero Roll");

        this.heroes = heroes;
        this.setDescription("Set your rolling option");
        this.setUsage("/hero roll §9<need|greed|pass|off>");
        this.setArgumentRange(1, 1);
        this.setIdentifiers("hero roll", "party roll");

        typeMap = new HashMap<>();
        typeMap.put("need", ItemRollType.NEED);
        typeMap.put("greed", ItemRollType.GREED);
        typeMap.put("pass", ItemRollType.PASS);
        typeMap.put("ask", ItemRollType.ASK);
        // Off turns the automatic choice off: the hero is asked on each drop.
        typeMap.put("off", ItemRollType.ASK);

        // Localised names are added as extra keys after the fixed words, so a localised name equal
        // to one of those words replaces its mapping.
        for (ItemRollType type : ItemRollType.values()) {
            typeMap.put(type.getLocalisation(), type);
        }
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        // The cast below needs a Player, so any other sender is turned away before the hero
        // lookup.
        if (!(sender instanceof Player)) {
            return false;
        }

        Player player = (Player) sender;
        Hero hero = heroes.getCharacterManager().getHero(player);
        boolean party = hero.getParty() != null;

        ItemRollType type = typeMap.get(args[0].toLowerCase());

        if (type == null) {
            StringBuilder builder = new StringBuilder();
            // The listing follows HashMap iteration order, so its order is not fixed, and both
            // "off" and "ask" appear even though they map to the same type.
            Iterator<String> iterator = typeMap.keySet().iterator();

            while (iterator.hasNext()) {
                builder.append(iterator.next().toUpperCase());

                if (iterator.hasNext()) {
                    builder.append(" | ");
                }
            }

            Translate.message(sender, "chat.roll.unknown", args[0], builder.toString());
            return true;
        }

        // A hero outside a party cannot store GREED; it is saved as NEED instead. legacyDisplay is
        // then passed !party, so the confirmation uses the solo form.
        if (!party && type == ItemRollType.GREED) {
            type = ItemRollType.NEED;
        }

        hero.setItemRollType(type);
        Translate.message(sender, "chat.roll.option", type.legacyDisplay(!party));
        return true;
    }

}
