/*
 * Keeps the plugin's message texts by dotted path, backed by translations.yml. The constructor
 * finds or creates that file and reads it into config, so it must run before load. load writes a
 * default into config for each registered path the file lacks, copies every path into the
 * translations map with & color codes converted, and saves the file at the end. get reads the map
 * and expands {key} placeholders through parse, logging a warning for a path with no text. update
 * rewrites a stored value in both config and map, but only when the whole value matches a given
 * regex.
 */
package com.caltevik.heroes.util.translation;

import com.google.common.collect.Lists;
import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.libs.jetbrains.annotations.NonNls;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.bukkit.ChatColor;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Translations {

    /**
     * Maps each dotted path to its display text after & color translation; YAML list values are
     * stored as their lines joined with "\n". Entries are only added or replaced in this class,
     * never removed, and register's conflict check relies on that.
     */
    private final Map<String, String> translations = new HashMap<>();
    /**
     * Matches a brace placeholder holding one or more non-whitespace characters. The class is
     * greedy, so a match ends at the last "}" before the next whitespace: in "{primary}&r," that
     * is "{primary}", but "{a}{b}" is a single match whose key becomes "a}{b".
     */
    private final Pattern JOINER_REGEX = Pattern.compile("\\{([^\\s]+)}");

    private final List<String> allowedConflicts; // Paths that may be registered more than once without a conflict warning
    /**
     * Path of translations.yml, or null when it could not be read or created; load saves only when
     * it is non-null.
     */
    private final File file;

    /**
     * Set in the constructor from whether a plugin named PlaceholderAPI is loaded, then replaced
     * in load by the use-placeholderapi-placeholders setting, which defaults to false.
     */
    public boolean placeholderApiEnabled;
    /**
     * Parsed content of translations.yml, assigned by getTranslationFile during construction,
     * before any register, update or load call reads it.
     */
    private FileConfiguration config;
    /**
     * Fallback for message-spam-cooldown: load writes it to the file when the setting is missing
     * or not a whole number, then overwrites it with the value read back.
     */
    private long spamCooldown = 500L;

    /**
     * Sets up the static reference, the conflict allow-list, the file and the config; no
     * translation is registered until load runs.
     */
    public Translations(Heroes plugin) {
        // Each new instance replaces Heroes.translations, so the last one constructed is the one
        // reached through that field.
        Heroes.translations = this;
        this.placeholderApiEnabled = plugin.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null;

        // Registering one of these paths again refreshes it from the config instead of being
        // refused with a warning.
        this.allowedConflicts = new ArrayList<>();
        this.allowedConflicts.add("hero.enter-combat");
        this.allowedConflicts.add("hero.exit-combat");
        this.allowedConflicts.add("hero.bonus-message");

        // getTranslationFile also assigns config as a side effect, so this call must stay in the
        // constructor for load to have a configuration to read.
        this.file = getTranslationFile(plugin);
    }

    /**
     * Returns the stored text for key with & codes translated, or an empty string when nothing is
     * stored, so callers test isEmpty rather than null. A null key also gives an empty string,
     * because HashMap.get accepts null; parse depends on this when it has no prefix.
     */
    @NotNull
    protected String getRaw(String key) {
        String translation = translations.get(key);
        if (translation == null) {
            translation = "";
        } else {
            // Stored values were already translated when put in the map, and a second pass over
            // them finds no & left in front of a code character.
            translation = ChatColor.translateAlternateColorCodes('&', translation);
        }
        return translation;
    }

    /**
     * Replaces each {key} in phrase with another stored text; $1 and $name$ style tokens pass
     * through untouched. The matcher walks the original phrase while replacements go into a new
     * string, so inserted text is never scanned again and a brace placeholder inside a replacement
     * stays literal. An empty phrase has no matches and comes back as "".
     */
    @NotNull
    protected String parse(String prefix, String phrase) {
        Matcher matcher = JOINER_REGEX.matcher(phrase);
        while (matcher.find()) {
            // replace is literal and swaps every copy of the match. In "{level} {primary}&r,
            // {level} {secondary}&r" both {level} are filled on the first find, and the later find
            // of {level} has nothing left to replace. A $ in a replacement text is copied as is.
            String match = matcher.group();
            // Strips the braces. The pattern needs at least one non-space character inside, so
            // "{}" and "{a b}" are never matched. When prefix.key has no value, the key is taken
            // as a full path ("{chat.select}" in a "commands" text), and when that has none either,
            // the placeholder becomes the value stored at the bare prefix. That is empty unless the
            // prefix itself was registered, so the placeholder is then erased.
            String key = match.substring(1, match.length() - 1);

            // Get translation of placeholder
            String raw = getRaw(prefix == null ? key : prefix + "." + key);
            if (raw.isEmpty()) {
                // When prefix is null, this repeats the lookup just made.
                raw = getRaw(key);
            }

            // This really shouldn't happen, so default back to the prefix if need be
            phrase = phrase.replace(match, (raw.isEmpty() ? getRaw(prefix) : raw));
        }
        return phrase;
    }

    /**
     * Looks up a full path and expands its placeholders, using the first path segment as the
     * prefix. For example, get("chat.party.join") reads "{party.icon}&7 You're now in &f$1&7's
     * party." and, with prefix "chat", fills {party.icon} from chat.party.icon. A path with no
     * text logs a warning and yields "", because parse returns an empty phrase unchanged.
     */
    protected String get(String key) {
        // A key without a dot gives one part, so the prefix is null and placeholders are looked up
        // only as full paths.
        String[] parts = key.split("\\."); // Split the key to get prefix
        String raw = getRaw(key);
        if (raw.isEmpty()) {
            Heroes.log(Level.WARNING, "Translation not found for path " + key);
        }
        return parse(parts.length > 1 ? parts[0] : null, raw);
    }

    /**
     * Registers every default, applies the update overrides, then saves, so it must follow the
     * constructor that sets config. Order matters: each attribute's texts are read back into its
     * AttributeType inside the loop, and update works only on paths registered before it. Because
     * the map is never cleared, a second call to load skips every path outside allowedConflicts
     * with a conflict warning and keeps the first values.
     */
    public void load(Heroes plugin) {
        // A value of another type, such as the string "yes", is replaced with false and written
        // out by the save at the end.
        if (!config.isBoolean("use-placeholderapi-placeholders")) {
            config.set("use-placeholderapi-placeholders", false);
        }
        // Both checks are needed because YAML may load a whole number as Integer or as Long;
        // anything else, such as the string "500ms", is replaced with the current spamCooldown.
        if (!config.isInt("message-spam-cooldown") && !config.isLong("message-spam-cooldown")) {
            config.set("message-spam-cooldown", spamCooldown);
        }

        // Replaces the value the constructor took from plugin presence, so from here on only the
        // setting decides.
        placeholderApiEnabled = config.getBoolean("use-placeholderapi-placeholders", false);
        // getLong also converts an int-typed value, so either form accepted above arrives here as
        // a long.
        spamCooldown = config.getLong("message-spam-cooldown");

        //######################## ATTRIBUTES ########################//
        register("attributes.title", "&f&l❯❯❯ $1 &f&l❮❮❮");
        // For each attribute, registers its name and description, then copies the possibly edited
        // texts back into the AttributeType.
        for (AttributeType type : AttributeType.values()) {
            // The lower-cased enum constant name is the middle segment of both paths.
            final String name = type.name().toLowerCase();
            register("attributes." + name + ".name", type.getDisplayName());
            // The supplier defers building the description until checkPath needs a default, which
            // happens only when the file lacks this path.
            register("attributes." + name + ".description", () -> {
                final StringBuilder builder = new StringBuilder();
                // Each description line is followed by "\n", and the last one is removed below so
                // the text has no trailing newline; checkPath then stores it as a YAML list with
                // one entry per line.
                type.getUnformattedDescription().forEach(d -> builder.append(d).append("\n"));
                builder.deleteCharAt(builder.lastIndexOf("\n"));
                return builder.toString();
            });
            // If the stored name is wrapped as a title, e.g. "&f&l❯❯❯ Name &f&l❮❮❮", group 1 "
            // Name " (spaces kept) replaces it in both config and map. Any other name is left as
            // is.
            update("attributes." + name + ".name", "&f&l❯❯❯(.+)&f&l❮❮❮", s -> s);
            // get uses "attributes" as the prefix for any placeholders and returns
            // color-translated text.
            type.setDisplayName(get("attributes." + name + ".name"));
            // register joined a list-valued description with "\n", so this split returns the lines
            // as the file lists them.
            type.setDescription(get("attributes." + name + ".description").split("\n"));
        }

        //######################## ATTRIBUTE MENU ########################//
        register("attribute-menu.attribute-title", "&1Attribute Information");
        register("attribute-menu.attribute-confirm-name", "&aConfirm Allocation");
        // $1-style tokens are left as written by get and parse; only {key} placeholders are
        // resolved in this class.
        register("attribute-menu.attribute-points-available", "&7Total Available | &8$1");
        register("attribute-menu.attribute-points-remaining", "&7Left to Spend | &8$1");
        register("attribute-menu.attribute-spent", "&7Spent so far | &8$1");
        // A default containing "\n" is written to the file as a YAML list with one entry per line
        // and read back joined with "\n".
        register("attribute-menu.attribute-confirm-lore", "&7This action cannot\n&7be undone without\n&7resetting your\n&7attributes");
        register("attribute-menu.attribute-cancel-name", "&cCancel Allocation");
        register("attribute-menu.attribute-cancel-lore", "&7Cancels the current\n&7selection and exits\n&7the menu.");
        register("attribute-menu.attribute-warning-name", "&6✹ &4&nRead Carefully!&r &6✹");
        register("attribute-menu.attribute-warning-lore", "&7When you confirm allocation\n&7it cannot be undone without\n&7typing /attribute reset.\n&7There are no refunds!");
        register("attribute-menu.attribute-reset-name", "&6✹ &4&nReset All&r &6✹");
        register("attribute-menu.attribute-reset-lore", "&7Resets all attributes.\n&7Costs $1 currency.");
        register("attribute-menu.attribute-add-name", "&aAdd Point");
        register("attribute-menu.attribute-add-lore", "&7Increases the below\n&7stat by one point.");
        register("attribute-menu.attribute-remove-name", "&cRemove Point");
        register("attribute-menu.attribute-remove-lore", "&7Decreases the above\n&7stat by one point.");
        register("attribute-menu.attribute-item-points", "&7Current Points | &8$1\n&7Pending | &8$2");
        register("attribute-menu.attribute-allocation-success", "&aYou have successfully allocated your attribute allocation points!");
        register("attribute-menu.attribute-allocation-failure", "&cAn issue occurred when attempting to complete your attribute allocations.");
        register("attribute-menu.too-many-points", "&cYou have spent more allocation points than normally allowed for &f$1&c, and have had those allocated attributes reset for that class!");
        register("attribute-menu.attribute-allocation-info", "&aYour attribute allocation points have changed. &7New balance: &a$1");
        register("attribute-menu.attribute-reset", "&7Your attribute allocations have been reset!");
        register("attribute-menu.attribute-set", "&a$1's allocation points have been set to $2.");
        register("attribute-menu.no-points", "&cYou don't have any allocation points!");
        register("attribute-menu.points-cost", "&7It would cost &f$1&7 of your allocation points to increase your &f$2&7 attribute by &f$3&7.");
        register("attribute-menu.invalid", "&cInvalid attribute allocation value!");
        register("attribute-menu.no-attribute", "&cThat attribute does not exist!");
        register("attribute-menu.confirm-points", "&7You are about to spend &f$1&7 of your allocation points to increase your &f$2&7 attribute by &f$3&7.");

        // Texts under commands use "commands" as the placeholder prefix when read through get.
        register("commands.no-player-found", "&cFailed to find a matching player for '$1'. Offline players are not supported!");
        register("commands.title", "&c--------[ &f$1 &c]--------");
        register("commands.whois.help", "Checks for anyone with the given name.");
        // These four texts fill the {primary}, {secondary}, {race} and {level} placeholders in
        // other commands.* texts.
        register("commands.primary", "&a$primary$");
        register("commands.secondary", "&9$secondary$");
        register("commands.race", "&3$race$");
        register("commands.level", "Lv. &6$lvl$");

        // This string is composed of the level primary level and secondary level
        // with the ability to add or remove spaces
        register("commands.player-summary", "{level} {primary}&r, {level} {secondary}&r, {race}");

        // {primary} and {secondary} resolve to commands.primary and commands.secondary;
        // $mastered-primary$ is left as written.
        register("commands.class-summary", "&aClass {primary}$mastered-primary$ &7| &aProfession {secondary}$mastered-secondary$");
        register("commands.race-summary", "&aRace &7- {race}");

        // Level 1, level 2, exp 1, exp 2
        register("commands.level-summary", "&aLevel &7- &f$1&a/&f$2 &7| &f$3&a/&f$4");

        // Total level exp, remaining exp
        register("commands.exp-summary", "&aTotal Experience &7- &f$1 &7| &f$2");

        register("commands.mastered", "&eMastered");

        register("commands.info.player", "Your Stats");
        register("commands.info.other", "$1's Stats");
        register("commands.info.help", "Displays information about you, such as level and allowed armor");
        register("commands.info.experience", "XP in $class$&r $exp$");
        // With prefix "commands", {level} resolves to commands.level, so the default reads
        // "Mastered (Lv. $lvl$): $classes$" with its color codes.
        register("commands.info.mastered", "&6Mastered ({level}): $classes$");
        register("commands.info.hp", "&4Health: &r$1&4/&r$2");
        register("commands.info.hp-regen", " | &cHealth Regen: &r$3");
        register("commands.info.mana", "&1Mana: &r$1&1/&r$2 | &9Mana Regen: &r$3");
        register("commands.info.stamina", "&2Stamina: &r$1&2/&r$2 | &aStamina Regen: &r$3");
        register("commands.info.skill-points", "&9Skill Points: &r$1&9/&r$2 | &9Prepared Skills: &r$3&9/&r$4");
        register("commands.info.armor-restrictions", "Allowed Armor: $1");
        register("commands.info.weapon-restrictions", "Allowed Weapons: $1");
        register("commands.info.yes", "&aYes &r");
        register("commands.info.no", "&cNo &r");
        register("commands.info.spacing", "&r | ");
        register("commands.info.magic-resists", "&aMagic Resists: &f$1%");
        register("commands.info.speed", "&6Movement Speed: &f$1%");
        register("commands.info.equipment-weight", "&9Equipment Weight: &f$1&9/&f$2");
        register("commands.info.attributes", "&aTotal Attributes:\n$strength$&a, $constitution$&a, $endurance$&a, $dexterity$&a, $intellect$&a, $charisma$");
        register("commands.info.attribute-format", "$attribute$: &7$value$");
        register("commands.info.attribute-points", "&aAttribute Allocation Points: &f$1");

        register("commands.attribute-add.help", "Allocate attribute points towards a specific attribute.");
        register("commands.attribute-info.help", "Displays information regarding attributes.");
        register("commands.attribute-reset.help", "Reset your attribute allocations.");
        register("commands.attribute-reset.cost", "&7It will cost &f$1&7 to reset your attribute allocations, but you only have &f$2&7!");
        register("commands.attribute-reset.warning", "&eYou are about to reset &c&lALL&r&e of your allocated attributes!");
        register("commands.attributes.help", "View your current attributes");

        // The errors texts contain no brace placeholders, so their prefix has no effect.
        register("errors.player-offline", "&cThat player is not online!");
        register("errors.no-permission", "&cInsufficient permission.");
        register("commands.fee", "&7Fee: &f$1");
        register("commands.please", "&7Please ");
        register("commands.confirm", "&f[&aConfirm&f]");
        register("commands.or", "&7 or ");
        register("commands.cancel", "&f[&cCancel&f]");
        register("commands.action", "&7 your action.");
        register("commands.invalid-material", "&cCould not find material called '$1'!");
        register("commands.attribute-adjust", "&7To adjust your attribute allocation points, ");
        register("commands.click-here", "&f[&6Click Here&f]");
        register("commands.leaderboard", "Displays hero rankings");
        register("commands.level-info.help", "Displays hero information");
        register("commands.level-info.exp", "&7Your experience bar is now synced with &f$1&7!");
        register("commands.level-info.title", "Level Information");
        register("commands.require-class", "You must specify a class.");
        register("commands.invalid-class", "&c$1 is not a valid class!");
        register("commands.armor-weight.title", "Armor Equipment Weight Information");
        register("commands.armor-weight.current-weight", "&6Current Equipment Weight: &f$1&f/$2");
        register("commands.armor-weight.help", "Displays equipment weight information for all armors.");
        register("commands.armor-weight.none", "Armour does not have any equipment weight values set!");
        register("commands.armor-allowed.title", "Allowed Armor");
        register("commands.armor-allowed.help", "Displays armor available for your class");
        register("commands.armor-allowed.no-armor", "Those classes do not allow you to wear any armor!");
        register("commands.bind.help", "Binds a skill to an item");
        register("commands.bind.no-passive", "&cYou cannot bind passive skills!");
        register("commands.bind.unbindable", "&cYou cannot bind that skill!");
        register("commands.bind.no-item", "&cYou cannot bind a skill to air!");
        register("commands.bind.bound", "&f$1 &7has been bound to &f$2&7.");
        register("commands.bind.bound-for", "&f$1 &7has been bound to &f$2&7 for &f$3&7.");
        register("commands.bind.no-access", "&cYou cannot currently use that skill.");
        register("commands.bind.no-exist", "&cThat skill does not exist for your class.");
        register("commands.bind.no-access-for", "&cThe player cannot currently use that skill.");
        register("commands.bind.no-exist-for", "&cThat skill does not exist for the player's class.");
        register("commands.bind.unbind", "&e$1 &7is no longer bound to a skill.");
        register("commands.cooldown.reset", "&7The gods have miraculously removed your skill cooldowns!");
        register("commands.cooldown.reset-for", "&7You have reset the cooldowns for &f$1&7.");
        register("commands.boost.help", "Displays the current boost and any remaining durations.");
        register("commands.boost.info", "&7The &f$1% &7boost expires in &f$2");
        register("commands.boost.no-boost", "&7No boost active! Type &f/buy &7to view");
        register("commands.boost.personal", "&7You also have a personal &f$1% &7boost which expires in &f$2");
        register("commands.boost.passive", "&7You also have a passive exp boost of &f$1%");
        register("commands.cooldown.help", "Displays your current cooldowns");
        register("commands.cooldown.empty", "&cYou have no skills on cooldown!");
        register("commands.cooldown.info", "&f$1&7 has &f$2&7 seconds left on cooldown!");
        register("commands.health", "Displays your health");
        register("commands.help.help", "Displays the help menu");
        register("commands.help.info", "&7For more information about a command, type &a/<command> ?");
        register("commands.help.hover", "&7For more information about a command, hover over the {chat.question}&7.");
        register("commands.help.header", "&8--- &3Heroes Help &8---");
        register("commands.page.no-results", "&7No results match.");
        register("commands.page.invalid", "&7Unknown page number selected.");
        register("commands.page.unknown", "&7Unknown page selected. $1 total pages.");
        register("commands.page.button.next", "&f[&a»&f]");
        register("commands.page.button.previous", "&f[&c«&f]");
        register("commands.page.next", "&aNext Page");
        register("commands.page.previous", "&cPrevious Page");
        register("commands.description", "&3Description&f: &7$1");
        register("commands.usage", "&3Usage&f: &7$1");
        register("commands.exit", "&7Exiting command.");
        register("commands.low-number", "&cYou must choose a number greater than $1!");
        register("commands.invalid-input", "&7Invalid input - try again or type &f/$1 &7to exit.");
        register("commands.no-skill", "&cThat skill does not exist!");
        register("commands.unknown", "&cUnrecognised command!");
        register("commands.help", "&cCommand:&e $1");
        register("commands.choose.race", "&7You have been reborn as a &f$1&7!");
        register("commands.choose.no-permission", "&7You don't have permission to use &f$1&7.");
        register("commands.choose.no-class", "&cClass not found.");
        register("commands.choose.too-recent", "&7You've changed classes too recently. You must wait &c$1 &7seconds to change your class.");
        register("commands.choose.too-recent-secondary", "&7You've changed professions too recently. You must wait &c$1 &7seconds to change your profession.");
        register("commands.choose.too-recent-race", "&7You've changed races too recently. You must wait &c$1 &7seconds to change your race.");
        register("commands.choose.already-primary", "&7You are already set as this class!");
        register("commands.choose.already-secondary", "&7You are already set as this profession!");
        register("commands.choose.already-race", "&7You are already set as this race!");
        register("commands.choose.mastered", "&cYou have mastered your class and cannot choose a new one!");
        register("commands.choose.not-primary", "&cThat is not a primary class!");
        register("commands.choose.not-secondary", "&cThat is not a profession!");
        register("commands.choose.not-race", "&cThat is not a race!");
        register("commands.choose.must-master", "&cYou must master this class before swapping to another.");
        register("commands.choose.no-heroic", "&7You are not yet heroic enough to become a &f$1");
        register("commands.choose.master-all", "&f$1 &7 requires you to master: &f$2");
        register("commands.choose.master-one", "&f$1 &7 requires you to master one of: &f$2");
        register("commands.choose.no-money", "&7You cannot swap classes as it costs &f$1&7, you only have &f$2&7.");
        register("commands.choose.chosen", "&7You have chosen...\n&a» &9$1&f: &7$2");
        register("commands.choose.fee", "&fFee:&7 $1");
        register("commands.choose.reset-warning", "&eSwitching your primary class will also reset all experience toward your profession!");
        register("commands.choose.reset-warning-race", "&eSwitching your primary class will also reset all experience toward your race!");
        register("commands.choose.no-change", "&cYou're not allowed to become that class!");
        register("commands.choose.take-money", "&6The Gods are pleased with your offering of &f$1&6.");
        register("commands.choose.no-take-money", "&7You're unable to meet the offering of &f$1&7.");
        register("commands.choose.welcome", "&7»Welcome to the path of the &9$1&7!");
        register("commands.choose.view-skills-hover", "&7or by ");
        register("commands.choose.view-skills-button", "&6[Clicking Here]");
        register("commands.choose.view-skills", "&7»View possible skills with &9/skills $1&7");

        register("commands.paths.help", "Lists all paths available to you, primary, professions and races!");
        register("commands.paths.use", "&7To choose a path, click on the {chat.select} &7button.");
        register("commands.paths.title", "&3Hero Paths");
        register("commands.paths.select", "&9Select Class &7- &6$1");
        register("commands.paths.race", "&9Select Race &7- &6$1");
        register("commands.paths.already", "&eYou are already set as $1");
        register("commands.party.help", "Party command to manage parties");
        register("commands.party.accept", "Accept a party invite");
        register("commands.party.help-title", "&3Heroes Party Help");
        register("commands.party.player-only", "&cOnly players can create parties");
        register("commands.party.lead-help", "Checks or sets the leader of the party.");
        register("commands.party.invite-help", "Invites a player to your party");
        register("commands.race.choose", "&7To choose a race, click on the {chat.select} &7button.");
        register("commands.race.help", "Lists all races available to you!");

        // The class, language and bars texts contain no brace placeholders and come back from get
        // only color-translated.
        register("class.no-class", "&7<No Class>");
        register("class.no-profession", "&7<No Profession>");
        register("class.no-race", "&7<No Race>");
        register("class.no-class-desc", "&7The default class.");
        register("class.no-profession-desc", "The default profession.");
        register("class.no-race-desc", "The default race.");
        register("language.enabled", "&aEnabled");
        register("language.disabled", "&cDisabled");
        register("language.helmet", "Helmet");
        register("language.chestplate", "Chestplate");
        register("language.leggings", "Leggings");
        register("language.boots", "Boots");
        register("language.sword", "Sword");
        register("language.axe", "Axe");
        register("language.pickaxe", "Pickaxe");
        register("language.shovel", "Shovel");
        register("language.hoe", "Hoe");
        register("language.bow", "Bow");
        register("language.trident", "Trident");
        register("language.or", " OR ");
        register("language.their", "their");
        register("language.crossbow", "Crossbow");
        register("language.shears", "Shears");
        register("language.fishing-rod", "Fishing Rod");
        register("language.paper", "Paper");
        register("language.book", "Book");
        register("language.ender-pearl", "Ender Pearl");
        register("language.stick", "Stick");
        register("language.clock", "Clock");
        register("language.pumpkin", "&fPumpkin");
        register("language.turtle", "&2Turtle Helmet");
        register("language.elytra", "&5Elytra");
        register("language.shield", "&fShield");
        register("language.leather", "&6Leather");
        register("language.chainmail", "&7Chainmail");
        register("language.wood", "&6Wood");
        register("language.stone", "&7Stone");
        register("language.gold", "&eGold");
        register("language.iron", "&fIron");
        register("language.diamond", "&9Diamond");
        register("language.netherite", "&5Netherite");
        register("language.none", "&cNone");
        register("language.short.helmet", "Helm");
        register("language.short.chestplate", "Chest");
        register("language.short.leggings", "Legs");
        register("language.short.boots", "Boots");
        register("language.short.wood", "&6Wood");
        register("language.short.stone", "&7Ston");
        register("language.short.leather", "&6Lthr");
        register("language.short.chainmail", "&7Chml");
        register("language.short.gold", "&eGold");
        register("language.short.iron", "&fIron");
        register("language.short.diamond", "&9Dimd");
        register("language.short.netherite", "&5Neth");
        register("language.short.level", "Lvl");
        register("bars.health", "&cHealth: ");
        register("bars.mana", "&bMana: ");
        register("bars.stamina", "&aStamina: ");
        register("bars.shield", "&eShield: ");
        register("bars.exp", "&2Experience: ");
        // chat.select and chat.question are reached by full path from commands texts, while
        // chat.skill and chat.level-up fill {skill} and {level-up} in other chat.* texts.
        register("chat.select", "&f[&9Select&f] ");
        register("chat.question", "&f[&9?&f]");
        register("chat.skill", "&7[&2⭐&7]");
        register("chat.level-up", "&7[&dLevel Up&7] ");
        register("chat.party.icon", "&a[Party]");
        // With prefix "chat", {party.icon} resolves to chat.party.icon, so every party message
        // begins with that text.
        register("chat.party.in-party", "{party.icon}&c Sorry, you're already in a party.");
        register("chat.party.join-other", "{party.icon} &f$1&7 has joined the party!");
        register("chat.party.join", "{party.icon}&7 You're now in &f$1&7's party.");
        register("chat.party.no-invite", "{party.icon}&7 Sorry, &f$1&7 has not invited you to their party.");
        register("chat.party.no-match", "{party.icon}&7 Sorry, &f$1&7 does not match anyone in-game.");
        register("chat.party.alone", "{party.icon} &cYou are not in a party.");
        register("chat.party.empty", "{party.icon} &cYour party is empty.");
        register("chat.party.invite-self", "{party.icon}&c You cannot invite yourself.");
        register("chat.party.chat-leader", "{party.icon}&e $1&a:&3 $2");
        register("chat.party.chat-normal", "{party.icon}&7 $1&a:&3 $2");
        register("chat.party.create", "{party.icon} &aYour party has been created!");
        register("chat.party.not-leader", "{party.icon}&c You are not the leader of this party!");
        register("chat.party.combat-warning", "{party.icon} &7You cannot use that command whilst your party is in combat!");
        register("chat.party.full", "{party.icon}&cYour party is full!");
        register("chat.party.invite", "{party.icon} &f$1 has invited you to their party.");
        register("chat.party.component", "{party.icon} &7 to accept &f$1&7's party invitation.");
        register("chat.party.was-invited", "{party.icon} &f$1&7 has been invited to your party.");
        register("chat.party.not-in-party", "{party.icon} &cThat player is not in your party!");
        register("chat.party.no-kick", "{party.icon} &cYou cannot kick that player from the party at this time!");
        register("chat.party.no-leave", "{party.icon} &cYou cannot leave the party at this time!");
        register("chat.party.kicked", "{party.icon} &f$1&7 has been kicked from the party.");
        register("chat.party.leave", "{party.icon} &f$1&7 has left the party.");
        register("chat.party.pvp", "{party.icon} &7PvP is now $1&7!");
        register("chat.party.disband", "{party.icon} &7The party has been disbanded.");
        register("chat.party.current-leader", "{party.icon} &7The current party leader is &f$1&7.");
        register("chat.party.new-leader", "{party.icon} &f$1&7 is now the party leader!");
        register("chat.roll.option", "&7Your new roll option is &a$1");
        register("chat.roll.selected", "&7You have selected $1&7.");
        register("chat.roll.selected-for", "&7You have selected $1 &7for &f$2&7.");
        register("chat.roll.need-info", "&7I really need this item!");
        register("chat.roll.pass-info", "&7I have no use for this item.");
        register("chat.roll.greed-info", "&7I'd like to take this item to sell it");
        register("chat.roll.need", "&eNeed");
        register("chat.roll.greed", "&aGreed");
        register("chat.roll.pass", "&cPass");
        register("chat.roll.ask", "&7Ask");
        register("chat.roll.take", "&aTake");
        register("chat.roll.discard", "&cDiscard");
        register("chat.roll.unknown", "&7Unknown roll option called &8'$1'&7! The valid options are; &8'$2'");
        register("chat.roll.dropped-from", "&7 has dropped from &f[&7$1&f]&7!");
        register("chat.roll.dropped", "&7 has dropped!");
        register("chat.roll.single-drop", "&eThis drop will expire in $1 second(s)!");
        register("chat.roll.multiple-drop", "&eThese drops will expire in $1 second(s)!");
        // {level-up} resolves to chat.level-up, whose default ends with a space before the message
        // body.
        register("chat.leveling.gain-skill", "{level-up}&7 You now have the ability to use &f$1&7.");
        register("chat.leveling.gain-weapons", "{level-up}&7 You now have the ability to use weapons: &f$1&7.");
        register("chat.leveling.gain-offhand", "{level-up}&7 You now have the ability to use offhand: &f$1&7.");
        register("chat.leveling.gain-armor", "{level-up}&7 You now have the ability to use armor: &f$1&7.");
        register("chat.leveling.lose-skill", "{level-up}&7 You no longer have the ability to use &f$1&7.");
        register("chat.leveling.no-weapons", "{level-up}&7 You no longer have the ability to use weapons: &f$1&7.");
        register("chat.leveling.no-offhand", "{level-up}&7 You no longer have the ability to use offhand: &f$1&7.");
        register("chat.leveling.no-armor", "{level-up}&7 You no longer have the ability to use armor: &f$1&7.");
        register("chat.leveling.title", "&aLevel $level$ $class$");
        // {skill} resolves to chat.skill; $hero$ and $skill$ are left as written.
        register("chat.gain-skill", "{skill} &7$hero$ gained $skill$!");
        register("chat.lose-skill", "{skill} &7$hero$ lost $skill$!");
        register("chat.recast-not-ready", "{skill}&7 $1 recast [$2] is not ready for use!");
        register("chat.recast-not-ready-time", "{skill}&7 $1 recast [$2] can be used in $3 seconds!");
        register("chat.no-access-skill", "&cYour classes don't have access to the skill: $1.");
        register("chat.prepare-skill", "{skill}&7 $hero$ prepared $skill$!");
        register("chat.use-skill", "{skill}&7 $hero$ used $skill$!");
        register("chat.use-skill-target", "{skill}&7 $hero$ used $skill$ on $target$!");
        register("chat.begin-use-skill", "{skill}&7 $hero$ begins to use $skill$!");
        register("chat.begin-use-skill-target", "{skill}&7 $hero$ begins to use $skill$ on $target$!");
        register("chat.heal-prevented", "{skill}&7 Your target had their healing prevented!");
        register("chat.skill-cancelled", "{skill}&7 $1 stopped using $2");
        register("chat.skill-interrupt", "{skill}&7 $1 was interrupted by $3 whilst using $2!");
        register("chat.mob-interrupt", "{skill}&7 $1 was interrupted!");
        register("chat.invalid-target", "{skill}&7You cannot target that entity!");
        register("chat.no-self-target", "{skill}&7You cannot target yourself!");
        register("chat.no-target", "{skill}&7There are no valid target in sight!");
        register("chat.imbue-skill", "{skill}&7 $hero$ has imbued $skill$!");
        register("chat.unimbue-skill", "{skill}&7 $hero$ no longer has $skill$ imbued!");
        register("chat.no-health", "{skill}&7 Not enough health!");
        register("chat.no-stamina", "{skill}&7 You are too fatigued!");
        register("chat.no-mana", "{skill}&7 Not enough mana!");
        register("chat.no-level", "{skill}&7 You must be level $1 to do that.");
        register("chat.no-combat", "{skill}&7 You cannot do that whilst in combat!");
        register("chat.no-reagent", "{skill}&7 You must have $1 of $2 to do that!");
        register("chat.not-learned", "{skill}&7 You must learn that skill before using!");
        register("chat.not-prepared", "{skill}&7 You must prepare that skill before using!");
        register("chat.global-cooldown", "{skill}&7 You must wait $1s before using another skill.");
        register("chat.skill-cooldown", "{skill}&7 $1 has $2s until recovery!");

        //######################## CHAT OVERRIDES ########################//
        update("chat.no-combat", "(Not enough mana!)", s -> "{skill}&7 You cannot do that whilst in combat!");
        // Same rule as the line above, applied to chat.no-reagent.
        update("chat.no-reagent", "(Not enough mana!)", s -> "{skill}&7 You must have $1 of $2 to do that!");

        register("chat.attribute-effect-normal", "{skill}&7 $1's $2 attribute has returned to normal!");
        register("chat.attribute-effect-increase", "{skill}&7 $1's $2 attribute has been boosted!");
        register("chat.attribute-effect-decrease", "{skill}&7 $1's $2 attribute has been drained!");
        register("chat.blind-apply", "{skill}&7 $1 has been blinded!");
        register("chat.blind-expire", "{skill}&7 $1 can see again!");
        register("chat.slow-apply", "{skill}&7 $1 has been slowed!");
        register("chat.slow-expire", "{skill}&7 $1's speed returns to normal.");
        register("chat.imbuement-expire", "{skill}&7 Your weapon is no longer imbued with &f$1");
        register("chat.invisible-apply", "{skill}&7 You have become invisible.");
        register("chat.invisible-expire", "{skill}&7 You are seen once more!");
        register("chat.invuln-apply", "{skill}&7 $1 has become invulnerable!");
        register("chat.invuln-expire", "{skill}&7 $1 is once again vulnerable!");
        register("chat.health-increase", "{skill}&7 $1's health pool has been boosted!");
        register("chat.health-decrease", "{skill}&7 $1's health pool has been drained!");
        register("chat.health-normal", "{skill}&7 $1's health pool has returned to normal.");
        register("chat.mana-increase", "{skill}&7 $1's mana pool has been boosted!");
        register("chat.mana-decrease", "{skill}&7 $1's mana pool has been drained!");
        register("chat.mana-normal", "{skill}&7 $1's mana pool has returned to normal.");
        register("chat.shield-increase", "{skill}&7 $1's shield pool has been boosted!");
        register("chat.shield-decrease", "{skill}&7 $1's shield pool has been drained!");
        register("chat.shield-normal", "{skill}&7 $1's shield pool has returned to normal.");
        register("chat.stamina-increase", "{skill}&7 $1's stamina pool has been boosted!");
        register("chat.stamina-decrease", "{skill}&7 $1's stamina pool has been drained!");
        register("chat.stamina-normal", "{skill}&7 $1's stamina pool has returned to normal.");
        register("chat.mana-consume", "{skill}&7 $1's mana is being drained!");
        register("chat.mana-return", "{skill}&7 $1's mana is no longer being drained!");
        register("chat.stamina-consume", "{skill}&7 $1's stamina is being drained!");
        register("chat.stamina-return", "{skill}&7 $1's stamina is no longer being drained!");
        register("chat.shield-regen-increase", "{skill}&7 $1's shield regeneration has been accelerated!");
        register("chat.shield-regen-decrease", "{skill}&7 $1's shield regeneration has decelerated!");
        register("chat.shield-regen-normal", "{skill}&7 $1's shield regeneration has returned to normal.");
        register("chat.mana-regen-increase", "{skill}&7 $1's mana regeneration has been accelerated!");
        register("chat.mana-regen-decrease", "{skill}&7 $1's mana regeneration has decelerated down!");
        register("chat.mana-regen-normal", "{skill}&7 $1's mana regeneration has returned to normal.");
        register("chat.stamina-regen-increase", "{skill}&7 $1's mana regeneration has been accelerated!");
        register("chat.stamina-regen-decrease", "{skill}&7 $1's mana regeneration has decelerated down!");
        register("chat.stamina-regen-normal", "{skill}&7 $1's mana regeneration has returned to normal.");
        register("chat.slow-swing-apply", "{skill}&7 $1 is swinging slowly!");
        register("chat.slow-swing-expire", "{skill}&7 $1's swinging speed returns to normal.");
        register("chat.nausea-apply", "{skill}&7 $1 is nauseous!");
        register("chat.nausea-expire", "{skill}&7 $1's has overcome their nausea.");
        register("chat.vision-apply", "{skill}&7 $1's vision has been enhanced!");
        register("chat.vision-expire", "{skill}&7 $1's vision has returned to normal.");
        register("chat.root-apply", "{skill}&7 $1 has been rooted!");
        register("chat.root-expire", "{skill}&7 $1 has broken free from the root!");
        register("chat.safefall-apply", "{skill}&7 $1 has braced for landing!");
        register("chat.safefall-expire", "{skill}&7 $1 has lost safefall!");
        register("chat.silence-apply", "{skill}&7 $1 has been silenced!");
        register("chat.silence-expire", "{skill}&7 $1 is no longer silenced.");
        register("chat.sneak-apply", "{skill}&7 You are now sneaking.");
        register("chat.sneak-expire", "{skill}&7 You are no longer sneaking.");
        register("chat.speed-apply", "{skill}&7 $1 has gained a boost of speed!");
        register("chat.speed-expire", "{skill}&7 $1's speed returns to normal.");
        register("chat.stun-apply", "{skill}&7 $1 has been stunned!");
        register("chat.stun-expire", "{skill}&7 $1 is no longer stunned!");
        register("chat.walk-decrease", "{skill}&7 $1 is moving at a sluggish pace!");
        register("chat.walk-increase", "{skill}&7 $1 is now moving at a quickened pace!");
        register("chat.walk-normal", "{skill}&7 $1's movement speed returns to normal.");
        register("chat.water-breathing-apply", "{skill}&7 $1 has grown a set of gills!");
        register("chat.water-breathing-expire", "{skill}&7 $1's gills have faded!");
        register("chat.weak-apply", "{skill}&7 $1 has become weak!");
        register("chat.weak-expire", "{skill}&7 $1's strength has returned!");
        register("chat.withering-apply", "{skill}&7 $1 is withering!");
        register("chat.withering-expire", "{skill}&7 $1's is no longer withered!");
        register("chat.blood-union-message", "{skill}&7 <&4Blood Union&f> Current Level: &7");
        register("chat.firework-immunity-apply", "{skill}&7You are now immune to fireworks!");
        register("chat.firework-immunity-expire", "{skill}&7You are no longer immune to fireworks!");
        register("chat.steed.no-use", "&cCannot use while mounted!");
        register("chat.steed.no-room", "&cA steed needs breathing room!");
        register("chat.steed.returned", "&aYour saddle has been returned!");
        register("chat.steed.no-space", "&cNot enough inventory space. Your saddle has been dropped at your feet!");
        register("chat.steed.vanished", "&7Your steed has vanished!");
        register("chat.active-totem", "{skill} &cYou already have an active totem!");
        register("chat.invalid-totem", "{skill} &cInvalid totem location!");
        register("chat.totem-place", "{skill} &7$hero$ placed a &f$1&7 totem!");
        register("chat.craft-warn", "&cPlease have an empty cursor when grabbing the result.");
        register("chat.drop-item", "&7Items have been dropped at your feet!");
        // The skill texts contain no brace placeholders, so get returns them only
        // color-translated.
        register("skill.no-use", "&8You cannot use this skill right now!");
        register("skill.error", "&8Something went wrong using this skill!");
        register("skill.disabled", "&7You cannot use that skill whilst disabled!");
        register("skill.silenced", "&7You cannot use that skill while silenced!");
        register("skill.rooted", "&7You cannot use that skill while rooted!");
        register("skill.unknown", "???");
        register("skill.invalid-args", "&cInvalid argument range!");
        register("skill.is-blinded", "&7You cannot target anything whilst blinded!");
        register("skill.is-invuln", "&7You cannot damage that target whilst you are invulnerable!");
        register("skill.target.no-damage", "&7You cannot damage that target right now!");
        register("skill.target.dead", "&7Target is dead!");
        register("skill.target.other-dimension", "&7Target is in another dimension!");
        register("skill.target.no-range", "&7Target is not in range!");
        register("skill.target.untargetable", "&7Target cannot be targeted!");
        register("skill.target.no-target", "&7Could not find a target!");
        register("skill.target.no-enemy", "&7Target is not an enemy!");
        register("skill.target.no-ally", "&7Target is not an ally!");
        register("skill.full-health-self", "&7You are already at full health.");
        register("skill.full-health-target", "&7Target is already fulled healed.");
        register("skill.description.health-cost", "&cHealth Cost: &f&n$1");
        register("skill.description.stamina-cost", "&aStamina Cost: &f&n$1");
        register("skill.description.mana-cost", "&bMana Cost: &f&n$1");
        register("skill.description.cast-range", "&eCast Range: &f&n$1 blocks");
        register("skill.description.cast-time", "&eCast Time: &f&n$1 second(s)");
        register("skill.description.cooldown", "&eCooldown &f&n$1");
        register("skill.description.reagent", "&dReagent: &f&n$1 x $2");
        register("skill.description.is-passive", "&6&o-Has Passive Effects");
        register("skill.description.is-targeted", "&6&o-Requires Target");
        register("skill.description.silenceable", "&6&o-Silenceable");
        register("skill.description.interrupting", "&6&o-Interrupting");
        register("skill.description.uninterruptable", "&6&o-Unterruptable");
        register("skill.description.no-self-target", "&6&o-No Self Targeting");
        register("skill.description.aggressive", "&6&o-Enemies Only");
        register("skill.description.friendly", "&6&o-Allies Only");
        register("skill.description.song", "&6&o-No Casting Slowdown");
        register("skill.targeting-paradox", "&cTargeting paradox! The flags $1 and $2 cannot be used together!");
        register("skill.targeting-paradox-skill", "&cTargeting paradox! The flag $1 cannot be used with skill of type $2!");
        register("skill.redundant-targeting", "&cRedundant targeting! The flag $1 is redundant when used with the flag $2!");
        register("skill.resisted", "&f$1&7 has resisted &f$2!");
        register("skill.passive", "&f$1&7 is a pasive skill and cannot be used!");
        register("skill.runestone.missing", "&7You must be holding a &f$1&7 in order to imbue Runestones.");
        register("skill.runestone.deny-region", "&7You cannot imbue a Runestone in a region you have no access to!");
        register("skill.runestone.deny-item", "&7You cannot imbue a Rune to that item!");
        register("skill.runestone.uses-description", "&3Uses | $1");
        register("skill.runestone.uses", "&a$1&7/&a$2");
        register("skill.runestone.unlimited", "&aUnlimited");
        register("skill.runestone.location", "&3Location &7| &a$1 &7: &a$2, $3, $4");
        register("skill.runestone.creator", "&9Imbued by &3$1");
        register("skill.runestone.deny-block", "&7You cannot place Runestones as blocks!");
        // Texts under hero use "hero" as the placeholder prefix.
        register("hero.attribute-reduce", "&aYour &f$1&a attribute has been reduced by &f$2&a! It is now &f$3&a.");
        register("hero.lose-all-exp", "&cYou've lost all your experience and have been reset to $1 for dying!");
        register("hero.mount-flee", "&7Your mount has suffered too much damage and has fled!");
        register("hero.outside-pvp-range", "&7That player is outside of your level range!");
        register("hero.low-level-pvp", "&7You are not a high enough level to PvP!");
        register("hero.target-low-level-pvp", "&7Your target is not a high enough level to PvP!");
        register("hero.gain-exp", "$1: Gained $2 Exp");
        register("hero.lose-exp", "$1: Lost $2 Exp");
        register("hero.level", "Lvl &f$1 $2");
        register("hero.master", "$name$&7 has become a master &3$class$&7!");
        // With prefix "hero", {level} resolves to hero.level ("Lvl &f$1 $2"), not to
        // commands.level.
        register("hero.gain-level", "&7You gained a level! ({level})");
        register("hero.lose-level", "&7You lost a level! ({level})");
        register("hero.no-equipment-weight", "&7You do not have enough equipment weight to wear that &f$1.&7Use &f/stats &7or &f/hero armor &7to show your equipment weight.");
        register("hero.current-equipment-weight", "&7Your current equipment weight is: &f$1&7/&f$2");
        // This path and the next are in allowedConflicts, so registering them again refreshes them
        // from config without a warning.
        register("hero.enter-combat", "&8You have entered combat!");
        register("hero.exit-combat", "&8You have left combat!");
        register("hero.not-trained-attribute", "&cYou require &f$1 $2 &cto use that item!");
        register("hero.not-trained", "&cYou are not trained to use a &o$1&r&c in that slot!");
        register("hero.not-trained-combat", "&cYou are not trained to use a &o$1&r&c whilst in combat!");
        register("hero.not-trained-required", " Requires $requirements$!");
        register("hero.not-trained-weapon", "&c$1 cannot use weapon '$2'.");
        register("hero.no-block-exp", "&7You have placed a block too recently to gain any experience.");
        register("hero.no-combat-item", "&7You cannot use that item in combat!");
        register("hero.no-combat-food", "&7You cannot use food in combat!");
        register("hero.no-bind-found", "&cCould not find skill for this bind '$1'!");
        // Also in allowedConflicts, like the combat texts above.
        register("hero.bonus-message", "&7Bonus experience time is enabled!");
        register("hero.food-regen-apply", "&7You are regenerating health.");
        register("hero.food-regen-expire", "&7You have stopped regenerating health.");
        register("hero.stamina.fatigue-weapon", "&7You are too fatigued to swing your weapon!");
        register("hero.stamina.fatigue-bow", "&7You are too fatigued to fire a bow!");
        register("hero.stamina.fatigue-sprint", "&7You are too fatigued to start sprinting!");
        register("hero.stamina.fatigue-shield", "&7You are too fatigued to block!");


        // Save any files that should now exist
        if (file != null) {
            // file is null when translations.yml could not be created or loaded; the defaults then
            // live in memory for this run only.
            saveTranslations(file);
        }
    }

    /**
     * Gets the translation file from disk. If it doesn't exist a file is
     * created ready for loading
     *
     * @param plugin instance of heroes
     * @return {@link File} containing translations, or null
     *          if the file could not be created or loaded
     */
    @Nullable
    private File getTranslationFile(Heroes plugin) {
        // The file sits in the plugin's data folder.
        File file = new File(plugin.getDataFolder(), "translations.yml");
        // config is always assigned here, even when reading fails, so load never sees it null. A
        // failed read leaves it empty, and every path then gets its default for this run.
        this.config = new YamlConfiguration();
        if (file.exists()) { // Translations file exists, load configuration from disk
            try {
                this.config.load(file);
            } catch (IOException | InvalidConfigurationException e) {
                Heroes.log(Level.WARNING,
                        "There was an issue loading translations.yml. Default translations will be used for now. Please fix your config!" + e.getMessage(), e);
                // A null file tells load to skip saving, so the defaults are not saved over it.
                file = null;
            }
        } else { // Doesn't exist on disk, so create blank file
            try {
                // If the data folder does not exist yet, createNewFile throws IOException and the
                // file is treated as unavailable.
                file.createNewFile();
            } catch (IOException e) {
                // Cannot create file
                Heroes.log(Level.WARNING, "Could not create translations.yml! " + e.getMessage(), e);
                file = null;
            }
        }
        // Each failing branch returns null. A freshly created file is empty, so load writes every
        // default into it.
        return file;
    }

    /**
     * Writes the whole config, user values and newly added defaults together. A failure is only
     * logged, and the in-memory translations stay in use.
     */
    private void saveTranslations(@NotNull File file) {
        try {
            config.save(file);
        } catch (IOException e) {
            Heroes.log(Level.WARNING, "An error occurred whilst trying to save translations.yml! " + e.getMessage(), e);
        }
    }

    /**
     * Wraps a fixed default in a supplier; the lambda is evaluated only when checkPath finds the
     * path missing.
     */
    public void register(String path, String defaultValue) {
        register(path, () -> defaultValue);
    }

    /**
     * Rewrites a stored single-string translation when its whole text, with § turned back into &,
     * matches expectedValue. parser receives capture group 1, and its result goes to config as
     * written and to the map color-translated. expectedValue must contain at least one capturing
     * group, because group(1) is read. The change reaches disk only on a later save, which load
     * does at its end.
     */
    public void update(String path, @NonNls @NotNull String expectedValue, Function<String, String> parser) {
        // Only registered paths can be updated, so in load every update call follows the register
        // call for the same path.
        if (!translations.containsKey(path)) {
            Heroes.log(Level.WARNING, "Attempted to update translation for key " + path + " which no longer exists!");
            return;
        }
        if (path.contains(".")) {
            // If config no longer held the path, the current map text, with § codes rather than &,
            // would be written as its value.
            checkPath(path, () -> translations.get(path));
        }
        if (this.config.isList(path)) {
            // List translations cannot be updated
            Heroes.log(Level.WARNING, "Update function cannot be used on a list translation! Illegal method for key " + path);
        } else if (this.config.isString(path)) {
            // The file may hold § codes directly, while patterns use &; converting § back lets a
            // pattern written with & match either form. isString above has already made the
            // getString result non-null.
            String raw = Objects.requireNonNull(config.getString(path).replaceAll("§", "&"), "Value at path cannot be null!");
            // expectedValue is a regex, so its metacharacters take effect; the parentheses in
            // "(Not enough mana!)" form the group that is passed to the parser.
            Matcher matcher = Pattern.compile(expectedValue).matcher(raw);
            // matches() requires the entire value to match, not a substring; without a match
            // neither store changes.
            if (matcher.matches()) {
                final String result = parser.apply(matcher.group(1));
                config.set(path, result);
                // config keeps the & form and the map the translated one, the same split register
                // uses.
                translations.put(path, ChatColor.translateAlternateColorCodes('&', result));
            }
        }
    }

    /**
     * Loads one path into the map. It refuses a repeat outside allowedConflicts, writes the
     * default into config when the file lacks the path, then copies the config value into the map.
     * A path without a dot gets no default, so unless the file already has it nothing is stored
     * and get will warn. For dotted paths, checkPath leaves a list or a string at the path, so one
     * of the branches below always stores something.
     */
    private void register(String path, Supplier<String> defaultValue) {
        // The first registration wins; a repeat leaves both the stored text and the file
        // untouched.
        if (this.translations.containsKey(path) && !this.allowedConflicts.contains(path)) {
            Heroes.log(Level.WARNING, "Encountered translation conflict! Attempted to register translation at path '" + path + "', however a translation already exists! This is a developer bug!");
            return;
        }
        if (path.contains(".")) {
            checkPath(path, defaultValue);
        }
        // A list value comes either from a multi-line default or from the user writing the lines
        // as a YAML list.
        if (this.config.isList(path)) {
            StringBuilder builder = new StringBuilder();
            this.config.getStringList(path).forEach(line -> builder.append(ChatColor.translateAlternateColorCodes('&', line)).append("\n"));
            // An empty list leaves the builder empty, and the guard avoids deleting from it; the
            // path then maps to "", which getRaw treats the same as a missing path.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.lastIndexOf("\n"));
            }
            translations.put(path, builder.toString());
        } else if (this.config.isString(path)) {
            String value = config.getString(path);
            this.translations.put(path, ChatColor.translateAlternateColorCodes('&', value));
        }
    }

    // Ensure any paths leading to this value exist
    private void checkPath(String path, Supplier<String> defaultValue) {
        // Splits "a.b.c" into segments. The loop makes sure sections exist for the earlier
        // segments, and on the last segment writes the default if the path holds neither a list
        // nor a string.
        String[] paths = path.split("\\."); // Get each sub config path
        for (int i = 0; i < paths.length; i++) {
            // For "a.b.c" this branch runs at i = 0 and i = 1 and builds from the segments before
            // i, giving "" and then "a". The direct parent "a.b" is not built in this loop;
            // config.set below creates it.
            if (i + 1 < paths.length) {
                // If the next path isn't the value path, so it must be a sub path
                StringBuilder builder = new StringBuilder();
                // Build up new path
                for (int j = 0; j < i; j++) {
                    // Dots go only between segments, so the built path never starts or ends with
                    // one.
                    if (j > 0) {
                        builder.append('.');
                    }
                    builder.append(paths[j]);
                }
                String subPath = builder.toString();

                // Create the sub path if needed
                if (!config.isConfigurationSection(subPath)) {
                    config.createSection(subPath);
                }
            } else if (!config.isList(path) && !config.isString(path)) {
                // Translation doesn't exist, so create default for it
                final String value = defaultValue.get();
                // A value already present as a list or string is kept, so user edits survive;
                // anything else at the path, such as a number, is replaced by the default.
                if (value.contains("\n")) {
                    // Each line becomes its own YAML list entry, and register joins them back with
                    // "\n".
                    config.set(path, Lists.newArrayList(value.split("\n")));
                } else {
                    config.set(path, value);
                }
            }
        }
    }
}
