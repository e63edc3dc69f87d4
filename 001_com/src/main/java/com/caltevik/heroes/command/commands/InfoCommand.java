/*
 * Shows a hero's character sheet in chat. execute picks the target, which is the sender or a named
 * online player the sender can see, sends a title line, then hands off to printStats, which sends
 * one translated message per stat. Each message passes a template-editing lambda to
 * Translate.message, and that lambda fills the $...$ placeholders. The privileged flag adds
 * experience bars and skill-prepare points. The armor and weapon lines merge the primary,
 * secondary and race classes.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.chat.ChatComponents;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.util.MaterialUtil;
import com.caltevik.heroes.util.Properties;
import com.caltevik.heroes.util.Util;
import com.caltevik.heroes.util.translation.Translate;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class InfoCommand extends BasicCommand {

    private final Heroes plugin;

    public InfoCommand(Heroes plugin) {
        super("Info");
        this.plugin = plugin;
        this.setDescription(Translate.get("commands.info.help"));
        this.setUsage("/hero info §9<player>");
        this.setArgumentRange(0, 1);
        this.setIdentifiers("hero info");
        this.setPermission("heroes.info");
    }

    @Override
    public boolean execute(final CommandSender sender, String identifier, String[] args) {
        // Set only when no name is given, so a player who types their own name is not treated as
        // viewing their own sheet and gets privileged output only as an operator.
        boolean me = false;
        // console support
        if (!(sender instanceof Player) && args.length < 1) {
            sender.sendMessage("/hero info requires a username from the console");
            return false;
        }
        Player player;
        // Player issuing command should actually be sender
        if (args.length < 1) {
            player = (Player) sender;
            me = true;
        }
        else {
            // Viewing another player needs heroes.info.other on top of the base permission; a
            // denial still returns true.
            if (!sender.hasPermission("heroes.info.other")) {
                Translate.message(sender, "errors.no-permission");
                return true;
            }
            Player searchedPlayer = plugin.getServer().getPlayer(args[0]);
            if (searchedPlayer == null) {
                Translate.message(sender, "errors.player-offline");
                return false;
            }

            // A player the sender cannot see gets the same offline message as one who is not
            // online at all.
            if (sender instanceof Player && !((Player) sender).canSee(searchedPlayer)) {
                Translate.message(sender, "errors.player-offline");
                return false;
            }
            player = searchedPlayer;
        }

        boolean finalMe = me;
        Translate.message(sender, "commands.title",
                finalMe ? Translate.get("commands.info.player") : Translate.get("commands.info.other").replace("$1", player.getName()));
        // Privileged output goes to a player looking at their own sheet, or to an operator looking
        // at anyone.
        printStats(plugin.getCharacterManager().getHero(player), sender, me || sender.isOp());
        return true;
    }

    private void printStats(Hero hero, CommandSender sender,
            boolean privileged) {
        HeroClass prim = hero.getHeroClass();
        HeroClass sec = hero.getSecondaryClass();
        HeroClass race = hero.getRaceClass();
        HeroClass.getGlobalSkillset();

        // The template holds $lvl$ twice. replaceFirst fills the first with the primary level,
        // then replace fills whatever remains with the secondary level, so '$race$ $lvl$ $primary$
        // / $lvl$ $secondary$' with levels 12 and 5 reads 'Elf 12 Warrior / 5 Miner'.
        // Pattern.quote is needed because $ is a regex anchor in replaceFirst.
        Translate.message(sender, "commands.player-summary",
                string -> string
                        .replace("$race$", race.getName())
                        .replaceFirst(Pattern.quote("$lvl$"), String.valueOf(hero.getHeroLevel(prim)))
                        .replace("$primary$", prim.getName())
                        .replace("$lvl$", String.valueOf(hero.getHeroLevel(sec)))
                        .replace("$secondary$", sec.getName())
        );
        if (privileged) {
            // Experience is cut to an int, and the totals at its level and the next level give the
            // bar its start and end; for example, totals of 100 and 250 bracket an experience of
            // 175.
            int exp = (int) hero.getExperience(prim);
            int level = Properties.getLevel(exp);
            int levelStart = Properties.getTotalExp(level);
            int levelEnd = Properties.getTotalExp(level + 1);
            Translate.message(sender, "commands.info.experience",
                    string -> string
                            .replace("$class$", Translate.get("commands.primary").replace("$primary$", prim.getName()))
                            .replace("$exp$", ChatComponents.Bars.experience(exp, levelStart, levelEnd))
            );
            // Same bar computation for the secondary class, labelled with the secondary key.
            int exp1 = (int) hero.getExperience(sec);
            int level1 = Properties.getLevel(exp1);
            int levelStart1 = Properties.getTotalExp(level1);
            int levelEnd1 = Properties.getTotalExp(level1 + 1);
            Translate.message(sender, "commands.info.experience",
                    string -> string
                            .replace("$class$", Translate.get("commands.secondary").replace("$secondary$", sec.getName()))
                            .replace("$exp$", ChatComponents.Bars.experience(exp1, levelStart1, levelEnd1))
            );
        }
        // Mastered class names are joined with ', ' and no trailing separator (the first flag
        // skips it before the first name), so [A, B] becomes 'A, B'. They are shown with
        // Properties.maxLevel, and nothing is sent for an empty list.
        List<String> mastered = hero.getMasteredClasses();
        if (!mastered.isEmpty()) {
            StringBuilder heroClasses = new StringBuilder();
            boolean first = true;
            for (String masterString : mastered) {
                if (!first) {
                    heroClasses.append(", ");
                }
                first = false;
                heroClasses.append(masterString);
            }
            Translate.message(sender, "commands.info.mastered", string -> string
                    .replace("$lvl$", String.valueOf(Properties.maxLevel))
                    .replace("$classes$", heroClasses.toString()));
        }

        Translate.message(sender, "commands.info.hp", string -> {
            string = string.replace("$1", String.valueOf((int) hero.getHealth())).replace("$2", String.valueOf((int) hero.getMaxHealth()));
            // The regen suffix is added only when the translated line is non-empty and health
            // regen is on, so a blanked template stays blank; the suffix is translated for the
            // hero's player rather than the sender.
            if (!string.isEmpty() && Heroes.properties.enableHealthRegen) {
                string += Translate.get(hero.getPlayer(), "commands.info.hp-regen").replace("$3", String.valueOf(hero.getHealthRegen()));
            }
            return string;
        });
        Translate.message(sender, "commands.info.mana", string -> string.replace("$1", String.valueOf(hero.getMana())).replace("$2", String.valueOf(hero.getMaxMana())).replace("$3", String.valueOf(hero.getManaRegen())));
        Translate.message(sender, "commands.info.stamina", string -> string.replace("$1", String.valueOf(hero.getStamina())).replace("$2", String.valueOf(hero.getMaxStamina())).replace("$3", String.valueOf(hero.getStaminaRegen())));
        // Used and total skill-prepare points fill $1 and $2, and prepared skill count and limit
        // fill $3 and $4.
        if (privileged) {
            int usedSkillPreparePoints = hero.getUsedSkillPreparePoints();
            int totalSkillPreparePoints = hero.getTotalSkillPreparePoints();
            int preparedSkillCount = hero.getPreparedSkillCount();
            int preparedSkillLimit = hero.getPreparedSkillLimit();
            Translate.message(sender, "commands.info.skill-points",
                    string -> string.replace("$1", String.valueOf(usedSkillPreparePoints)).replace("$2", String.valueOf(totalSkillPreparePoints))
                            .replace("$3", String.valueOf(preparedSkillCount)).replace("$4", String.valueOf(preparedSkillLimit))
            );
        }

        // EnumSets merge the allowed armor and weapons of all three classes and drop duplicates.
        Set<Material> allArmors = EnumSet.noneOf(Material.class);
        Set<Material> allWeapons = EnumSet.noneOf(Material.class);
        allArmors.addAll(prim.getAllowedArmor());
        allWeapons.addAll(prim.getAllowedWeapons());
        allArmors.addAll(sec.getAllowedArmor());
        allWeapons.addAll(sec.getAllowedWeapons());
        allArmors.addAll(race.getAllowedArmor());
        allWeapons.addAll(race.getAllowedWeapons());
        // get the combined permitted tools, if applicable
        if (!Heroes.properties.useToolsInPermittedWeapons) {
            // Every name in Util.picks that Material.matchMaterial resolves is added; unrecognised
            // names give null and are skipped.
            for (String materialString : Util.picks) {
                Material material = Material.matchMaterial(materialString);
                if (material != null) {
                    allWeapons.add(material);
                }
            }
        }
        // A material is kept if the hero may use it under at least one of the three classes, so
        // the lists show the hero's combined permission rather than only the configured sets.
        allArmors.removeIf(armor -> !hero.isAllowedArmor(prim, armor) && !hero.isAllowedArmor(sec, armor) && !hero.isAllowedArmor(race, armor));
        allWeapons.removeIf(weapon -> !hero.isAllowedWeapon(prim, weapon) && !hero.isAllowedWeapon(sec, weapon) && !hero.isAllowedWeapon(race, weapon));

        Translate.message(sender, "commands.info.armor-restrictions",
                string -> string.replace("$1", MaterialUtil.getArmourRestrictionString(allArmors))
        );

        Translate.message(sender, "commands.info.weapon-restrictions",
                string -> string.replace("$1", MaterialUtil.getWeaponRestrictionString(allWeapons))
        );
    }
}
