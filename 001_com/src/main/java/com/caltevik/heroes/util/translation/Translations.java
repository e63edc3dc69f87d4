/*
 * Loads player-facing message texts from translations.yml in the plugin data folder and fills in
 * built-in defaults for any path the file lacks. The constructor reads or creates the file into
 * config. load() then registers each path: register writes a default into config where the path
 * holds neither a string nor a list, copies the config value with & colour codes converted into
 * the translations map, and finally saves the merged config back to disk. get() reads a key from
 * that map and expands {name} tokens, looking first under the key's first segment and then at top
 * level. A missing path logs a warning and yields empty text, so the constructor must run, then
 * load(), before get() returns anything.
 */
package com.caltevik.heroes.util.translation;

import com.google.common.collect.Lists;
import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.mysql.jdbc.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.bukkit.ChatColor;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * One instance holds a single YAML tree and a single lookup map, and the constructor stores it in
 * the static Heroes.translations so other code reaches it without a reference to this object.
 */
public class Translations {

    /**
     * Maps a full dotted path to its text with & colour codes already converted. Only register
     * puts values here, and only from config, so an entry exists only once its path has been
     * registered.
     */
    private final Map<String, String> translations = new HashMap<>();
    /**
     * Matches a brace-wrapped run of non-whitespace characters such as {party.icon}; a token
     * containing a space, such as {a b}, is not matched and stays literal in the text.
     */
    private final Pattern JOINER_REGEX = Pattern.compile("\\{([^\\s]+)\\}");
    /**
     * Paths that may be registered a second time without the conflict warning; for these, a repeat
     * register re-reads config and overwrites the stored text.
     */
    private final List<String> allowedConflicts;

    private final File file;
    /**
     * Created in getTranslationFile, filled with missing defaults by checkPath, read back by
     * register and written out by saveTranslations.
     */
    private FileConfiguration config;

    /**
     * Starts as whether the PlaceholderAPI plugin is present, but load() replaces it with the
     * config flag, which defaults to false even when the plugin is installed.
     */
    public boolean placeholderApiEnabled;
    /**
     * Written to config as the default when message-spam-cooldown is missing or not a whole
     * number, then replaced by the configured value in load().
     */
    private long spamCooldown = 500L;

    public Translations(Heroes plugin) {
        // Published before any text is loaded; until load() runs the map is empty and every lookup
        // through this instance logs a warning and returns empty text.
        Heroes.translations = this;
        placeholderApiEnabled = plugin.getServer().getPluginManager().getPlugin("PlaceholderAPI") != null;

        // These three paths are exempt from the duplicate-registration check in register.
        allowedConflicts = new ArrayList<>();
        allowedConflicts.add("hero.enter-combat");
        allowedConflicts.add("hero.exit-combat");
        allowedConflicts.add("hero.bonus-message");

        // This also assigns config as a side effect, so load() depends on the constructor having
        // run first. A null file means translations.yml could not be created or loaded, and nothing is saved
        // later.
        file = getTranslationFile(plugin);
    }

    /**
     * Looks up an exact path with no {token} expansion. A missing path logs a warning and returns
     * an empty string rather than null, so callers and parse can use the result directly.
     */
    @NotNull
    protected String getRaw(String key) {
        String translation = translations.get(key);
        if (translation == null) {
            translation = "";
            // The warning names the full path looked up, which for a token inside parse is the
            // prefixed path when neither form exists.
            Heroes.log(Level.WARNING, "Translation not found for path " + key);
        } else {
            // Converts & codes such as &7 into Minecraft colour codes before returning.
            translation = ChatColor.translateAlternateColorCodes('&', translation);
        }
        return translation;
    }

    /**
     * Expands tokens in one pass over the original phrase. The matcher stays bound to the text it
     * was given, and getRaw returns unexpanded text, so a token that appears inside substituted
     * text is left as it is.
     */
    @NotNull
    protected String parse(String prefix, String phrase) {
        // Replaces each {key} token with the raw text at prefix.key, or at key itself when only
        // that exists. Tokens such as $1 or $lvl$ are not touched here.
        Matcher matcher = JOINER_REGEX.matcher(phrase);
        while (matcher.find()) {
            String match = matcher.group();
            // Strips the surrounding braces, e.g. {party.icon} becomes party.icon.
            String key = match.substring(1, match.length() - 1);
            // With prefix chat, party.icon becomes chat.party.icon; with a null prefix the bare
            // key is used unchanged.
            String fullKey = prefix == null ? key : prefix + "." + key;
            // Falls back to the bare key only when the prefixed path is absent and the bare one
            // exists. Example: in commands.help.hover, {chat.question} gives
            // commands.chat.question, which is not registered, so chat.question ("&f[&9?&f]") is
            // used. If neither exists, the prefixed path stays and getRaw substitutes empty text.
            if (!translations.containsKey(fullKey) && translations.containsKey(key)) {
                fullKey = key;
            }
            // String.replace substitutes every occurrence, so commands.player-summary, with
            // {level} twice, has both filled on the first match; the second match finds nothing
            // left to replace.
            phrase = phrase.replace(match, getRaw(fullKey));
        }

        return phrase;
    }

    /**
     * Fetches a key and expands its tokens using only the first segment as prefix. Example:
     * commands.info.mastered has prefix commands, so its {level} resolves to commands.level ("Lv.
     * &6$lvl$"), not commands.info.level. A key with no dot gets a null prefix, and a missing key
     * yields empty text after a warning.
     */
    protected String get(String key) {
        // split takes a regular expression, so the dot is escaped to split on literal dots.
        String[] parts = key.split("\\.");
        return parse(parts.length > 1 ? parts[0] : null, getRaw(key));
    }

    /**
     * Needs config, which only the constructor assigns. It reads the two settings, then registers
     * attribute texts and pushes them back into AttributeType, then registers every message
     * default, and last saves the merged file.
     */
    public void load(Heroes plugin) {

        // isBoolean is also false for a non-boolean value such as text, so any such value is
        // overwritten with false, not only a missing one.
        if (!config.isBoolean("use-placeholderapi-placeholders")) {
            config.set("use-placeholderapi-placeholders", false);
        }

        // Accepts an int or a long; anything else, such as a decimal or text, is replaced with the
        // current field value, 500 on the first load.
        if (!config.isLong("message-spam-cooldown") && !config.isInt("message-spam-cooldown")) {
            config.set("message-spam-cooldown", spamCooldown);
        }

        placeholderApiEnabled = config.getBoolean("use-placeholderapi-placeholders", false);
        // getLong also returns int values as a long, so either accepted form reads correctly here.
        spamCooldown = config.getLong("message-spam-cooldown");

        // Attributes
        for (AttributeType type : AttributeType.values()) {
            String name = type.name().toLowerCase();
            // The type's current display name serves as the default, so an unedited file shows the
            // built-in name.
            register("attributes." + name + ".name", type.getDisplayName());
            // The supplier runs only when checkPath must write a default, so the description text
            // is built only for a path missing from the file.
            register("attributes." + name + ".description", () -> {
                StringBuilder builder = new StringBuilder();
                type.getUnformattedDescription().forEach(d -> builder.append(d).append("\n"));
                // Removes the final newline so the value splits into exactly the description's
                // lines, which checkPath stores as a YAML list.
                builder.deleteCharAt(builder.lastIndexOf("\n"));
                return builder.toString();
            });
            // Must follow the register calls above, since get reads only from the map they fill;
            // the configured text then replaces the type's display name and description, the
            // description split back into lines on newline.
            type.setDisplayName(get("attributes." + name + ".name"));
            String[] description = get("attributes." + name + ".description").split("\n");
            type.setDescription(description);
        }

        // Each call supplies a default, and a value already in translations.yml wins. Markers like
        // $1 or $lvl$ are not touched by this class, while {word} markers are expanded by get when
        // the text is read.
        register("attribute-menu.attribute-title", "&1Attribute Information");
        register("attribute-menu.attribute-confirm-name", "&aConfirm Allocation");
        register("attribute-menu.attribute-points-available", "&7Total Available | &8$1");
        register("attribute-menu.attribute-points-remaining", "&7Left to Spend | &8$1");
        register("attribute-menu.attribute-spent", "&7Spent so far | &8$1");
        // A default containing newlines is written to the file as a YAML list of lines, four here,
        // and joined back with newlines when read.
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
        // The two literals are joined at compile time into one default string.
        register("attribute-menu.points-cost", "&7It would cost &f$1&7 of your allocation points to increase " +
                "your &f$2&7 attribute by &f$3&7.");
        register("attribute-menu.invalid", "&cInvalid attribute allocation value!");
        register("attribute-menu.no-attribute", "&cThat attribute does not exist!");
        register("attribute-menu.confirm-points", "&7You are about to spend &f$1&7 of your allocation points to" +
                " increase your &f$2&7 attribute by &f$3&7.");
        register("commands.no-player-found", "&cFailed to find a matching player for '$1'. Offline players are not supported!");

        register("commands.title", "&c--------[ &f$1 &c]--------");

        register("commands.whois.help", "Checks for anyone with the given name.");
        // These short entries are the targets of the {primary}, {secondary}, {race} and {level}
        // tokens in the summaries below, all resolved under the commands prefix.
        register("commands.primary", "&a$primary$");
        register("commands.secondary", "&9$secondary$");
        register("commands.race", "&3$race$");
        register("commands.level", "Lv. &6$lvl$");
        // Expands to commands.level, commands.primary, commands.level, commands.secondary and
        // commands.race texts, in that order, separated by the literal commas.
        register("commands.player-summary", "{level} {primary}&r, {level} {secondary}&r, {race}");
        register("commands.class-summary", "&aClass {primary}$mastered-primary$ &7| &aProfession {secondary}$mastered-secondary$");
        register("commands.race-summary", "&aRace &7- {race}");
        register("commands.level-summary", "&aLevel &7- &f$1&a/&f$2 &7| &f$3&a/&f$4");
        register("commands.exp-summary", "&aTotal Experience &7- &f$1 &7| &f$2");

        register("commands.mastered", "&eMastered");

        register("commands.info.player", "Your Stats");
        register("commands.info.other", "$1's Stats");
        register("commands.info.help", "Displays information about you, such as level and allowed armor");
        register("commands.info.experience", "XP in $class$&r $exp$");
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

        register("commands.attribute-add.help", "Allocate attribute points towards a specific attribute.");
        register("commands.attribute-info.help", "Displays information regarding attributes.");
        register("commands.attribute-reset.help", "Reset your attribute allocations.");
        register("commands.attribute-reset.cost", "&7It will cost &f$1&7 to reset your attribute allocations, but you only have &f$2&7!");
        register("commands.attribute-reset.warning", "&eYou are about to reset &c&lALL&r&e of your allocated attributes!");
        register("commands.attributes.help", "View your current attributes");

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
        // {chat.question} has no commands.chat.question entry, so get falls back to the top-level
        // chat.question path.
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
        register("commands.choose.no-class", "&cClass not found.");
        register("commands.choose.too-recent", "&7You've changed classes too recently. You must wait &c$1 &7seconds to change your class.");
        register("commands.choose.already-primary", "&7You are already set as this class!");
        register("commands.choose.already-race", "&7You are already set as this race!");
        register("commands.choose.mastered", "&cYou have mastered your class and cannot choose a new one!");
        register("commands.choose.not-primary", "&cThat is not a primary class!");
        register("commands.choose.must-master", "&cYou must master this class before swapping to another.");
        register("commands.choose.no-heroic", "&7You are not yet heroic enough to become a &f$1");
        register("commands.choose.master-all", "&f$1 &7 requires you to master: &f$2");
        register("commands.choose.master-one", "&f$1 &7 requires you to master one of: &f$2");
        register("commands.choose.no-permission", "&cYou do not have the permission for &f$1&7.");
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
        // Like commands.race.choose, this reaches chat.select through the top-level fallback,
        // since commands.chat.select is not registered.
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
        register("chat.select", "&f[&9Select&f] ");
        register("chat.question", "&f[&9?&f]");
        register("chat.skill", "&7[&2⭐&7]");
        register("chat.level-up", "&7[&dLevel Up&7] ");
        register("chat.party.icon", "&a[Party]");
        // All chat.party texts start with {party.icon}, which the chat prefix turns into
        // chat.party.icon, so editing that one path changes the icon everywhere.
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

        // {level-up} resolves to chat.level-up under the chat prefix.
        register("chat.leveling.gain-skill", "{level-up}&7 You now have the ability to use &f$1&7.");
        register("chat.leveling.gain-weapons", "{level-up}&7 You now have the ability to use weapons: &f$1&7.");
        register("chat.leveling.gain-offhand", "{level-up}&7 You now have the ability to use offhand: &f$1&7.");
        register("chat.leveling.gain-armor", "{level-up}&7 You now have the ability to use armor: &f$1&7.");
        register("chat.leveling.lose-skill", "{level-up}&7 You no longer have the ability to use &f$1&7.");
        register("chat.leveling.no-weapons", "{level-up}&7 You no longer have the ability to use weapons: &f$1&7.");
        register("chat.leveling.no-offhand", "{level-up}&7 You no longer have the ability to use offhand: &f$1&7.");
        register("chat.leveling.no-armor", "{level-up}&7 You no longer have the ability to use armor: &f$1&7.");

        // {skill} resolves to chat.skill, so every skill message shares the same leading icon.
        register("chat.gain-skill", "{skill} &7$hero$ gained $skill$!");
        register("chat.lose-skill", "{skill} &7$hero$ lost $skill$!");
        register("chat.recast-not-ready", "{skill}&7 $1 recast [$2] is not ready for use!");
        register("chat.recast-not-ready-time", "{skill}&7 $1 recast [$2] can be used in $3 seconds!");
        register("chat.no-access-skill", "&cYour classes don't have access to the skill: $1.");
        register("chat.use-skill", "{skill}&7 $hero$ used $skill$!");
        register("chat.use-skill-target", "{skill}&7 $hero$ used $skill$ on $target$!");
        register("chat.begin-use-skill", "{skill}&7 $hero$ begins to use $skill$ on $target$!");
        register("chat.begin-use-skill-target", "{skill}&7 $hero$ begins to use $skill$!");
        register("chat.heal-prevented", "{skill}&7 Your target had their healing prevented!");
        register("chat.interrupt", "{skill}&7 $1 stopped using $2");
        register("chat.mob-interrupt", "{skill}&7 $1 was interrupted!");
        register("chat.invalid-target", "{skill}&7 Invalid target!");
        register("chat.imbue-skill", "{skill}&7 $hero$ has imbued $skill$!");
        register("chat.unimbue-skill", "{skill}&7 $hero$ no longer has $skill$ imbued!");
        register("chat.no-health", "{skill}&7 Not enough health!");
        register("chat.no-stamina", "{skill}&7 You are too fatigued!");
        register("chat.no-mana", "{skill}&7 Not enough mana!");
        register("chat.no-level", "{skill}&7 You must be level $1 to do that.");
        register("chat.no-combat", "{skill}&7 Not enough mana!");
        register("chat.no-reagent", "{skill}&7 Not enough mana!");
        register("chat.not-learned", "{skill}&7 You must learn that skill before using!");
        register("chat.not-prepared", "{skill}&7 You must prepare that skill before using!");
        register("chat.global-cooldown", "{skill}&7 You must wait $1s before using another skill.");
        register("chat.skill-cooldown", "{skill}&7 $1 has $2s until recovery!");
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
        register("skill.target.dead", "&7The target has died!");
        register("skill.target.other-dimension", "&7Target is no longer in the same dimension!");
        register("skill.target.no-range", "&7Target is no longer in range!");
        register("skill.target.no-target", "&7Target can no longer be targeted!");
        register("skill.target.no-enemy", "&7Target is no longer an enemy!");
        register("skill.target.no-ally", "&7Target is no longer an ally!");
        register("skill.full-health-self", "&7You are already at full health.");
        register("skill.full-health-target", "&7Target is already fulled healed.");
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
        // Under the hero prefix, {level} resolves to hero.level ("Lvl &f$1 $2"), not to
        // commands.level.
        register("hero.gain-level", "&7You gained a level! ({level})");
        register("hero.lose-level", "&7You lost a level! ({level})");
        // The two literals are joined with no space between the sentences; the result is a single
        // line, so it is stored as a plain string.
        register("hero.no-equipment-weight", "&7You do not have enough equipment weight to wear that &f$1."
                + "&7Use &f/stats &7or &f/hero armor &7to show your equipment weight.");
        register("hero.current-equipment-weight", "&7Your current equipment weight is: &f$1&7/&f$2");
        // This path and the two others in allowedConflicts may be registered again without
        // triggering the conflict warning.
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
        register("hero.bonus-message", "&7Bonus experience time is enabled!");
        register("hero.food-regen-apply", "&7You are regenerating health.");
        register("hero.food-regen-expire", "&7You have stopped regenerating health.");

        register("hero.stamina.fatigue-weapon", "&7You are too fatigued to swing your weapon!");
        register("hero.stamina.fatigue-bow", "&7You are too fatigued to fire a bow!");
        register("hero.stamina.fatigue-sprint", "&7You are too fatigued to start sprinting!");
        register("hero.stamina.fatigue-shield", "&7You are too fatigued to block!");

        // Saves config with the defaults merged in, so a new or partial translations.yml gains
        // every missing path. This is skipped only when the file could not be created or loaded.
        if (file != null) {
            saveTranslations(file);
        }
    }

    /**
     * Also assigns a fresh config, so config is non-null after construction even when the file
     * fails. Returns the file when it was loaded or newly created, and null otherwise.
     */
    @Nullable
    private File getTranslationFile(Heroes plugin) {
        File file = new File(plugin.getDataFolder(), "translations.yml");
        config = new YamlConfiguration();

        // An existing file is parsed into config; its values then take precedence over every
        // default in load().
        if (file.exists()) {
            try {
                // If loading fails, config keeps no values and no file is returned. load()
                // therefore uses every default without saving them over this file.
                config.load(file);
            } catch (IOException | InvalidConfigurationException e) {
                Heroes.log(Level.WARNING, "There was an issue loading translations.yml. Default translations will be used for now. Please fix your config!" + e.getMessage());
                // The full stack trace is logged only in debug mode; the warning above carries
                // just the exception message.
                Heroes.logIfDebug(Level.WARNING, Util.stackTraceToString(e));
                file = null;
            }
        } else {
            try {
                // A newly created file is empty and config has no values, so load() writes every
                // default into config and saves them to this file.
                file.createNewFile();
            } catch (IOException e) {
                Heroes.log(Level.WARNING, "Could not create translations.yml!" + e);
                Heroes.logIfDebug(Level.WARNING, Util.stackTraceToString(e));
                file = null;
            }
        }
        return file;
    }

    /**
     * Writes the whole config tree, user values and merged defaults alike. A write failure is
     * logged rather than thrown, so the translations already loaded into memory remain usable.
     */
    private void saveTranslations(@NotNull File file) {
        try {
            config.save(file);
        } catch (IOException e) {
            Heroes.log(Level.WARNING, "An error occurred whilst trying to save translations.yml! " + e.getMessage());
            Heroes.logIfDebug(Level.WARNING, Util.stackTraceToString(e));
        }
    }

    /**
     * Public form for a fixed default; it wraps the string in a supplier and uses the same logic
     * as the private overload.
     */
    public void register(String path, String defaultValue) {
        register(path, () -> defaultValue);
    }

    private void register(String path, Supplier<String> defaultValue) {
        // A duplicate outside allowedConflicts keeps the first stored text and stops here, so the
        // later default and config value are ignored.
        if (translations.containsKey(path) && !allowedConflicts.contains(path)) {
            Heroes.log(Level.WARNING, "Encountered translation conflict! Attempted to register translation at path '"
                    + path + "', however a translation already exists! This is a developer bug!");
            return;
        }

        // Only a dotted path gets a default written; a path without a dot is stored only if the
        // file already has a value for it.
        if (path.contains(".")) {
            checkPath(path, defaultValue);
        }

        // For a dotted path checkPath has already left a list or string here, so one of the two
        // branches runs; any other value type stores nothing and later lookups return empty text.
        if (config.isList(path)) {
            StringBuilder builder = new StringBuilder();
            // Each list line is colour-converted separately and joined with newlines, so a
            // configured list becomes one multi-line string.
            config.getStringList(path).forEach(line -> builder.append(ChatColor.translateAlternateColorCodes('&', line)).append("\n"));
            // Guards an empty list, which stores an empty string instead of removing a newline
            // that is not there.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.lastIndexOf("\n"));
            }
            translations.put(path, builder.toString());
        } else if (config.isString(path)) {
            String value = config.getString(path);
            translations.put(path, ChatColor.translateAlternateColorCodes('&', value));
        }

    }

    /**
     * Walks the dotted segments: every non-final index ensures a section exists for a prefix, and
     * the final index writes the default at the full path when needed.
     */
    private void checkPath(String path, Supplier<String> defaultValue) {
        String[] paths = path.split("\\.");
        for (int i = 0; i < paths.length; i++) {
            if (i + 1 < paths.length) {
                StringBuilder builder = new StringBuilder();
                // Joins the segments before index i; for commands.info.hp, index 1 yields the
                // prefix commands.
                for (int j = 0; j < i; j++) {
                    if (j > 0) {
                        builder.append('.');
                    }
                    builder.append(paths[j]);
                }
                String subPath = builder.toString();
                if (!config.isConfigurationSection(subPath)) {
                    config.createSection(subPath);
                }
            } else {
                // Writes the default only when the path holds neither a list nor a string, so text
                // a user edited is kept while another value type, such as a number, is
                // overwritten.
                if (!config.isList(path) && !config.isString(path)) {
                    String value = defaultValue.get();
                    // A multi-line default is stored as a list, e.g. "&7Resets all
                    // attributes.\n&7Costs $1 currency." becomes a two-element list, matching how
                    // register joins lists back.
                    if (value.contains("\n")) {
                        config.set(path, Lists.newArrayList(value.split("\n")));
                    } else {
                        config.set(path, value);
                    }
                }
            }
        }
    }
}
