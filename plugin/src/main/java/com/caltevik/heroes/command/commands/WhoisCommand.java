/*
 * Shows an online player's race, primary class with level, and secondary class with level in two
 * chat lines. Players the sender cannot see get the same reply as offline players.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.util.Properties;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WhoisCommand extends BasicCommand {

    private final Heroes plugin;

    public WhoisCommand(Heroes plugin) {
        super("Whois");
        this.plugin = plugin;
        setDescription("Checks for anyone with the given name");
        setUsage("/hero whois §9<player>");
        setArgumentRange(1, 1);
        setIdentifiers("hero whois");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
    	// Bukkit's name lookup returns null for players who are not online.
    	Player searchedPlayer = plugin.getServer().getPlayer(args[0]);
        if (searchedPlayer != null) {
            if (sender instanceof Player) {
                // Hidden players get the offline reply, so their presence is not revealed.
                if (!((Player) sender).canSee(searchedPlayer)) {
                    sender.sendMessage(ChatColor.RED + "That player is not online!");
                    return false;
                }
            }
            Hero hero = plugin.getCharacterManager().getHero(searchedPlayer);
            // The primary level comes from experience, while the secondary level uses
            // getHeroLevel.
            int level = Properties.getLevel(hero.getExperience(hero.getHeroClass()));
            HeroClass sClass = hero.getSecondaryClass();
            String secondClassName = sClass != null ? sClass.getName() + "" : "";
            String secondLevelInfo = sClass != null ? hero.getHeroLevel(sClass) + "" : "";
            HeroClass rClass = hero.getRaceClass();
            String raceClassName = rClass != null ? rClass.getName() + "" : "";
            String raceLevelInfo = rClass != null ? hero.getHeroLevel(rClass) + "" : "";
            String classesString = "";
            // With a race "Elf", level 12 "Warrior" and level 5 "Mage", this builds "§6Elf,
            // §aLevel 12 Warrior, §bLevel 5 Mage". The race is shown without a level.
            if (rClass != null) {
            	classesString = classesString + "§6" + raceClassName + ", ";
            }
            classesString = classesString + "§aLevel " + level + " " + hero.getHeroClass().getName();
            if (sClass != null) {
            	classesString = classesString + ", §bLevel " + secondLevelInfo + " " + secondClassName;
            }
            sender.sendMessage("§c-----[ §f" + searchedPlayer.getName() + "§c ]-----");
            sender.sendMessage(classesString);  
            return true;
        }
        sender.sendMessage(ChatColor.RED + "That player is not online!");
        return false;
    }

}
