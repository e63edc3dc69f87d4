/*
 * Connects Heroes attributes to MMOItems so that items can carry and require them. The constructor
 * first registers item stats with MMOItems: a bonus stat and a required-value stat for every
 * AttributeType, plus flat stats for health, stamina and mana regeneration and penetration. It
 * then adds matching lore placeholders and display lines to MMOItems' language files, but only if
 * those files already exist. At runtime, the ItemHandler methods read the player's MythicLib stat
 * map, where item stats end up, to override attribute values and to compute bonus health, mana,
 * stamina and regeneration. A player with no MythicLib data gets no change and zero bonuses.
 */
package com.caltevik.heroes.items.mmoitems;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeSet;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.items.ItemHandler;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.util.translation.Translate;

import io.lumine.mythic.lib.MythicLib;
import io.lumine.mythic.lib.api.item.NBTItem;
import io.lumine.mythic.lib.api.player.MMOPlayerData;
import io.lumine.mythic.lib.api.stat.StatMap;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Level;

import net.Indyuce.mmoitems.MMOItems;
import net.Indyuce.mmoitems.api.UpgradeTemplate;
import net.Indyuce.mmoitems.api.item.build.ItemStackBuilder;
import net.Indyuce.mmoitems.api.player.RPGPlayer;
import net.Indyuce.mmoitems.manager.StatManager;
import net.Indyuce.mmoitems.stat.data.DoubleData;
import net.Indyuce.mmoitems.stat.type.DoubleStat;
import net.Indyuce.mmoitems.stat.type.RequiredLevelStat;
import net.Indyuce.mmoitems.stat.type.StatHistory;

import org.apache.commons.lang.WordUtils;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class MMOItemHandler implements ItemHandler {
    /**
     * Internal stat ids for the non-attribute stats. Lowercased with dashes, they also become
     * language-file keys, e.g. HEROES_MANA_REGEN becomes heroes-mana-regen.
     */
    public static final String HEALTH_REGEN_INTERNAL = "HEROES_HEALTH_REGEN";
    public static final String STAMINA_REGEN_INTERNAL = "HEROES_STAMINA_REGEN";
    public static final String MANA_REGEN_INTERNAL = "HEROES_MANA_REGEN";
    public static final String PENETRATION_INTERNAL = "PENETRATION";

    private final Heroes heroes;
    private final MMOItems plugin;

    /**
     * The cast throws ClassCastException unless the plugin passed in is the MMOItems instance.
     * Stats are registered before the language files are touched.
     */
    public MMOItemHandler(Plugin plugin, Heroes heroes) {
        this.heroes = heroes;
        this.plugin = (MMOItems) plugin;

        registerStats();
        writeMMOItemConfig();

        Heroes.log(Level.INFO, "ItemHandler is using MMOItems as an integration!");
    }

    /**
     * Each AttributeType gets two stats under the same internal name: a DoubleStat for the bonus
     * and a RequiredLevelStat used to gate equipping.
     */
    private void registerStats() {
        StatManager statManager = plugin.getStats();

        for (AttributeType type : AttributeType.values()) {
            // Uppercase enum name to display name, e.g. CONSTITUTION becomes "Heroes
            // Constitution".
            String formatted = "Heroes " + type.name().charAt(0) + type.name().substring(1).toLowerCase();
            statManager.register(new DoubleStat(
                    type.getInternalName(),
                    type.getMaterial(),
                    formatted,
                    type.getDescription().toArray(new String[0])
            ));

            // The anonymous subclass replaces the usual level check with a check against the
            // hero's trained attribute value.
            statManager.register(new RequiredLevelStat(
                    type.getInternalName(),
                    type.getMaterial(),
                    formatted,
                    new String[] {
                            "Enforces that a player must",
                            "have a minimum Heroes Attribute to Wear"
                    }){
                // Stores this loop's attribute so each registered stat instance checks its own
                // attribute.
                private final AttributeType attribute = type;

                public boolean canUse(RPGPlayer player, NBTItem nbtItem, boolean message) {
                    Hero hero = heroes.getCharacterManager().getHero(player.getPlayer());
                    // The required value is read from the item's NBT tag MMOITEMS_REQUIRED_
                    // followed by the attribute's internal name.
                    int level = nbtItem.getInteger("MMOITEMS_REQUIRED_" + attribute.getInternalName());

                    // Strictly less than, so meeting the value exactly passes. With 10 required,
                    // an attribute of 10 is allowed and 9 is refused.
                    if (hero.getAttributeValue(attribute) < level) {
                        // The message flag only controls the chat message and sound. The refusal
                        // happens either way.
                        if (message) {
                            Translate.message(player.getPlayer(), "hero.not-trained-attribute", level, attribute.getColour() + WordUtils.capitalizeFully(attribute.getDisplayName()));
                            player.getPlayer().playSound(player.getPlayer().getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0F, 1.5F);
                        }

                        return false;
                    }

                    return true;
                }
            });
        }

        // capitalizeFully only capitalizes after whitespace, so this display name comes out as
        // "Heroes_health_regen". The same happens for the next three stats.
        statManager.register(new DoubleStat(
                HEALTH_REGEN_INTERNAL,
                Material.LINGERING_POTION,
                WordUtils.capitalizeFully(HEALTH_REGEN_INTERNAL),
                new String[] {
                        "Increases health regeneration"
                }
        ));

        statManager.register(new DoubleStat(
                STAMINA_REGEN_INTERNAL,
                Material.SPLASH_POTION,
                WordUtils.capitalizeFully(STAMINA_REGEN_INTERNAL),
                new String[] {
                        "Increases stamina regeneration"
                }
        ));

        statManager.register(new DoubleStat(
                MANA_REGEN_INTERNAL,
                Material.POTION,
                WordUtils.capitalizeFully(MANA_REGEN_INTERNAL),
                    new String[] {
                            "Increases mana regeneration"
                }
        ));

        statManager.register(new DoubleStat(
                PENETRATION_INTERNAL,
                Material.ARROW,
                WordUtils.capitalizeFully(PENETRATION_INTERNAL),
                    new String[] {
                            "Percent of weapon damage which",
                            "is treated as immutable damage."
                }
        ){
            // Writes the penetration lore line and NBT for an item being built, with the upgrade
            // difference shown as a suffix.
            @Override
            public void whenApplied(@NotNull ItemStackBuilder item, @NotNull DoubleData data) {
                double value = data.getValue();
                // When negative values are not handled, a negative value adds neither lore nor NBT
                // to the item.
                if (value < 0 && !handleNegativeStats())
                    return;

                double upgradeShift = 0.00D;
                // Difference between the upgraded and the unupgraded value, shown as an upgrade suffix
                if (UpgradeTemplate.isDisplayingUpgrades() && item.getMMOItem().getUpgradeLevel() != 0) {
                    StatHistory hist = item.getMMOItem().getStatHistory(this);

                    if (hist != null) {
                        // Rebuilds the value as it would be with no upgrades, from the stat's
                        // recorded history.
                        DoubleData uData = (DoubleData) hist.recalculateUnupgraded();
                        upgradeShift = value - uData.getValue();
                    }
                }

                // The displayed value is scaled by multiplyWhenDisplaying and placed into the
                // language format for this stat's path.
                String loreInsert = formatPath(getId(), MMOItems.plugin.getLanguage().getStatFormat(getPath()), true, value * multiplyWhenDisplaying());

                if (upgradeShift != 0) {
                    // Returns "+" for zero or positive amounts and "" for negative ones, since the
                    // formatted negative number already has its minus sign.
                    String plusSign = plus(upgradeShift * multiplyWhenDisplaying());
                    // The second argument is true when the change counts as not good.
                    loreInsert += UpgradeTemplate.getUpgradeChangeSuffix(plusSign
                                    + MythicLib.plugin.getMMOConfig().decimals.format(upgradeShift * multiplyWhenDisplaying()),
                            !isGood(upgradeShift * multiplyWhenDisplaying()));
                }

                // Adds the line under this stat's path so the lore-format placeholder decides
                // where it appears.
                item.getLore().insert(getPath(), loreInsert);

                // Writes the NBT tags that carry the value onto the item itself.
                item.addItemTag(getAppliedNBT(data));
            }

            @NotNull
            String plus(double amount) {
                return amount >= 0 ? "+" : "";
            }
        });
    }

    /**
     * Both language files live in the MMOItems folder beside Heroes' own data folder.
     */
    private void writeMMOItemConfig() {
        File formatFile = new File(heroes.getDataFolder().getParentFile(), "MMOItems/language/lore-format.yml");
        File statsFile = new File(heroes.getDataFolder().getParentFile(), "MMOItems/language/stats.yml");

        // The files are never created here, so MMOItems must have written them on an earlier
        // start.
        if (!formatFile.exists() || !statsFile.exists()) {
            Heroes.log(Level.WARNING, "Could not write Heroes Integration MMOItem language files. Try restarting the server to write the files after MMOItems initialises");
            return;
        }

        FileConfiguration formatConfig = new YamlConfiguration();
        FileConfiguration statsConfig = new YamlConfiguration();

        try {
            // A load failure stops the method before anything is changed.
            formatConfig.load(formatFile);
            statsConfig.load(statsFile);
        } catch (IOException | InvalidConfigurationException e) {
            Heroes.log(Level.SEVERE, "Could not write to MMOItems for Attributes Integration\n" + e.getMessage());
            return;
        }

        List<String> stringList = new LinkedList<>();

        // Throws NullPointerException if lore-format is missing. Entries are copied as strings so
        // they can be compared with the placeholders.
        Objects.requireNonNull(formatConfig.getList("lore-format")).forEach(o -> stringList.add(o.toString()));

        // Counts every added placeholder or line. The files are saved only when it is above zero,
        // so later starts leave them alone.
        int changes = 0;
        for (AttributeType type : AttributeType.values()) {
            // Underscores become dashes to match the key style of the MMOItems language files.
            String formattedInternalName = type.getInternalName().toLowerCase().replaceAll("_", "-");

            String format = "#" + formattedInternalName + "#";
            // Missing placeholders are added at the end of the list, and the existing order is
            // kept.
            if (!stringList.contains(format)) {
                changes ++;
                stringList.add(format);
            }

            String formattedRequired = "required-" + formattedInternalName;
            String requiredFormat = "#" + formattedRequired + "#";
            if (!stringList.contains(requiredFormat)) {
                changes ++;
                stringList.add(requiredFormat);
            }

            // Uses isSet so that text the server owner has already edited is never overwritten.
            if (!statsConfig.isSet(formattedInternalName)) {
                changes ++;
                statsConfig.set(formattedInternalName, "&3 " + type.getColour() + "❖ <plus>{value} " + WordUtils.capitalizeFully(type.name()));
            }

            if (!statsConfig.isSet(formattedRequired)) {
                changes ++;
                statsConfig.set(formattedRequired, "&eRequires &c{value} &e" + WordUtils.capitalizeFully(type.name()));
            }
        }

        // These stats get only a value line, with no required-value placeholder or line.
        changes += writeStat(HEALTH_REGEN_INTERNAL, "Health Regeneration", ChatColor.RED, stringList, statsConfig);
        changes += writeStat(STAMINA_REGEN_INTERNAL, "Stamina Regeneration", ChatColor.YELLOW, stringList, statsConfig);
        changes += writeStat(MANA_REGEN_INTERNAL, "Mana Regeneration", ChatColor.AQUA, stringList, statsConfig);

        changes += writeStat( PENETRATION_INTERNAL, "Penetration", ChatColor.RED, stringList, statsConfig);

        if (changes > 0) {
            // The edited list replaces the original, then both files are saved together.
            formatConfig.set("lore-format", stringList);

            try {
                formatConfig.save(formatFile);
                statsConfig.save(statsFile);
                Heroes.log(Level.WARNING, "Successfully wrote MMOItem Integration Stats to Language Files..");
            } catch (IOException e) {
                Heroes.log(Level.SEVERE, "Could not write to MMOItems for Attributes Integration\n" + e.getMessage());
            }
        }
    }

    /**
     * Adds the placeholder and display line for one flat stat and returns how many of the two were
     * missing (0 to 2).
     */
    private int writeStat(String internalName, String localName, ChatColor colour, List<String> stringList, FileConfiguration statsConfig){
        int changes = 0;
        String formattedInternalName = internalName.toLowerCase().replaceAll("_", "-");
        String format = "#" + formattedInternalName + "#";

        if (!stringList.contains(format)) {
            changes ++;
            stringList.add(format);
        }

        if (!statsConfig.isSet(formattedInternalName)) {
            changes ++;
            statsConfig.set(formattedInternalName, "&3 " + colour + "❖ <plus>{value} " + WordUtils.capitalizeFully(localName));
        }

        return changes;
    }

    /**
     * Overwrites each attribute with the player's total item stat, cast to int, which truncates
     * toward zero: 4.9 becomes 4 and -1.5 becomes -1. Without MythicLib data the set is left
     * unchanged.
     */
    @Override
    public void modifyAttributeSet(Hero hero, AttributeSet attributeSet) {
        UUID uuid = hero.getPlayer().getUniqueId();
        if (MMOPlayerData.has(uuid)) {
            MMOPlayerData playerData = MMOPlayerData.get(uuid);
            StatMap statMap = playerData.getStatMap();
            for (AttributeType type : AttributeType.values()) {
                int stat = (int) statMap.getStat(type.getInternalName());
                attributeSet.setAttributeValue(type, stat);
            }
        }
    }

    @Override
    public double getAppliedHealth(Hero hero) {
        double healthPer = Heroes.properties.healthPerConstitution;
        if (healthPer > 0) {
            UUID uuid = hero.getPlayer().getUniqueId();
            if (MMOPlayerData.has(uuid)) {
                MMOPlayerData playerData = MMOPlayerData.get(hero.getPlayer().getUniqueId());
                StatMap statMap = playerData.getStatMap();
                return statMap.getStat(AttributeType.CONSTITUTION.getInternalName()) * healthPer;
            }
        }
        return 0;

    }

    @Override
    public double getAppliedMana(Hero hero) {
        int manaPer = Heroes.properties.manaPerIntellect;
        if (manaPer > 0) {
            UUID uuid = hero.getPlayer().getUniqueId();
            if (MMOPlayerData.has(uuid)) {
                MMOPlayerData playerData = MMOPlayerData.get(hero.getPlayer().getUniqueId());
                StatMap statMap = playerData.getStatMap();
                return statMap.getStat(AttributeType.INTELLECT.getInternalName()) * manaPer;
            }
        }
        return 0;
    }

    @Override
    public double getAppliedStamina(Hero hero) {
        int stamPer = Heroes.properties.staminaPerEndurance;
        if (stamPer > 0) {
            UUID uuid = hero.getPlayer().getUniqueId();
            if (MMOPlayerData.has(uuid)) {
                MMOPlayerData playerData = MMOPlayerData.get(hero.getPlayer().getUniqueId());
                StatMap statMap = playerData.getStatMap();
                return statMap.getStat(AttributeType.ENDURANCE.getInternalName()) * stamPer;
            }
        }
        return 0;

    }

    @Override
    public double getAppliedManaRegen(Hero hero) {
        UUID uuid = hero.getPlayer().getUniqueId();
        if (MMOPlayerData.has(uuid)) {
            MMOPlayerData playerData = MMOPlayerData.get(hero.getPlayer().getUniqueId());
            StatMap statMap = playerData.getStatMap();
            return statMap.getStat(MANA_REGEN_INTERNAL) + (statMap.getStat(AttributeType.WISDOM.getInternalName()) * Heroes.properties.manaRegenerationPerWisdom);
        }
        return 0;
    }

    @Override
    public double getAppliedStaminaRegen(Hero hero) {
        UUID uuid = hero.getPlayer().getUniqueId();
        if (MMOPlayerData.has(uuid)) {
            MMOPlayerData playerData = MMOPlayerData.get(hero.getPlayer().getUniqueId());
            StatMap statMap = playerData.getStatMap();
            return statMap.getStat(STAMINA_REGEN_INTERNAL) + (statMap.getStat(AttributeType.ENDURANCE.getInternalName()) * Heroes.properties.staminaRegenerationPerEndurance);
        }
        return 0;
    }

    @Override
    public double getAppliedHealthRegen(Hero hero) {
        UUID uuid = hero.getPlayer().getUniqueId();
        if (MMOPlayerData.has(uuid)) {
            MMOPlayerData playerData = MMOPlayerData.get(hero.getPlayer().getUniqueId());
            StatMap statMap = playerData.getStatMap();
            return statMap.getStat(HEALTH_REGEN_INTERNAL);
        }
        return 0;
    }

}
