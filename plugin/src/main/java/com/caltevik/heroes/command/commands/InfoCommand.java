/*
 * Handles the "/hero info" command, which prints a summary of a player's hero to the sender as a
 * series of translated messages. execute picks the target: the sender itself when no argument is
 * given, otherwise a named online player the sender can see. It then passes that player's Hero to
 * printStats. printStats always shows classes, levels, health, mana, stamina and armor and weapon
 * allowances. Experience bars and skill points appear only when the privileged flag is set, which
 * happens when viewing oneself or when the sender is an operator.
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

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class InfoCommand extends BasicCommand {

    private final Heroes plugin;

    /**
     * Accepts zero or one argument; the optional argument is the target player's name.
     */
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
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        boolean me = false;
        // With no argument the sender is cast to Player below, so a console sender must name a
        // player.
        if (!(sender instanceof Player) && args.length < 1) {
            sender.sendMessage("/hero info requires a username from the console");
            return false;
        }
        Player player;
        if (args.length < 1) {
            player = (Player) sender;
            me = true;
        } else {
            // Looking up someone else needs the extra heroes.info.other permission on top of
            // heroes.info.
            if (!sender.hasPermission("heroes.info.other")) {
                Translate.message(sender, "errors.no-permission");
                return true;
            }
            Player searchedPlayer = plugin.getServer().getPlayer(args[0]);
            if (searchedPlayer == null) {
                Translate.message(sender, "errors.player-offline");
                return false;
            }
            // A player the sender cannot see gets the same "offline" error as an absent one, so
            // the reply does not reveal hidden players.
            if ((sender instanceof Player) && !((Player) sender).canSee(searchedPlayer)) {
                Translate.message(sender, "errors.player-offline");
                return false;
            }
            player = searchedPlayer;
        }
        final boolean finalMe = me;
        Translate.message(sender, "commands.title", finalMe ? Translate.get("commands.info.player") : Translate.get("commands.info.other").replace("$1", player.getName()));
        // Only viewing oneself or being an operator unlocks the experience and skill-point lines.
        printStats(plugin.getCharacterManager().getHero(player), sender, me || sender.isOp());
        return true;
    }

    private void printStats(Hero hero, CommandSender sender, boolean privileged) {
        HeroClass prim = hero.getHeroClass();
        HeroClass sec = hero.getSecondaryClass();
        HeroClass race = hero.getRaceClass();

        HeroClass.getGlobalSkillset();

        // The template holds $lvl$ twice, and each replaceFirst fills only the next one. The
        // primary level therefore goes into the first and the secondary level into the second, so
        // this call order must stay. Without a secondary class, the second $lvl$ and $secondary$
        // become empty strings.
        Translate.message(sender, "commands.player-summary", (s) -> s.replace("$race$", race.getDisplayName()).replaceFirst("\\$lvl\\$", String.valueOf(hero.getHeroLevel(prim))).replace("$primary$", prim.getDisplayName()).replaceFirst("\\$lvl\\$", sec == null ? "" : String.valueOf(hero.getHeroLevel(sec))).replace("$secondary$", sec == null ? "" : sec.getDisplayName()));

        // experience messages
        if (privileged) {
            // target experience / target total next levels experience
            int exp = (int) hero.getExperience(prim);
            // The bar shows progress inside the current level, not total experience. For example,
            // if getTotalExp gave 100 for this level and 250 for the next, an exp of 175 would be
            // passed as 175, 100, 250, which is halfway.
            int level = Properties.getLevel(exp);
            int levelStart = Properties.getTotalExp(level);
            int levelEnd = Properties.getTotalExp(level + 1);
            Translate.message(sender, "commands.info.experience", (s) -> s.replace("$class$", Translate.get("commands.primary").replace("$primary$", prim.getDisplayName())).replace("$exp$", ChatComponents.Bars.experience(exp, levelStart, levelEnd)));
            if (sec != null) {
                // Same bracketing as the primary class, using the secondary class's own
                // experience.
                int secondaryExp = (int) hero.getExperience(sec);
                int secondaryLevel = Properties.getLevel(secondaryExp);
                int secondaryLevelStart = Properties.getTotalExp(secondaryLevel);
                int secondaryLevelEnd = Properties.getTotalExp(secondaryLevel + 1);
                Translate.message(sender, "commands.info.experience", (s) -> s.replace("$class$", Translate.get("commands.secondary").replace("$secondary$", sec.getDisplayName())).replace("$exp$", ChatComponents.Bars.experience(secondaryExp, secondaryLevelStart, secondaryLevelEnd)));
            }
        }

        List<String> masteredClasses = hero.getMasteredClasses();
        if (!masteredClasses.isEmpty()) {
            // Joins names with ", " and no trailing separator, so ["A", "B"] becomes "A, B".
            StringBuilder mastered = new StringBuilder();
            boolean first = true;
            for (String s : masteredClasses) {
                if (!first) {
                    mastered.append(", ");
                }
                first = false;
                mastered.append(s);
            }

            Translate.message(sender, "commands.info.mastered", (s) -> s.replace("$lvl$", String.valueOf(Properties.maxLevel)).replace("$classes$", mastered.toString()));
        }

        // health message
        Translate.message(sender, "commands.info.hp", (s) -> {
            String m = s.replace("$1", String.valueOf((int) hero.getHealth())).replace("$2", String.valueOf((int) hero.getMaxHealth()));
            // The regen suffix is added only when the translated line is non-empty and health
            // regen is enabled. It is looked up for the target hero's player rather than for the
            // sender.
            if (!m.isEmpty() && Heroes.properties.enableHealthRegen) {
                m += Translate.get(hero.getPlayer(), "commands.info.hp-regen").replace("$3", String.valueOf(hero.getHealthRegen()));
            }
            return m;
        });

        // mana message
        Translate.message(sender, "commands.info.mana", (s) -> s.replace("$1", String.valueOf(hero.getMana())).replace("$2", String.valueOf(hero.getMaxMana())).replace("$3", String.valueOf(hero.getManaRegen())));

        // stamina message
        Translate.message(sender, "commands.info.stamina", (s) -> s.replace("$1", String.valueOf(hero.getStamina())).replace("$2", String.valueOf(hero.getMaxStamina())).replace("$3", String.valueOf(hero.getStaminaRegen())));

        // Only show skill points if the hero has a prepared skill limit
        if (privileged) {
            final int preparedSkillLimit = hero.getPreparedSkillLimit();
            // Heroes with no prepared-skill limit (zero or less) get no skill-point line.
            if (preparedSkillLimit > 0) {
                final int usedSkillPreparePoints = hero.getUsedSkillPreparePoints();
                final int totalSkillPreparePoints = hero.getTotalSkillPreparePoints();
                final int preparedSkillCount = hero.getPreparedSkillCount();
                Translate.message(sender, "commands.info.skill-points", (s) -> s.replace("$1", String.valueOf(usedSkillPreparePoints)).replace("$2", String.valueOf(totalSkillPreparePoints)).replace("$3", String.valueOf(preparedSkillCount)).replace("$4", String.valueOf(preparedSkillLimit)));
            }
        }

        // Armor and weapons
        Set<Material> allArmors = EnumSet.noneOf(Material.class);
        // The candidates are the union of the allowed lists from the primary, secondary (if any)
        // and race classes. The EnumSet removes duplicates.
        Set<Material> allWeapons = EnumSet.noneOf(Material.class);
        // Combine all three Sets to get all the potential armor/weapons
        allArmors.addAll(prim.getAllowedArmor());
        allWeapons.addAll(prim.getAllowedWeapons());
        if (sec != null) {
            allArmors.addAll(sec.getAllowedArmor());
            allWeapons.addAll(sec.getAllowedWeapons());
        }
        allArmors.addAll(race.getAllowedArmor());
        allWeapons.addAll(race.getAllowedWeapons());
        // When tools are not part of permitted weapons, each name in Util.picks that resolves to a
        // Material becomes a candidate too. Names that match no Material are skipped.
        if (!Heroes.properties.useToolsInPermittedWeapons) {
            for (String materialString : Util.picks) {
                Material material = Material.matchMaterial(materialString);
                if (material != null) {
                    allWeapons.add(material);
                }
            }
        }
        // Now that we have a list of potential armor/weapons, lets see what they can actually equip
        allArmors.removeIf(armor -> !(hero.isAllowedArmor(prim, armor)) && (sec == null || !(hero.isAllowedArmor(sec, armor))) && !(hero.isAllowedArmor(race, armor)));
        // Same rule as for armor, using hero.isAllowedWeapon.
        allWeapons.removeIf(weapon -> !(hero.isAllowedWeapon(prim, weapon)) && (sec == null || !(hero.isAllowedWeapon(sec, weapon))) && !(hero.isAllowedWeapon(race, weapon)));
        // Output
        Translate.message(sender, "commands.info.armor-restrictions", (s) -> s.replace("$1", MaterialUtil.getArmourRestrictionString(allArmors)));
        Translate.message(sender, "commands.info.weapon-restrictions", (s) -> s.replace("$1", MaterialUtil.getWeaponRestrictionString(allWeapons)));
    }

}
