/*
 * Starts and stops the plugin. onEnable copies default files, loads the config into the static
 * properties and loads translations. It then hooks the optional plugins that are present and
 * builds the managers in a fixed order, loading skills before classes. Only when the classes load
 * does it register commands and listeners and create a Hero for each player already online.
 * onDisable saves every cached hero, stops the UI and effect rendering, and shuts storage down
 * last. The static instance, properties and econ fields let other code reach shared state without
 * holding the plugin.
 */
package com.caltevik.heroes;

import com.caltevik.heroes.characters.CharacterDamageManager;
import com.caltevik.heroes.characters.CharacterManager;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.MonsterProvider;
import com.caltevik.heroes.characters.classes.HeroClassManager;
import com.caltevik.heroes.characters.party.PartyManager;
import com.caltevik.heroes.characters.skill.SkillConfigManager;
import com.caltevik.heroes.characters.skill.SkillManager;
import com.caltevik.heroes.command.CommandHandler;
import com.caltevik.heroes.command.commands.*;
import com.caltevik.heroes.feature.roll.BukkitItemRoll;
import com.caltevik.heroes.feature.roll.EcoCreatureItemRoll;
import com.caltevik.heroes.feature.roll.HeroRollCommand;
import com.caltevik.heroes.feature.roll.ItemRollManager;
import com.caltevik.heroes.feature.scoreboard.ScoreboardFeature;
import com.caltevik.heroes.integrations.citizens.CitizensNPCListener;
import com.caltevik.heroes.integrations.mythic.MythicInjector;
import com.caltevik.heroes.items.ComplexItemMatcher;
import com.caltevik.heroes.items.EmptyItemHandler;
import com.caltevik.heroes.items.ItemHandler;
import com.caltevik.heroes.items.mmoitems.MMOItemHandler;
import com.caltevik.heroes.items.relics.HeroAttributeTypes;
import com.caltevik.heroes.libs.slikey.effectlib.EffectManager;
import com.caltevik.heroes.listeners.CustomDurabilityManager;
import com.caltevik.heroes.listeners.DurabilityConfig;
import com.caltevik.heroes.listeners.ExpBoostListener;
import com.caltevik.heroes.listeners.damage.DamageHandler;
import com.caltevik.heroes.storage.StorageManager;
import com.caltevik.heroes.ui.EntityHealthDisplay;
import com.caltevik.heroes.util.FireBlockManager;
import com.caltevik.heroes.util.Properties;
import com.caltevik.heroes.util.translation.Translations;
import com.caltevik.items.api.ItemPlugin;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

import to.hc.common.bukkit.callback.CallbackCommand;
import to.hc.common.bukkit.ui.UIManager;
import to.hc.common.bukkit.util.NMSHacks;

/**
 * The plugin: creates the managers, opens storage, loads the classes and registers the commands,
 * the listeners and the hooks into the plugins that are present.
 */
public class Heroes extends JavaPlugin {

    /**
     * Assigned and loaded from the config in onEnable, so it is null until then; logIfDebug checks
     * for that null.
     */
    public static Properties properties;
    public static Translations translations;
    /**
     * Set only by setupEconomy, and only when Vault is installed and an Economy provider is
     * registered at enable time; otherwise it stays null and callers must check for that.
     */
    public static Economy econ;

    /**
     * Set in the constructor rather than in onEnable, so getInstance and the static log methods
     * work from construction on; before that, the log methods would throw on the null instance.
     */
    private static Heroes instance;

    private CharacterManager characterManager;
    private HeroClassManager classManager;
    private SkillManager skillManager;
    private SkillConfigManager skillConfigs;
    private CharacterDamageManager damageManager;
    private com.caltevik.heroes.characters.effects.EffectManager effectManager;
    private EffectManager effectLibManager;
    private CommandHandler commandHandler;
    private StorageManager storageManager;
    private UIManager uiManager;
    private ScoreboardFeature scoreboardFeature;
    private PartyManager partyManager;
    private FireBlockManager fireBlockManager;
    private ItemPlugin itemPlugin;
    /**
     * Starts as an EmptyItemHandler so callers get a handler even when no item plugin is found;
     * registerListeners replaces it with an MMOItemHandler when MMOItems is present.
     */
    private ItemHandler itemHandler = new EmptyItemHandler();

    public Heroes() {
        instance = this;
    }

    public static Heroes getInstance() {
        return instance;
    }

    public static void log(Level level, String message) {
        instance.getLogger().log(level, message);
    }

    public static void log(Level level, String message, Throwable thrown) {
        instance.getLogger().log(level, message, thrown);
    }

    /**
     * Does nothing before properties is loaded or while debug is off, so it can be called from
     * code that runs before onEnable finishes.
     */
    public static void logIfDebug(Level level, String message) {
        if (properties != null && properties.debug) {
            log(level, message);
        }
    }

    /**
     * Same as logIfDebug, under a second name.
     */
    public static void debugLog(Level level, String message) {
        logIfDebug(level, message);
    }

    @Override
    public void onEnable() {
        // Bukkit writes the bundled config.yml only when none exists, so an edited config is kept.
        saveDefaultConfig();
        // The default class files are copied only when the classes folder is missing entirely; if
        // the folder exists, even empty, nothing is copied, so a single deleted class file is not
        // restored.
        if (!new File(getDataFolder(), "classes").exists()) {
            for (String name : new String[]{"Adventurer", "Warrior", "Mage", "Crafter", "Human", "Elf"}) {
                saveResource("classes/" + name + ".yml", false);
            }
        }
        // Each skill file is checked on its own, so a missing one is restored while an existing
        // one is left alone and saveResource is never asked to write over it.
        for (String name : new String[]{"script-skills.yml", "potion-skills.yml"}) {
            if (!new File(getDataFolder(), name).exists()) {
                saveResource(name, false);
            }
        }
        // These types must be registered before the first getConfig call below, so that entries of
        // these types in the config are read back as objects rather than plain maps.
        ConfigurationSerialization.registerClass(ComplexItemMatcher.class);
        ConfigurationSerialization.registerClass(DurabilityConfig.class);
        properties = new Properties();
        properties.load(getConfig());
        new Translations(this).load(this);

        setupEconomy();
        // getPlugin returns null when Items is absent; the cast of null succeeds, attribute
        // registration is skipped, and getItemPlugin then returns null.
        itemPlugin = (ItemPlugin) getServer().getPluginManager().getPlugin("Items");
        if (itemPlugin != null) {
            itemPlugin.getItemManager().registerAttributeTypes(Arrays.asList(HeroAttributeTypes.ATTRIBUTE, HeroAttributeTypes.CLASS_REQUIREMENT, HeroAttributeTypes.DAMAGE,
                    HeroAttributeTypes.HEALTH, HeroAttributeTypes.MANA, HeroAttributeTypes.MANA_REGEN, HeroAttributeTypes.STAMINA, HeroAttributeTypes.STAMINA_COST,
                    HeroAttributeTypes.STAMINA_REGEN), this);
        }
        // Checked once here; registerListeners reuses this flag instead of looking the plugin up
        // again.
        MonsterProvider.isMythicMobsEnabled = getServer().getPluginManager().getPlugin("MythicMobs") != null;
        if (properties.mobHealthDistanceModified) {
            MonsterProvider.addHealthDistanceModify();
        }
        if (properties.mobExpDistanceModified) {
            MonsterProvider.addExpDistanceModify();
        }
        if (properties.mobDamageDistanceModified) {
            MonsterProvider.addDamageDistanceModify();
        }

        NMSHacks.init();
        effectLibManager = new EffectManager(this);
        uiManager = new UIManager();
        scoreboardFeature = new ScoreboardFeature(this, getConfig().getConfigurationSection("scoreboard"));
        commandHandler = new CommandHandler();
        // Managers are built one at a time, each taking the plugin; until a manager is assigned,
        // its getter returns null, so a constructor that reaches a later manager through the
        // plugin would get null.
        skillConfigs = new SkillConfigManager(this);
        storageManager = new StorageManager(this);
        characterManager = new CharacterManager(this);
        damageManager = new CharacterDamageManager(this);
        effectManager = new com.caltevik.heroes.characters.effects.EffectManager(this);
        partyManager = new PartyManager(this);
        skillManager = new SkillManager(this);
        skillManager.loadSkills();
        classManager = new HeroClassManager(this);
        // If loading classes fails, the plugin disables itself and returns before commands,
        // listeners and online players are set up.
        if (!classManager.loadClasses(new File(getDataFolder(), "classes"))) {
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        registerCommands();
        registerListeners();
        // Players who are already online, for example after a reload, have their hero fetched now;
        // the returned Hero is not used, so the call is made only for its effect.
        for (org.bukkit.entity.Player player : getServer().getOnlinePlayers()) {
            characterManager.getHero(player);
        }
    }

    @Override
    public void onDisable() {
        // The null checks cover an onEnable that ended before these objects were built.
        if (characterManager != null) {
            for (Hero hero : characterManager.getHeroes()) {
                // Every cached hero is saved with true before storage is shut down below, so the
                // saves are issued while storage is still open.
                characterManager.saveHero(hero, true);
            }
        }
        if (uiManager != null) {
            uiManager.disable();
        }
        if (effectLibManager != null) {
            effectLibManager.dispose();
        }
        if (storageManager != null) {
            storageManager.getStorage().shutdown();
        }
    }

    /**
     * Returns early without touching econ when Vault is absent. When Vault is present but no
     * Economy provider is registered yet, econ is also left null.
     */
    private void setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return;
        }
        RegisteredServiceProvider<Economy> provider = getServer().getServicesManager().getRegistration(Economy.class);
        if (provider != null) {
            econ = provider.getProvider();
        }
    }

    /**
     * All subcommands go into one CommandHandler, which then serves as executor and tab completer
     * for each top-level label. Every label must be declared in plugin.yml, or getCommand returns
     * null and setExecutor throws.
     */
    private void registerCommands() {
        commandHandler.addCommand(new InfoCommand(this));
        commandHandler.addCommand(new WhoisCommand(this));
        commandHandler.addCommand(new StatsInfoCommand(this));
        commandHandler.addCommand(new AdminStatsInfoCommand(this));
        commandHandler.addCommand(new ProgressInfoCommand(this));
        commandHandler.addCommand(new ArmorWeightCommand(this));
        commandHandler.addCommand(new RacesCommand(this));
        commandHandler.addCommand(new RaceCommand(this));
        commandHandler.addCommand(new AdminRaceCommand(this));
        commandHandler.addCommand(new AdminResetRaceCommand(this));
        commandHandler.addCommand(new AdminSkillLearnCommand(this));
        commandHandler.addCommand(new AdminSkillLevelCommand(this));
        commandHandler.addCommand(new AdminSkillPrepareCommand(this));
        commandHandler.addCommand(new AdminSkillVersionCommand(this));
        commandHandler.addCommand(new AdminShieldCommand(this));
        commandHandler.addCommand(new BoostCommand(this));
        commandHandler.addCommand(new AttributeAddCommand(this));
        commandHandler.addCommand(new AttributeInfoCommand(this));
        commandHandler.addCommand(new AttributeResetCommand(this));
        commandHandler.addCommand(new AttributesCommand(this));
        commandHandler.addCommand(new InfoBarCommand(this));
        commandHandler.addCommand(new SidebarCommand(this));
        commandHandler.addCommand(new PartyHelpCommand(this));
        commandHandler.addCommand(new PartyInviteCommand(this));
        commandHandler.addCommand(new PartyAcceptCommand(this));
        commandHandler.addCommand(new PartyChatCommand(this));
        commandHandler.addCommand(new PartyKickCommand(this));
        commandHandler.addCommand(new PartyLeadCommand(this));
        commandHandler.addCommand(new PartyLeaveCommand(this));
        commandHandler.addCommand(new PartyModeCommand(this));
        commandHandler.addCommand(new PartyWhoCommand(this));
        commandHandler.addCommand(new HeroRollCommand(this));
        // The NPC commands are added only when Citizens is loaded at enable time.
        if (getServer().getPluginManager().getPlugin("Citizens") != null) {
            commandHandler.addCommand(new NPCCommand(this));
            commandHandler.addCommand(new NPCInfoCommand(this));
        }
        for (String label : new String[]{"hero", "attribute", "attributes", "stats", "boost", "party", "skill"}) {
            getCommand(label).setExecutor(commandHandler);
            getCommand(label).setTabCompleter(commandHandler);
        }
        // callback has its own executor, outside the CommandHandler; the clickable chat prompts in
        // the tests run through it.
        getCommand("callback").setExecutor(new CallbackCommand());
    }

    /**
     * Listeners are registered with Bukkit in this order. The FireBlockManager and the item
     * handler are set up here too, but neither is passed to register.
     */
    private void registerListeners() {
        register(characterManager);
        register(new DamageHandler(this));
        register(new ExpBoostListener(this));
        register(uiManager);
        register(new EntityHealthDisplay());
        // ItemRollManager is a shared instance taken from get(); the other listeners are created
        // here.
        register(ItemRollManager.get());
        register(new BukkitItemRoll());
        fireBlockManager = new FireBlockManager(this);
        // Custom durability is wired in only if the flag is on at enable time; changing the flag
        // later has no effect until the plugin is enabled again.
        if (properties.customDurabilityEnabled) {
            register(new CustomDurabilityManager(this));
        }
        Plugin citizens = getServer().getPluginManager().getPlugin("Citizens");
        if (citizens != null) {
            register(new CitizensNPCListener(this));
        }
        // Uses the MythicMobs flag set in onEnable.
        if (MonsterProvider.isMythicMobsEnabled) {
            register(new MythicInjector(this));
        }
        if (getServer().getPluginManager().getPlugin("ecoCreature") != null) {
            register(new EcoCreatureItemRoll());
        }
        Plugin mmoItems = getServer().getPluginManager().getPlugin("MMOItems");
        if (mmoItems != null) {
            itemHandler = new MMOItemHandler(mmoItems, this);
        }
    }

    /**
     * Every listener is registered under this plugin, so Bukkit drops them all when the plugin is
     * disabled.
     */
    private void register(Listener listener) {
        getServer().getPluginManager().registerEvents(listener, this);
    }

    public CharacterManager getCharacterManager() {
        return characterManager;
    }

    public HeroClassManager getClassManager() {
        return classManager;
    }

    public SkillManager getSkillManager() {
        return skillManager;
    }

    public SkillConfigManager getSkillConfigs() {
        return skillConfigs;
    }

    public CharacterDamageManager getDamageManager() {
        return damageManager;
    }

    public com.caltevik.heroes.characters.effects.EffectManager getEffectManager() {
        return effectManager;
    }

    public EffectManager getEffectLibManager() {
        return effectLibManager;
    }

    public CommandHandler getCommandHandler() {
        return commandHandler;
    }

    public StorageManager getStorageManager() {
        return storageManager;
    }

    public UIManager getUIManager() {
        return uiManager;
    }

    public ScoreboardFeature getScoreboardFeature() {
        return scoreboardFeature;
    }

    public PartyManager getPartyManager() {
        return partyManager;
    }

    public FireBlockManager getFireBlockManager() {
        return fireBlockManager;
    }

    public ItemPlugin getItemPlugin() {
        return itemPlugin;
    }

    public ItemHandler getItemHandler() {
        return itemHandler;
    }
}
