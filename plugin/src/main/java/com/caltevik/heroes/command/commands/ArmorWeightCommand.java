/*
 * Lists the configured equipment weight of each armor piece, grouped by slot and material, and
 * shows the player's current weight against their maximum. Only players can run it. The weights
 * come from the shared equipment weight map in the plugin properties. Each slot row is built from
 * fixed lookups for leather, gold, chainmail, iron and diamond, and netherite is added when the
 * server subversion is above 15. A piece with no configured weight is still listed and shows the
 * text null.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.util.Properties;
import com.caltevik.heroes.util.Util;
import com.caltevik.heroes.util.translation.Translate;

import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ArmorWeightCommand extends BasicCommand {

    /**
     * Used to reach the character manager, which supplies the sender's hero.
     */
    private final Heroes plugin;

    public ArmorWeightCommand(Heroes plugin) {
        super("Armor");
        this.plugin = plugin;
        setDescription(Translate.get("commands.armor-weight.help"));
        setUsage("/hero armor");
        setArgumentRange(0, 0);
        setIdentifiers("hero armor");
    }

    /**
     * A material missing from the weight map gives null from get, and null prints as the literal
     * word null, so every material column still appears.
     */
    private static String decFormatWeight(Double weight) {
        if (weight == null) {
            return "null";
        }
        else {
            return Util.decFormat.format(weight);
        }
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        // Enforce player execution
        if (!(sender instanceof Player)) {
            return false;
        }

        // Keys are armor materials. An empty map means no weights are configured, so the command
        // says so and returns false without showing the hero's weight.
        Map<Material, Double> armors = Heroes.properties.equipmentWeightMap;

        if (armors.isEmpty()) {
            // Running no armor weights
            sender.sendMessage(Translate.get("commands.armor-weight.none"));
            return false;
        }

        // categories and categorizedArmors are parallel arrays: index 0 is helmets, 1 chestplates,
        // 2 leggings and 3 boots. The print loop relies on this order.
        String[] categories = { Translate.get("language.helmet"), Translate.get("language.chestplate"), Translate.get("language.leggings"), Translate.get("language.boots") };
        String[] categorizedArmors = new String[categories.length];
        // Each entry is a translated material name, then the weight in gray, with white
        // separators. For example, a map holding only LEATHER_HELMET shows a number for leather
        // and null for the other helmets.
        String helmets = Translate.get("language.leather") + ": " + ChatColor.GRAY + decFormatWeight(armors.get(Material.LEATHER_HELMET)) + ChatColor.WHITE + ", " + ChatColor.WHITE + Translate.get("language.gold") + ": " + ChatColor.GRAY + decFormatWeight(armors.get(Material.GOLDEN_HELMET)) + ChatColor.WHITE
                + ", " + ChatColor.WHITE + Translate.get("language.chainmail") + ": " + ChatColor.GRAY + decFormatWeight(armors.get(Material.CHAINMAIL_HELMET)) + ChatColor.WHITE + ", " + ChatColor.WHITE
                + Translate.get("language.iron") + ": " + ChatColor.GRAY + decFormatWeight(armors.get(Material.IRON_HELMET)) + ChatColor.WHITE + ", " + ChatColor.WHITE + Translate.get("language.diamond") + ": " + ChatColor.GRAY
                + decFormatWeight(armors.get(Material.DIAMOND_HELMET)) + ChatColor.WHITE;
        String chestplates = Translate.get("language.leather") + ": " + ChatColor.GRAY + decFormatWeight(armors.get(Material.LEATHER_CHESTPLATE)) + ChatColor.WHITE + ", " + ChatColor.WHITE + Translate.get("language.gold")
                + ": " + ChatColor.GRAY + decFormatWeight(armors.get(Material.GOLDEN_CHESTPLATE)) + ChatColor.WHITE + ", " + ChatColor.WHITE + Translate.get("language.chainmail") + ": " + ChatColor.GRAY
                + decFormatWeight(armors.get(Material.CHAINMAIL_CHESTPLATE)) + ChatColor.WHITE + ", " + ChatColor.WHITE + Translate.get("language.iron") + ": " + ChatColor.GRAY + decFormatWeight(armors.get(Material.IRON_CHESTPLATE))
                + ChatColor.WHITE + ", " + ChatColor.WHITE + Translate.get("language.diamond") + ": " + ChatColor.GRAY + decFormatWeight(armors.get(Material.DIAMOND_CHESTPLATE)) + ChatColor.WHITE;
        String leggings = Translate.get("language.leather") + ": " + ChatColor.GRAY + decFormatWeight(armors.get(Material.LEATHER_LEGGINGS)) + ChatColor.WHITE + ", " + ChatColor.WHITE + Translate.get("language.gold") + ": "
                + ChatColor.GRAY + decFormatWeight(armors.get(Material.GOLDEN_LEGGINGS)) + ChatColor.WHITE + ", " + ChatColor.WHITE + Translate.get("language.chainmail") + ": " + ChatColor.GRAY
                + decFormatWeight(armors.get(Material.CHAINMAIL_LEGGINGS)) + ChatColor.WHITE + ", " + ChatColor.WHITE + Translate.get("language.iron") + ": " + ChatColor.GRAY + decFormatWeight(armors.get(Material.IRON_LEGGINGS))
                + ChatColor.WHITE + ", " + ChatColor.WHITE + Translate.get("language.diamond") + ": " + ChatColor.GRAY + decFormatWeight(armors.get(Material.DIAMOND_LEGGINGS)) + ChatColor.WHITE;
        String boots = Translate.get("language.leather") + ": " + ChatColor.GRAY + decFormatWeight(armors.get(Material.LEATHER_BOOTS)) + ChatColor.WHITE + ", " + ChatColor.WHITE + Translate.get("language.gold") + ": "
                + ChatColor.GRAY + decFormatWeight(armors.get(Material.GOLDEN_BOOTS)) + ChatColor.WHITE + ", " + ChatColor.WHITE + Translate.get("language.chainmail") + ": " + ChatColor.GRAY
                + decFormatWeight(armors.get(Material.CHAINMAIL_BOOTS)) + ChatColor.WHITE + ", " + ChatColor.WHITE + Translate.get("language.iron") + ": " + ChatColor.GRAY + decFormatWeight(armors.get(Material.IRON_BOOTS))
                + ChatColor.WHITE + ", " + ChatColor.WHITE + Translate.get("language.diamond") + ": " + ChatColor.GRAY + decFormatWeight(armors.get(Material.DIAMOND_BOOTS)) + ChatColor.WHITE;
        // Netherite pieces are looked up by material name through getMaterial rather than by
        // constant. On subversion 15 and below, each row ends at diamond.
        if (Properties.SUBVERSION > 15) {
            helmets += ", " + Translate.get("language.netherite") + ": " + ChatColor.GRAY + decFormatWeight(armors.get(Material.getMaterial("NETHERITE_HELMET"))) + ChatColor.WHITE;
            chestplates += ", " + Translate.get("language.netherite") + ": " + ChatColor.GRAY + decFormatWeight(armors.get(Material.getMaterial("NETHERITE_CHESTPLATE"))) + ChatColor.WHITE;
            leggings += ", " + Translate.get("language.netherite") + ": " + ChatColor.GRAY + decFormatWeight(armors.get(Material.getMaterial("NETHERITE_LEGGINGS"))) + ChatColor.WHITE;
            boots += ", " + Translate.get("language.netherite") + ": " + ChatColor.GRAY + decFormatWeight(armors.get(Material.getMaterial("NETHERITE_BOOTS"))) + ChatColor.WHITE;
        }
        
        // These slots are filled in the same order as the category labels above.
        categorizedArmors[0] = helmets;
        categorizedArmors[1] = chestplates;
        categorizedArmors[2] = leggings;
        categorizedArmors[3] = boots;

        Hero hero = plugin.getCharacterManager().getHero((Player) sender);
        // The current weight is read from the hero, while the maximum is resolved by the hero.
        double currentEquipmentWeight = hero.getCurrentEquipmentWeight();
        double maxEquipmentWeight = hero.resolveMaxEquipmentWeight();

        Translate.message(sender, "commands.title", Translate.get("commands.armor-weight.title"));
        // The current and maximum weights are first formatted into the current-weight text as $1
        // and $2. That whole text then replaces $1 in the title line through the replacement
        // function.
        Translate.message(sender, "commands.title", s -> s.replace("$1", Translate.get("commands.armor-weight.current-weight").replace("$1", Util.decFormat.format(currentEquipmentWeight)).replace("$2", Util.decFormat.format(maxEquipmentWeight))));

        // One line per slot: the label in green (§a), then the weights in white (§f).
        for (int i = 0; i < categories.length; i++) {
            sender.sendMessage("  §a" + categories[i] + ": §f" + categorizedArmors[i]);
        }
        return true;
    }

}
