/*
 * Implements the stats chat command. A player sender is resolved to its Hero through the plugin's
 * character manager, and displayStatsInfo then sends that hero's figures as a series of translated
 * lines. Each line takes a translation template and substitutes its placeholders with values read
 * from the hero. Optional sections depend on global property flags. Senders that are not players
 * get false from execute and see nothing.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.chat.ChatComponents;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.util.Properties;
import com.caltevik.heroes.util.Util;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StatsInfoCommand extends BasicCommand {

    private final Heroes plugin;
    private static final String attributeInfoSeparator = ChatColor.GREEN + ", ";

    /**
     * An argument range of 0 to 0 means the command accepts no arguments, and both "hero stats"
     * and "stats" reach it.
     */
    public StatsInfoCommand(Heroes plugin) {
        super("Statistic Information");
        this.plugin = plugin;
        setDescription("Displays hero statistic information");
        setUsage("/stats");
        setArgumentRange(0, 0);
        setIdentifiers("hero stats", "stats");
    }

    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        // Console and other non-player senders have no hero, so false is returned before any
        // lookup.
        if (!(sender instanceof Player)) {
            return false;
        }

        Player player = (Player) sender;
        Hero hero = plugin.getCharacterManager().getHero(player);

        displayStatsInfo(hero, player);
        return true;
    }

    /**
     * Shows the hero's statistics to the sender, who may be the hero's own player or another.
     */
    public static void displayStatsInfo(Hero hero, CommandSender sender) {
        hero.getAttributes();
        String header = ChatColor.RED + "-----[ " + ChatColor.WHITE + "Your Statistic Information" + ChatColor.RED + " ]-----";
        HeroClass prim = hero.getHeroClass();
        HeroClass sec = hero.getSecondaryClass();
        HeroClass race = hero.getRaceClass();
        // The two $lvl$ tokens are filled by replaceFirst in order, so the template's first one
        // gets the primary level and the second the secondary level. For example, "Lv $lvl$
        // $primary$, Lv $lvl$ $secondary$" with levels 12 and 4 reads "Lv 12 ..., Lv 4 ...".
        Translate.message(sender, "commands.player-summary",
                s -> s.replace("$race$", race.getDisplayName()).replaceFirst("\\$lvl\\$", String.valueOf(hero.getHeroLevel(prim))).replace("$primary$", prim.getDisplayName()).replaceFirst("\\$lvl\\$",
                        String.valueOf(hero.getHeroLevel(sec))).replace("$secondary$", sec.getDisplayName())
        );

        // Experience is truncated to int. The bar runs from the total needed for the current level
        // to the total needed for the next, so it shows progress within the level rather than
        // lifetime experience.
        int exp = (int) hero.getExperience(prim);
        int level = Properties.getLevel(exp);
        int levelStart = Properties.getTotalExp(level);
        int levelEnd = Properties.getTotalExp(level + 1);
        Translate.message(sender, "commands.info.experience",
                s -> s.replace("$class$", Translate.get("commands.primary").replace("$primary$", prim.getDisplayName())).replace("$exp$", ChatComponents.Bars.experience(exp, levelStart, levelEnd))
        );

        // Same computation for the secondary class, reusing the experience template with the
        // secondary label.
        int secExp = (int) hero.getExperience(sec);
        int secLevel = Properties.getLevel(secExp);
        int secLevelStart = Properties.getTotalExp(secLevel);
        int secLevelEnd = Properties.getTotalExp(secLevel + 1);
        Translate.message(sender, "commands.info.experience",
                s -> s.replace("$class$", Translate.get("commands.secondary").replace("$secondary$", sec.getDisplayName())).replace("$exp$", ChatComponents.Bars.experience(secExp, secLevelStart, secLevelEnd))
        );

        Translate.message(sender, "commands.info.hp", s -> {
            String m = s.replace("$1", String.valueOf((int) hero.getHealth())).replace("$2", String.valueOf((int) hero.getMaxHealth()));
            // The regen suffix is appended only when the translated line is non-empty and health
            // regen is enabled, so a blanked-out hp template stays blank.
            if (!m.isEmpty() && Heroes.properties.enableHealthRegen) {
                m += Translate.get(hero.getPlayer(), "commands.info.hp-regen").replace("$3", String.valueOf(hero.getHealthRegen()));
            }
            return m;
        });

        Translate.message(sender, "commands.info.mana",
                s -> s.replace("$1", String.valueOf(hero.getMana())).replace("$2", String.valueOf(hero.getMaxMana())).replace("$3", String.valueOf(hero.getManaRegen()))
        );

        Translate.message(sender, "commands.info.stamina",
                s -> s.replace("$1", String.valueOf(hero.getStamina())).replace("$2", String.valueOf(hero.getMaxStamina())).replace("$3", String.valueOf(hero.getStaminaRegen()))
        );

        // Resistance is held as a fraction and shown as a percentage, so 0.25 becomes 25, and a
        // negative value is coloured red.
        Translate.message(sender, "commands.info.magic-resists",
                s -> s.replace("$1", (hero.getMagicResistsValue() < 0.0 ? ChatColor.RED : ChatColor.WHITE) + Util.decFormat.format(hero.getMagicResistsValue() * 100.0))
        );

        Translate.message(sender, "commands.info.speed",
                s -> s.replace("$1", Util.decFormat.format(hero.getMovementSpeed()))
        );

        if (Heroes.properties.checkEquipmentWeight) {
            Translate.message(sender, "commands.info.equipment-weight",
                    s -> s.replace("$1", String.valueOf(hero.getCurrentEquipmentWeight())).replace("$2", String.valueOf(hero.getMaxEquipmentWeight()))
            );
        }

        // For each attribute type, the token $lowercase name$ in the attributes line is replaced
        // with the attribute format filled with that display name and the hero's value. The result
        // is sent directly rather than through Translate.message.
        if (Heroes.properties.allocationPointsPerLevel > 0) {
            String message = Translate.get(hero.getPlayer(), "commands.info.attributes");
            String format = Translate.get(hero.getPlayer(), "commands.info.attribute-format");
            for (AttributeType type : AttributeType.values()) {
                message = message.replaceAll("\\$" + type.name().toLowerCase() + "\\$", format.replaceAll("\\$attribute\\$", type.getDisplayName()).replaceAll("\\$value\\$",
                        String.valueOf(hero.getAttributeValue(type))));
            }
            sender.sendMessage(message);
            // The unspent points line appears only when the hero has at least one point left.
            if (hero.getAllocationPoints() > 0) {
                Translate.message(sender, "commands.info.attribute-points", s -> s.replace("$1", String.valueOf(hero.getAllocationPoints())));
            }
        }
    }
}
