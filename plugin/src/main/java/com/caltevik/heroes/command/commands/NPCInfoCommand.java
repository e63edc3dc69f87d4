/*
 * Prints, to the player who made the selection, the selected Citizens NPC's name and numeric ID,
 * its primary class and its level in that class.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.command.BasicCommand;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NPCInfoCommand extends BasicCommand {

    Heroes plugin;

    public NPCInfoCommand(Heroes plugin) {
        super("N    PCInfo");
        this.setIdentifiers("hero npc info");
        this.setDescription("Gets information on currently selected (/npc select) NPC");
        this.setArgumentRange(0, 0);
        this.setUsage("/hero npc info");
        this.setPermission("heroes.npc.info");
        this.plugin = plugin;
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        if (!(sender instanceof Player)) {
            return false;
        }
        Player player = (Player) sender;

        // Uses the same per-sender selection as /npc select; no selection, or a non-player NPC,
        // ends with a message and true.
        NPC selected = ((Citizens) CitizensAPI.getPlugin()).getNPCSelector().getSelected(sender);

        if (selected == null) {
            player.sendMessage("You have no NPCs selected!");
            return true;
        }

        if (!(selected.getEntity() instanceof Player)) {
            player.sendMessage("Setting classes on non-player NPCs is not supported at this time!");
            return true;
        }

        Hero hero = plugin.getCharacterManager().getHero((Player) selected.getEntity());

        // The header fills $1 with the NPC name and $2 with its ID, and the § codes colour the
        // dashes red and the text white.
        sender.sendMessage("§c-----[§f $1 (ID: $2) §c ]-----".replace("$1", selected.getName()).replace("$2", String.valueOf(selected.getId())));
        // The level shown is the hero's level in its primary class only.
        sender.sendMessage("Primary Class: $1 | $2".replace("$1", hero.getHeroClass().getName()).replace("$2", String.valueOf(hero.getHeroLevel(hero.getHeroClass()))));

        return true;
    }

}
