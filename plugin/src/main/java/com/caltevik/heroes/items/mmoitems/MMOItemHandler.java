/*
 * Links Heroes attributes to MMOItems items and MythicLib player stats. The constructor registers
 * item stats with MMOItems: a numeric stat and a minimum-value requirement stat for each
 * AttributeType, plus six flat stats. It then adds any missing lore placeholders and display lines
 * for these stats to MMOItems' language YAML files. At runtime it reads a player's MythicLib stat
 * map to overwrite the hero's attribute values and to report flat regeneration bonuses. The
 * internal-name constants serve both as stat ids and as the source of the language keys.
 */
package com.caltevik.heroes.items.mmoitems;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeSet;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.items.ItemHandler;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.util.Util;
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

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class MMOItemHandler implements ItemHandler {

    /**
     * writeStat lowercases each of these names and swaps underscores for hyphens to form its
     * language key. For example, HEROES_MANA_REGEN becomes the key heroes-mana-regen and the lore
     * placeholder #heroes-mana-regen#.
     */
    public static final String HEALTH_REGEN_INTERNAL = "HEROES_HEALTH_REGEN";
    public static final String STAMINA_REGEN_INTERNAL = "HEROES_STAMINA_REGEN";
    public static final String MANA_REGEN_INTERNAL = "HEROES_MANA_REGEN";
    public static final String PENETRATION_INTERNAL = "HEROES_PENETRATION";
    public static final String KNOCKBACK_INTERNAL = "HEROES_KNOCKBACK";
    public static final String REACH_INTERNAL = "HEROES_REACH";

    private final Heroes heroes;
    private final MMOItems plugin;

    public MMOItemHandler(Plugin plugin, Heroes heroes) {
        this.heroes = heroes;

        // The caller must pass the MMOItems plugin instance; any other Plugin fails this cast with
        // ClassCastException.
        this.plugin = (MMOItems) plugin;

        bulkRegistration();
        writeMMOItemConfig();

        Heroes.log(Level.INFO, "ItemHandler is using MMOItems as an integration!");
    }

    private void bulkRegistration() {
        StatManager statManager = this.plugin.getStats();
        for (final AttributeType type : AttributeType.values()) {
            // Only the first letter of the enum constant stays upper case, so a constant named
            // FOO_BAR would display as "Heroes Foo_bar".
            String friendlyName = "Heroes " + type.name().charAt(0) + type.name().substring(1).toLowerCase();
            statManager.register(new DoubleStat(type.getInternalName(), type.getMaterial(), friendlyName, type.getDescription().toArray(new String[0])));
            statManager.register(new RequiredLevelStat(type.getInternalName(), type.getMaterial(), friendlyName,
                    new String[]{"Enforces that a player must", "have a minimum Heroes Attribute to Wear"}) {
                // Copies the loop variable into a field so each anonymous stat checks its own
                // attribute.
                private final AttributeType attribute = type;

                @Override
                public boolean canUse(RPGPlayer player, NBTItem nbtItem, boolean message) {
                    Hero hero = heroes.getCharacterManager().getHero(player.getPlayer());
                    // The required level is read from the item's NBT under "MMOITEMS_REQUIRED_"
                    // plus the attribute's internal name.
                    int level = nbtItem.getInteger("MMOITEMS_REQUIRED_" + this.attribute.getInternalName());

                    // Equal values pass: an item requiring 10 blocks a hero at 9 and allows one at
                    // 10.
                    if (hero.getAttributeValue(this.attribute) < level) {
                        // When message is false the check is silent. When it is true, the player
                        // gets the translated notice with the level and the coloured attribute
                        // name, plus a villager refusal sound at pitch 1.5.
                        if (message) {
                            Translate.message(player.getPlayer(), "hero.not-trained-attribute", level, this.attribute.getColour() + Util.fullyCapitalise(this.attribute.getDisplayName()));
                            player.getPlayer().playSound(player.getPlayer().getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1.5F);
                        }

                        return false;
                    }

                    return true;
                }
            });
        }

        statManager.register(new DoubleStat(HEALTH_REGEN_INTERNAL, Material.LINGERING_POTION, Util.fullyCapitalise(HEALTH_REGEN_INTERNAL), new String[]{"Increases health regeneration"}));
        statManager.register(new DoubleStat(STAMINA_REGEN_INTERNAL, Material.SPLASH_POTION, Util.fullyCapitalise(STAMINA_REGEN_INTERNAL), new String[]{"Increases stamina regeneration"}));
        statManager.register(new DoubleStat(MANA_REGEN_INTERNAL, Material.POTION, Util.fullyCapitalise(MANA_REGEN_INTERNAL), new String[]{"Increases mana regeneration"}));
        statManager.register(new DoubleStat(KNOCKBACK_INTERNAL, Material.PISTON, Util.fullyCapitalise(KNOCKBACK_INTERNAL), new String[]{"Affects how far an entity is", "pushed back after being hit.", "Vanilla knock-back is 0.5F"}));
        statManager.register(new DoubleStat(REACH_INTERNAL, Material.STICK, Util.fullyCapitalise(REACH_INTERNAL), new String[]{"Affects the reach that", "a player has when ", "attacking with amelee weapon"}));
        // Penetration overrides whenApplied to build its own lore line and upgrade suffix instead
        // of using the default DoubleStat display.
        statManager.register(new DoubleStat(PENETRATION_INTERNAL, Material.ARROW, Util.fullyCapitalise(PENETRATION_INTERNAL), new String[]{"Percent of weapon damage which", "is treated as immutable damage."}) {
            @Override
            public void whenApplied(@NotNull ItemStackBuilder item, @NotNull DoubleData data) {
                double value = data.getValue();
                // A negative value is skipped entirely, with no lore and no NBT, unless
                // handleNegativeStats() allows negatives.
                if (value < 0 && !handleNegativeStats())
                    return;

                // shift is the part of the value added by upgrades. For example, a value of 15
                // with an unupgraded value of 10 gives a shift of 5. It stays 0 when upgrades are
                // not displayed, the item is not upgraded, or there is no stat history.
                double shift = 0;
                if (UpgradeTemplate.isDisplayingUpgrades() && item.getMMOItem().getUpgradeLevel() != 0) {
                    StatHistory hist = item.getMMOItem().getStatHistory(this);
                    if (hist != null) {
                        DoubleData uData = (DoubleData) hist.recalculateUnupgraded();
                        shift = value - uData.getValue();
                    }
                }

                // Both the base line and the suffix use the value scaled by
                // multiplyWhenDisplaying(), while shift itself stays unscaled until formatting.
                String loreInsert = formatPath(getId(), MMOItems.plugin.getLanguage().getStatFormat(getPath()), true, value * this.multiplyWhenDisplaying());

                if (shift != 0) {
                    String sign = plus(shift * this.multiplyWhenDisplaying());
                    // The suffix joins the sign to the scaled shift, formatted with MythicLib's
                    // decimal format. The second argument is the negation of isGood for that
                    // scaled shift.
                    loreInsert += UpgradeTemplate.getUpgradeChangeSuffix(sign + MythicLib.plugin.getMMOConfig().decimals.format(shift * this.multiplyWhenDisplaying()), !isGood(shift * this.multiplyWhenDisplaying()));
                }

                // The lore line goes in at this stat's path. The applied NBT tags then store the
                // value on the built item.
                item.getLore().insert(getPath(), new String[]{loreInsert});
                item.addItemTag(getAppliedNBT(data));
            }

            @NotNull
            String plus(double d) {
                // Zero counts as non-negative and gets "+"; negative numbers get no prefix here.
                return d >= 0 ? "+" : "";
            }
        });
    }

    private void writeMMOItemConfig() {
        // Both paths resolve against the parent of Heroes' data folder, so they point into the
        // MMOItems plugin folder beside it.
        File formatFile = new File(this.heroes.getDataFolder().getParentFile(), "MMOItems/language/lore-format.yml");
        File statsFile = new File(this.heroes.getDataFolder().getParentFile(), "MMOItems/language/stats.yml");

        // If either file is missing, nothing is created or changed; the method only patches files
        // that already exist.
        if (!formatFile.exists() || !statsFile.exists()) {
            Heroes.log(Level.WARNING, "Could not write Heroes Integration MMOItem language files. Try restarting the server to write the files after MMOItems initialises");
            return;
        }

        FileConfiguration formatConfig = new YamlConfiguration();
        FileConfiguration statsConfig = new YamlConfiguration();

        try {
            formatConfig.load(formatFile);
            statsConfig.load(statsFile);
        } catch (IOException | InvalidConfigurationException e) {
            Heroes.log(Level.SEVERE, "Could not write to MMOItems for Attributes Integration\n" + e.getMessage());
            return;
        }
        List<String> stringList = new LinkedList<>();
        // Throws NullPointerException when lore-format is absent or not a list. Each entry is kept
        // as its string form.
        Objects.requireNonNull(formatConfig.getList("lore-format")).forEach(o -> stringList.add(o.toString()));
        // Counts every entry added below; the files are saved only when this is above zero, so a
        // restart with nothing missing writes nothing.
        int changes = 0;
        for (final AttributeType type : AttributeType.values()) {
            // For an internal name FOO_BAR, this yields key foo-bar and placeholder #foo-bar#. The
            // requirement form below becomes required-foo-bar and #required-foo-bar#.
            String formattedInternalName = type.getInternalName().toLowerCase().replaceAll("_", "-");
            String format = "#" + formattedInternalName + "#";
            // New placeholders are appended at the end of lore-format; entries already present
            // keep their position, and none are duplicated.
            if (!stringList.contains(format)) {
                changes++;
                stringList.add(format);
            }

            formattedInternalName = "required-" + formattedInternalName;
            format = "#" + formattedInternalName + "#";
            if (!stringList.contains(format)) {
                changes++;
                stringList.add(format);
            }
            // substring(9) strips the "required-" prefix again
            if (!statsConfig.isSet(formattedInternalName.substring(9))) {
                changes++;
                // Existing stat lines are never overwritten, so edits made in the language file
                // survive restarts.
                statsConfig.set(formattedInternalName.substring(9), "&3 " + type.getColour() + "❖ <plus>{value} " + Util.fullyCapitalise(type.name()));
            }

            if (!statsConfig.isSet(formattedInternalName)) {
                changes++;
                statsConfig.set(formattedInternalName, "&eRequires &c{value} &e" + Util.fullyCapitalise(type.name()));
            }
        }

        // The six flat stats use the same key scheme but have no requirement entry, and each
        // reports how many entries it added.
        changes += writeStat(HEALTH_REGEN_INTERNAL, "Health Regeneration", ChatColor.RED, stringList, statsConfig);
        changes += writeStat(STAMINA_REGEN_INTERNAL, "Stamina Regeneration", ChatColor.YELLOW, stringList, statsConfig);
        changes += writeStat(MANA_REGEN_INTERNAL, "Mana Regeneration", ChatColor.AQUA, stringList, statsConfig);
        changes += writeStat(PENETRATION_INTERNAL, "Penetration", ChatColor.RED, stringList, statsConfig);
        changes += writeStat(KNOCKBACK_INTERNAL, "Knockback", ChatColor.RED, stringList, statsConfig);
        changes += writeStat(REACH_INTERNAL, "Reach", ChatColor.RED, stringList, statsConfig);

        if (changes > 0) {
            // The list written back holds every original entry followed by the appended
            // placeholders.
            formatConfig.set("lore-format", stringList);
            try {
                // The format file is saved first; if that save throws, the stats file is not saved
                // either.
                formatConfig.save(formatFile);
                statsConfig.save(statsFile);
                Heroes.log(Level.WARNING, "Successfully wrote MMOItem Integration Stats to Language Files..");
            } catch (IOException e) {
                Heroes.log(Level.SEVERE, "Could not write to MMOItems for Attributes Integration\n" + e.getMessage());
            }
        }
    }

    /**
     * Adds at most one lore placeholder and one stat line for a flat stat, and returns how many it
     * added (0 to 2). It changes stringList and statsConfig in place; the caller decides whether
     * to save them.
     */
    private int writeStat(String internalName, String localName, ChatColor colour, List<String> stringList, FileConfiguration statsConfig) {
        int changes = 0;

        String formattedInternalName = internalName.toLowerCase().replaceAll("_", "-");
        String format = "#" + formattedInternalName + "#";

        if (!stringList.contains(format)) {
            changes++;
            stringList.add(format);
        }

        if (!statsConfig.isSet(formattedInternalName)) {
            changes++;
            statsConfig.set(formattedInternalName, "&3 " + colour + "❖ <plus>{value} " + Util.fullyCapitalise(localName));
        }

        return changes;
    }

    @Override
    public void modifyAttributeSet(final Hero hero, final AttributeSet attributeSet) {
        UUID uuid = hero.getPlayer().getUniqueId();
        if (MMOPlayerData.has(uuid)) {
            MMOPlayerData playerData = MMOPlayerData.get(uuid);
            StatMap statMap = playerData.getStatMap();
            for (AttributeType type : AttributeType.values()) {
                // The cast truncates toward zero, so a stat of 4.9 sets the attribute to 4.
                int stat = (int) statMap.getStat(type.getInternalName());
                attributeSet.setAttributeValue(type, stat);
            }
        }
    }

    @Override
    public double getAppliedManaRegen(final Hero hero) {
        UUID uuid = hero.getPlayer().getUniqueId();
        if (MMOPlayerData.has(uuid)) {
            MMOPlayerData playerData = MMOPlayerData.get(hero.getPlayer().getUniqueId());
            StatMap statMap = playerData.getStatMap();

            // The flat regen stat alone: the wisdom stat reaches the hero through
            // modifyAttributeSet, and his mana regen already scales with it.
            return statMap.getStat(MANA_REGEN_INTERNAL);
        }
        // Returns 0 when MythicLib holds no data for this UUID.
        return 0;
    }

    @Override
    public double getAppliedStaminaRegen(final Hero hero) {
        UUID uuid = hero.getPlayer().getUniqueId();
        if (MMOPlayerData.has(uuid)) {
            MMOPlayerData playerData = MMOPlayerData.get(hero.getPlayer().getUniqueId());
            StatMap statMap = playerData.getStatMap();

            // The flat stamina regen alone, as for mana regen with endurance.
            return statMap.getStat(STAMINA_REGEN_INTERNAL);
        }
        return 0;
    }

    @Override
    public double getAppliedHealthRegen(final Hero hero) {
        UUID uuid = hero.getPlayer().getUniqueId();
        if (MMOPlayerData.has(uuid)) {
            MMOPlayerData playerData = MMOPlayerData.get(hero.getPlayer().getUniqueId());
            StatMap statMap = playerData.getStatMap();
            // Health regen reads its flat stat the same way as mana and stamina.
            return statMap.getStat(HEALTH_REGEN_INTERNAL);
        }
        return 0;
    }
}
