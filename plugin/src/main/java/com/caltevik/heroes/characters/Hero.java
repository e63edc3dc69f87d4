package com.caltevik.heroes.characters;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.api.annotation.NotThreadSafe;
import com.caltevik.heroes.api.annotation.ThreadSafe;
import com.caltevik.heroes.api.events.AttributeAllocationPointsChangeEvent;
import com.caltevik.heroes.api.events.CharacterRegainHealthEvent;
import com.caltevik.heroes.api.events.ExperienceChangeEvent;
import com.caltevik.heroes.api.events.HeroChangeLevelEvent;
import com.caltevik.heroes.api.events.HeroRegainHealthEvent;
import com.caltevik.heroes.api.events.HeroRegainManaEvent;
import com.caltevik.heroes.api.events.HeroRegainStaminaEvent;
import com.caltevik.heroes.api.events.ManaChangeEvent;
import com.caltevik.heroes.api.events.ShieldChangeEvent;
import com.caltevik.heroes.api.events.SkillPrepareEvent;
import com.caltevik.heroes.api.events.SkillUnprepareEvent;
import com.caltevik.heroes.api.events.StaminaChangeEvent;
import com.caltevik.heroes.attributes.AttributeSet;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.classes.ClassSkill;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.classes.HeroClass.ExperienceType;
import com.caltevik.heroes.characters.effects.CombatEffect;
import com.caltevik.heroes.characters.effects.Effect;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.common.AttributeDecreaseEffect;
import com.caltevik.heroes.characters.effects.common.AttributeIncreaseEffect;
import com.caltevik.heroes.characters.effects.common.MaxHealthDecreaseEffect;
import com.caltevik.heroes.characters.effects.common.MaxHealthIncreaseEffect;
import com.caltevik.heroes.characters.effects.common.MaxHealthPercentDecreaseEffect;
import com.caltevik.heroes.characters.effects.common.MaxHealthPercentIncreaseEffect;
import com.caltevik.heroes.characters.effects.common.MaxManaDecreaseEffect;
import com.caltevik.heroes.characters.effects.common.MaxManaIncreaseEffect;
import com.caltevik.heroes.characters.effects.common.MaxManaPercentDecreaseEffect;
import com.caltevik.heroes.characters.effects.common.MaxManaPercentIncreaseEffect;
import com.caltevik.heroes.characters.effects.common.MaxShieldDecreaseEffect;
import com.caltevik.heroes.characters.effects.common.MaxShieldIncreaseEffect;
import com.caltevik.heroes.characters.effects.common.MaxShieldPercentDecreaseEffect;
import com.caltevik.heroes.characters.effects.common.MaxShieldPercentIncreaseEffect;
import com.caltevik.heroes.characters.effects.common.MaxStaminaDecreaseEffect;
import com.caltevik.heroes.characters.effects.common.MaxStaminaIncreaseEffect;
import com.caltevik.heroes.characters.effects.common.MaxStaminaPercentDecreaseEffect;
import com.caltevik.heroes.characters.effects.common.MaxStaminaPercentIncreaseEffect;
import com.caltevik.heroes.characters.effects.common.NoSprintEffect;
import com.caltevik.heroes.characters.effects.common.ShieldRegenDecreaseEffect;
import com.caltevik.heroes.characters.effects.common.ShieldRegenIncreaseEffect;
import com.caltevik.heroes.characters.effects.common.ShieldRegenPercentDecreaseEffect;
import com.caltevik.heroes.characters.effects.common.ShieldRegenPercentIncreaseEffect;
import com.caltevik.heroes.characters.effects.common.interfaces.ManaRegenDecrease;
import com.caltevik.heroes.characters.effects.common.interfaces.ManaRegenIncrease;
import com.caltevik.heroes.characters.effects.common.interfaces.ManaRegenPercentDecrease;
import com.caltevik.heroes.characters.effects.common.interfaces.ManaRegenPercentIncrease;
import com.caltevik.heroes.characters.effects.common.interfaces.StaminaRegenDecrease;
import com.caltevik.heroes.characters.effects.common.interfaces.StaminaRegenIncrease;
import com.caltevik.heroes.characters.effects.common.interfaces.StaminaRegenPercentDecrease;
import com.caltevik.heroes.characters.effects.common.interfaces.StaminaRegenPercentIncrease;
import com.caltevik.heroes.characters.effects.common.interfaces.WalkSpeedDecrease;
import com.caltevik.heroes.characters.effects.common.interfaces.WalkSpeedIncrease;
import com.caltevik.heroes.characters.effects.common.interfaces.WalkSpeedPercentDecrease;
import com.caltevik.heroes.characters.effects.common.interfaces.WalkSpeedPercentIncrease;
import com.caltevik.heroes.characters.equipment.EquipmentType;
import com.caltevik.heroes.characters.party.HeroParty;
import com.caltevik.heroes.characters.skill.ActiveSkill;
import com.caltevik.heroes.characters.skill.DelayedSkill;
import com.caltevik.heroes.characters.skill.HeroSkill;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.characters.skill.SkillConfigManager;
import com.caltevik.heroes.characters.skill.SkillSetting;
import com.caltevik.heroes.characters.skill.SkillSettingStorage;
import com.caltevik.heroes.characters.skill.SkillType;
import com.caltevik.heroes.chat.ChatComponents;
import com.caltevik.heroes.command.CommandHandler;
import com.caltevik.heroes.feature.roll.ItemRollType;
import com.caltevik.heroes.feature.scoreboard.ScoreboardFeature;
import com.caltevik.heroes.items.attributes.AttributeAttribute;
import com.caltevik.heroes.items.attributes.HealthAttribute;
import com.caltevik.heroes.items.attributes.ManaAttribute;
import com.caltevik.heroes.items.attributes.ManaRegenAttribute;
import com.caltevik.heroes.items.attributes.StaminaAttribute;
import com.caltevik.heroes.items.attributes.StaminaRegenAttribute;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.storage.Storage;
import com.caltevik.heroes.ui.CooldownActionBarComponent;
import com.caltevik.heroes.ui.scoreboard.HeroInfoComponent;
import com.caltevik.heroes.ui.scoreboard.PartyComponent;
import com.caltevik.heroes.util.MaterialUtil;
import com.caltevik.heroes.util.Messaging;
import com.caltevik.heroes.util.Properties;
import com.caltevik.heroes.util.Util;
import com.caltevik.items.api.ItemPlugin;
import com.caltevik.items.api.equipment.EquipmentManager;
import com.caltevik.items.api.item.Item;
import com.caltevik.items.api.item.ItemManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;

import javax.annotation.Nullable;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;

import to.hc.common.bukkit.ui.ActionBar;
import to.hc.common.bukkit.ui.ManagedScoreboard;

/**
 * Equality and hashing use the player name rather than the Player object, so two Hero instances
 * built for the same name compare equal; checkDuplicate is the method that compares entity ids
 * instead.
 */
public class Hero extends CharacterTemplate {
    
    /**
     * Current mana, kept between 0 and maxMana by setMana and rescaled in proportion whenever
     * setMaxMana moves the cap.
     */
    protected final AtomicInteger mana = new AtomicInteger(0);
    /**
     * Cap on the absorption-heart shield, written only by resolveMaxShield; the current shield
     * itself is not stored in this class but read from the player through the NMSHandler
     * interface.
     */
    protected final AtomicInteger maxShield = new AtomicInteger(0);
    /**
     * Shield regen amount produced by resolveShieldRegen; setShieldRegen stores nothing below 1.
     */
    protected final AtomicInteger shieldRegen = new AtomicInteger(0);

    /**
     * Max mana; setMaxMana stores nothing below 1, but the field starts at 0 until the first
     * resolveMaxMana call.
     */
    protected final AtomicInteger maxMana = new AtomicInteger(0);
    /**
     * Mana regen amount from resolveManaRegen; setManaRegen stores nothing below 1.
     */
    protected final AtomicInteger manaRegen = new AtomicInteger(0);

    /**
     * Current stamina, kept between 0 and maxStamina by setStamina; each accepted change also
     * updates the vanilla food bar through calculateFoodLevel.
     */
    protected final AtomicInteger stamina = new AtomicInteger(0);
    /**
     * Max stamina; setMaxStamina stores nothing below 1 and rescales current stamina to keep the
     * same fraction.
     */
    protected final AtomicInteger maxStamina = new AtomicInteger(0);
    /**
     * Stamina regen amount from resolveStaminaRegen; setStaminaRegen stores nothing below 1.
     */
    protected final AtomicInteger staminaRegen = new AtomicInteger(0);

    /**
     * Carry-weight limit compared with the summed armor weight by isCurrentlyOverweight; volatile
     * because it is read without locking while writes go through the synchronized setter, which
     * clamps it at 0.
     */
    protected volatile double maxEquipmentWeight = 0;

    /**
     * Points spent per attribute, keyed by class name; only primary classes get entries, and the
     * class's own base attribute values are not included.
     */
    protected final Map<String, AttributeSet> allocatedAttributes = new ConcurrentHashMap<>();
    /**
     * Unspent allocation points per primary class name, stored as AtomicInteger so
     * setAllocationPoints can update the value in place.
     */
    protected final Map<String, AtomicInteger> allocationPoints = new ConcurrentHashMap<>();

    /**
     * Total accumulated experience per class name, not experience within the current level; levels
     * are derived from it through Properties.getLevel.
     */
    protected final Map<String, Double> experience = new ConcurrentHashMap<>();

    /**
     * Names of classes marked mastered by setMastered; it is a plain list, duplicates are not
     * filtered, so callers check hasMastered first.
     */
    protected final List<String> masteredClasses = new ArrayList<>();
    /**
     * Cooldown end times in epoch milliseconds, keyed by lower-cased name; setCooldown,
     * getCooldown and removeCooldown all lower-case the key.
     */
    protected final Map<String, Long> cooldowns = new ConcurrentHashMap<>();

    /**
     * Summoned monsters owned by this hero; a plain HashSet, so clearSummons iterates a copy
     * rather than the set itself.
     */
    protected final Set<Monster> summons = new HashSet<>();
    /**
     * Material to the skill name array stored by bind; AIR and null materials are refused before
     * reaching the map.
     */
    protected final Map<Material, String[]> binds = new ConcurrentHashMap<>();
    /**
     * Suppressed skill names stored in the case given by Skill.getName, unlike preparedSkills and
     * cooldowns, which are lower-cased.
     */
    protected final Set<String> suppressedSkills = ConcurrentHashMap.newKeySet();
    /**
     * Per-skill settings saved through setSkillSetting, keyed by lower-cased skill name; each
     * value is a MemoryConfiguration created on first write.
     */
    protected final Map<String, ConfigurationSection> persistedSkillSettings = new ConcurrentHashMap<>();
    /**
     * Settings injected for a single skill use by injectSkillSettings; a later injection for the
     * same skill replaces the earlier entry, and nothing in this class removes entries.
     */
    private Map<Skill, SkillSettingStorage> customSkillSettings = new HashMap<>();
    
    // Map<HeroClass.name (key): HeroSkill.name (key): HeroSkill>.
    protected final Map<String, Map<String, HeroSkill>> heroSkills = new HashMap<>();
    
    /**
     * Lower-cased names of prepared skills; their point cost is not stored and is summed on demand
     * by recalculateUsedSkillPreparePoints.
     */
    protected final Set<String> preparedSkills = new HashSet<>();
    /**
     * Cached sum of the prepare costs of preparedSkills; stale whenever the lazy flag below is
     * set.
     */
    protected int usedSkillPreparePoints = 0;
    /**
     * Set by unprepareSkill through lazyRecalculateUsedSkillPreparePoints so that removing a skill
     * defers the cost sum until getUsedSkillPreparePoints is next called.
     */
    protected boolean lazyRecalculateUsedSkillPreparePoints = false;

    /**
     * Read lock is taken by the class getters, level and experience-type checks; the write lock is
     * taken only inside setHeroClass around the field assignment.
     */
    protected final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();

    /**
     * Combat tag created once in the constructor and added as an ordinary effect;
     * resetCombatEffect re-adds this same instance.
     */
    protected final CombatEffect combat;

    /**
     * Keyed bonuses to max mana added by addMaxMana; a key can be present only once, so
     * removeMaxMana subtracts exactly what that key added.
     */
    protected final Map<String, Integer> manaMap = new ConcurrentHashMap<>();
    protected final Map<String, Integer> staminaMap = new ConcurrentHashMap<>();

    /**
     * Loot-roll preference; public and nullable, defaulting to NEED.
     */
    @Nullable
    public ItemRollType itemRollType = ItemRollType.NEED;
    /**
     * Stays null when the scoreboard feature is absent, so every scoreboard use checks for null
     * first.
     */
    @Nullable
    protected ManagedScoreboard scoreboard;

    /**
     * Action bar for this player; the cooldown component is attached only in postInit, and renders
     * are gated on initFlag.
     */
    protected ActionBar recordBar;

    /**
     * Primary class; most code below reads it through getHeroClass and expects it to be non-null.
     */
    protected HeroClass heroClass;
    /**
     * Secondary (profession) class, or null when the hero has none.
     */
    protected HeroClass secondClass;
    /**
     * Race class, or null when the hero has none.
     */
    protected HeroClass raceClass;
    protected HeroParty party = null;
    /**
     * Whether experience gains and losses are messaged; persisted through setVerboseExp.
     */
    protected boolean verboseExp = true;
    protected boolean verboseMana = true;
    /**
     * Stamina bars are off by default, unlike the mana and experience messages.
     */
    protected boolean verboseStamina = false;
    protected boolean verboseSkills = true;

    /**
     * Class base attributes plus allocated points plus attribute effect deltas, without items;
     * rebuilt by rebuildAttributes or one attribute at a time by rebuildAttribute.
     */
    protected AttributeSet baseAttributeSet = new AttributeSet();
    /**
     * Item attributes seen at the last refresh, compared with a fresh scan to decide which stats
     * need resolving again.
     */
    protected AttributeSet lastItemSet = new AttributeSet();
    /**
     * baseAttributeSet summed with item attributes; this is the set getAttributeValue and
     * getAttributes return values from.
     */
    protected AttributeSet currAttributeSet = new AttributeSet();
    /**
     * World time at which item attributes were last summed; updateItemAttributes skips the
     * inventory scan while the time is unchanged.
     */
    protected long itemUpdateTick = 0;

    /**
     * When true, or when there is no secondary class, the vanilla experience bar shows the primary
     * class; otherwise it shows the secondary class.
     */
    protected boolean syncPrimary = true;
    /**
     * Cached result of getTieredLevel(boolean); null until the first call, refreshed whenever a
     * caller passes recache true.
     */
    protected Integer tieredLevel;
    /**
     * Permission attachment created by the first delayed constructor task; null until then.
     */
    protected PermissionAttachment transientPerms;
    protected DelayedSkill delayedSkill = null;
    /**
     * Queue of permission edits made before the attachment's map is available; the second delayed
     * task runs and then nulls it, which switches addPermission and removePermission to direct
     * edits.
     */
    protected LinkedList<Runnable> permissionTasks;
    /**
     * The attachment's own permission map obtained by reflection, so entries can be changed
     * without one recalculation per call.
     */
    protected Map<String, Boolean> permissionsMap;
    /**
     * Ensures at most one pending recalculatePermissions task at a time after direct permission
     * edits.
     */
    protected boolean permissionUpdateScheduled;
    protected Storage storage;

    /**
     * False until postInit; while false, action bar renders from setCooldown, removeCooldown and
     * renderVisualComponents are skipped.
     */
    protected boolean initFlag;
    private Player player;
    /**
     * Flag exposed for callers through isDisconnecting and setDisconnecting; nothing else in this
     * class reads it.
     */
    private boolean disconnecting = false;
    /**
     * Storage row id; the six-argument constructor passes 0.
     */
    private int databaseID;
    /**
     * Epoch milliseconds of the last damage taken; the damage handlers throttle visual refreshes by
     * it.
     */
    private long lastDamageTaken = 0;

    /**
     * Convenience constructor that leaves databaseID at 0.
     */
    public Hero(Heroes plugin, Player player, Storage storage, HeroClass heroClass, HeroClass secondClass, HeroClass raceClass) {
        this(plugin, player, storage, heroClass, secondClass, raceClass, 0);
    }

    // Constructor
    public Hero(Heroes plugin, Player player, Storage storage, HeroClass heroClass, HeroClass secondClass, HeroClass raceClass, int databaseID) {
        // The player's name becomes the character name that equals, hashCode and getName use.
        super(plugin, player, player.getName());
        this.player = player;
        this.storage = storage;
        this.heroClass = heroClass;
        this.secondClass = secondClass;
        this.raceClass = raceClass;
        this.databaseID = databaseID;

        // Visual rendering of the action bar stays off until postInit flips this flag.
        this.initFlag = false;
 
        // The experience map is still empty at this point, so the starting points equal the
        // class's points per level times the level that Properties.getLevel gives for 0
        // experience.
        initializeAllocationPoints(heroClass);
        // Ensures an empty allocation set exists for a primary class so later lookups find a key.
        initializeClassAttributeAllocations(heroClass);

        // Combat Tagging
        combat = new CombatEffect(this.plugin, this);
        // Registering the combat tag as an effect lets it tick and expire like other effects on
        // the character.
        addEffect(combat);

        // Permissions
        this.transientPerms = null;
        // A non-null queue means permission edits are deferred until the attachment map has been
        // obtained.
        this.permissionTasks = new LinkedList<>();
        this.permissionUpdateScheduled = false;

        // The feature is optional; without it scoreboard stays null.
        ScoreboardFeature scoreboardFeature = this.plugin.getScoreboardFeature();
        if (scoreboardFeature != null) {
            this.scoreboard = scoreboardFeature.getScoreboard(this.player);
            // Both components are registered immediately; setParty later removes and re-adds the
            // hero info component.
            this.scoreboard.addComponent(HeroInfoComponent.SELF);
            this.scoreboard.addComponent(PartyComponent.SELF);
        }

        // The action bar is fetched now, but its cooldown component is added in postInit.
        this.recordBar = this.plugin.getUIManager().getActionBar(this.player);

        // The lines below this point are queued sync tasks
        Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread five ticks after construction, creating the attachment
                // whose internal map the next lines read.
                transientPerms = player.addAttachment(plugin);
                try {
                    // Grab the attachment's backing permission map so it can be edited directly
                    Field f = PermissionAttachment.class.getDeclaredField("permissions");
                    f.setAccessible(true);
                    // If the field lookup fails, the stack trace is printed and permissionsMap
                    // stays null.
                    permissionsMap = (Map<String, Boolean>) f.get(transientPerms);
                } catch (IllegalAccessException | NoSuchFieldException e) {
                    e.printStackTrace();
                }
            }
        }, 5);

        // Scheduled one tick after the attachment task so that permissionsMap is already set when
        // the queued edits run.
        Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
            @Override
            public void run() {
                // Replays edits in the order addPermission and removePermission queued them.
                for (Runnable run : permissionTasks) {
                    run.run();
                }
                // Setting the queue to null is the signal that later permission edits go straight
                // to the map.
                permissionTasks = null;
                // A single recalculation covers every queued edit.
                player.recalculatePermissions();
            }
        }, 6);

    }

    /**
     * Finishes initialization once the hero has been loaded
     */
    public void postInit() {
        // Called once the hero has been loaded; after this the action bar renders and cooldown
        // changes refresh it.
        this.initFlag = true;
        this.recordBar.add(CooldownActionBarComponent.SELF);
        // Sets up watching of the player's absorption hearts before the first shield is sent to
        // the client.
        NMSHandler.getInterface().injectAbsorptionHeartWatcher(this.player);
        // First full render; initFlag is already true, so the action bar is drawn as well.
        renderVisualComponents();
    }


    public int getDatabaseID() {
        return databaseID;
    }

    @Nullable
    public ManagedScoreboard getScoreboard() {
        return scoreboard;
    }

    public ActionBar getRecordBar() {
        return recordBar;
    }

    @Nullable
    public ItemRollType getItemRollType() {
        return itemRollType;
    }

    public void setItemRollType(@Nullable ItemRollType itemRollType) {
        this.itemRollType = itemRollType;
    }

    public long getLastDamageTaken() {
        return lastDamageTaken;
    }

    public void setLastDamageTaken(long lastDamageTaken) {
        this.lastDamageTaken = lastDamageTaken;
    }

    /**
     * Sends the shield hearts to the client and renders the scoreboard and action bar
     */
    public void renderVisualComponents() {
        // The shield cap is re-sent on each render so the client's absorption display follows
        // resolveMaxShield.
        NMSHandler.getInterface().sendAbsorptionHeartShield(this.player, getMaxShield());
        if (this.scoreboard != null) {
            this.scoreboard.render();
        }
        // Before postInit the action bar exists but has no cooldown component yet, so rendering
        // waits for initFlag.
        if (this.initFlag) {
            this.recordBar.render();
        }
    }
    
    /**
     * Recomputes max health through resolveMaxHealth, then sets how many client health points the
     * bar shows.
     */
    public void resetMaxHP() {
        double maxHealth = resolveMaxHealth();
        this.player.setHealthScaled(true);
        // With a single bar the client always shows 20 points (ten hearts) regardless of real max
        // health.
        if (Heroes.properties.oneHealthBar) {
            this.player.setHealthScale(20);
        } else {
            // Bars are counted as maxHealth divided by healthPerBar, each worth 20 client points;
            // for example 225 health with 100 per bar gives 45.
            double scale = (maxHealth / Heroes.properties.healthPerBar) * 20.0;
            int roundedScale = (int) Math.round(scale);
            // An odd scale is raised by one so the bar ends on a whole heart of two points; 45
            // from the example becomes 46.
            if (roundedScale % 2 != 0) {
                ++roundedScale;
            }
            this.player.setHealthScale(roundedScale);
        }
    }

    @Override
    public void heal(double amount) {
        // Re-renders after healing so the scoreboard and shield display reflect the new health.
        super.heal(amount);
        renderVisualComponents();
    }

    @Deprecated
    public void heal(int amount) {
        // Math.floor leaves an int unchanged; the call only routes to the double overload.
        heal(Math.floor(amount));
    }

    @Override
    protected CharacterRegainHealthEvent getRegainHealthEvent(CharacterTemplate healer, double amount, Skill skill, boolean bypassSelfHealReduction) {
        // Supplies the hero-specific event type that the healing code in CharacterTemplate fires.
        return new HeroRegainHealthEvent(this, amount, skill, healer, bypassSelfHealReduction);
    }
    
    /**
     * Returns true without firing an event when mana is already full; otherwise the event decides
     * the amount, and a cancelled or non-positive result tells the restorer and returns false.
     */
    public boolean tryRestoreMana(Hero restorer, Skill skill, int amount) {
        if (getMana() >= getMaxMana()) {
            return true;
        }
        
        // The event carries the restorer and the requested amount; listeners may change the delta
        // before it is applied.
        HeroRegainManaEvent event = new HeroRegainManaEvent(restorer, amount, skill);
        plugin.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled() || event.getDelta() <= 0) {
            restorer.getEntity().sendMessage("    " + ChatComponents.GENERIC_SKILL + "Your target had their restoring powers prevented!");
            return false;
        }
        
        // setMana clamps the sum; for example 80 of 100 mana plus a delta of 30 ends at 100, and
        // setMana may fire its own ManaChangeEvent.
        this.setMana(this.getMana() + event.getDelta());
        // The bar is sent to this hero's player, not the restorer, and only when verbose mana is
        // enabled.
        if (this.isVerboseMana())
            this.getPlayer().sendMessage(ChatComponents.Bars.mana(this.getMana(), this.getMaxMana(), true));
        return true;
    }

    /**
     * Same flow as tryRestoreMana for stamina: a full bar returns true, a cancelled or
     * non-positive event delta returns false after messaging the restorer.
     */
    public boolean tryRestoreStamina(Hero restorer, Skill skill, int amount) {
        if (getStamina() >= getMaxStamina()) {
            return true;
        }

        HeroRegainStaminaEvent event = new HeroRegainStaminaEvent(restorer, amount, skill);
        plugin.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled() || event.getDelta() <= 0) {
            restorer.getEntity().sendMessage("    " + ChatComponents.GENERIC_SKILL + "Your target had their restoring powers prevented!");
            return false;
        }

        // setStamina clamps the result at max stamina and also updates the food bar.
        this.setStamina(this.getStamina() + event.getDelta());
        if (this.isVerboseStamina())
            this.getPlayer().sendMessage(ChatComponents.Bars.stamina(this.getStamina(), this.getMaxStamina(), true));
        return true;
    }
    
    /**
     * Recomputes the shield cap; the value resolveMaxShield returns is discarded.
     */
    public void resetMaxShield() {
        resolveMaxShield();
    }

    /**
     * Adds to the absorption shield up to the current cap and re-renders.
     */
    public void healShield(float amount) {
        float current = getShield();
        int max = getMaxShield();

        // Lets not eat those extra hearts
        if (this.player.isDead() || this.player.getHealth() <= 0) {
            return;
        }
        
        // Caps at the maximum; for example a current shield of 6 plus 5 with a cap of 8 sets 8.
        if (current + amount > max) {
            setShield((float) max);
        } else {
            setShield(current + amount);
        }
        
        renderVisualComponents();
    }

    /**
     * Before the delayed constructor task runs, the edit is queued; afterwards it goes straight
     * into the attachment map and a recalculation is scheduled for the next tick.
     */
    public void addPermission(String permission) {
        if (permissionTasks != null) {
            permissionTasks.add(new Runnable() {
                @Override
                public void run() {
                    getPerms().put(permission, true);
                }
            });
        } else {
            getPerms().put(permission, true);
            // Several edits in the same tick share one recalculatePermissions task; the task
            // clears the flag when it runs.
            if (!permissionUpdateScheduled) {
                permissionUpdateScheduled = true;
                Bukkit.getScheduler().runTask(plugin, new Runnable() {
                    @Override
                    public void run() {
                        player.recalculatePermissions();
                        permissionUpdateScheduled = false;
                    }
                });
            }
        }
    }

    /**
     * Same behavior as addPermission(String), keyed by the Permission's name.
     */
    public void addPermission(Permission permission) {
        if (permissionTasks != null) {
            permissionTasks.add(new Runnable() {
                @Override
                public void run() {
                    getPerms().put(permission.getName(), true);
                }
            });
        } else {
            getPerms().put(permission.getName(), true);
            if (!permissionUpdateScheduled) {
                permissionUpdateScheduled = true;
                Bukkit.getScheduler().runTask(plugin, new Runnable() {
                    @Override
                    public void run() {
                        player.recalculatePermissions();
                        permissionUpdateScheduled = false;
                    }
                });
            }
        }
    }

    /**
     * Returns true if the Hero's classes include an ExperienceType
     *
     * @param type ExperienceType to check
     * @return true if the Hero's classes include the ExperienceType
     */
    @NotThreadSafe
    public boolean hasExperienceType(HeroClass.ExperienceType type) {
        // Checks only the primary and secondary classes; the race class is not consulted here,
        // unlike in canGain.
        boolean val = false;
        try {
            rwl.readLock().lock();
            val = heroClass.hasExperiencetype(type) || (secondClass != null && secondClass.hasExperiencetype(type));
        } finally {
            rwl.readLock().unlock();
        }
        return val;
    }

    /**
     * Returns true if the Hero can earn the supplied type of experience
     *
     * @param type ExperienceType to check
     * @return true if the Hero can gain experience of the supplied type
     */
    @ThreadSafe
    public boolean canGain(HeroClass.ExperienceType type) {
        // Admin experience is accepted whatever the classes grant or their mastery.
        if (type == HeroClass.ExperienceType.ADMIN) {
            return true;
        }
        
        boolean prim = false;
        boolean prof = false;
        boolean race = false;
        
        try {
            this.rwl.readLock().lock();

            // A class can gain if it grants the type and is either not mastered or still below the padded max exp
            if (this.heroClass.hasExperiencetype(type)) {
                // && binds tighter than ||, so the class can gain when it is not mastered, or when
                // level padding is on and experience is still below maxExp - 1; a mastered class
                // at maxExp - 5 with padding therefore still gains.
                prim = !isMaster(this.heroClass) || Properties.padMaxLevel && getExperience(this.heroClass) < Properties.maxExp - 1;
            }

            if (this.secondClass != null && this.secondClass.hasExperiencetype(type)) {
                // Same rule for the secondary class, skipped when there is none.
                prof = !isMaster(this.secondClass) || Properties.padMaxLevel && getExperience(this.secondClass) < Properties.maxExp - 1;
            }

            // The race class counts here, so a race that grants the type lets the hero gain even
            // when neither other class does.
            if (this.raceClass != null && this.raceClass.hasExperiencetype(type)) {
                race = !isMaster(this.raceClass) || Properties.padMaxLevel && getExperience(this.raceClass) < Properties.maxExp - 1;
            }
        } finally {
            this.rwl.readLock().unlock();
        }

        // True if any one of the three classes can still gain.
        return prim || prof || race;
    }

    /**
     * Binds a skill to a certain {@link Material}, overriding an existing bind
     *
     * @param material the material used for a skill
     * @param skillName the skill to be bound
     */
    @ThreadSafe
    public void bind(Material material, String[] skillName) {
        // AIR and null materials are ignored, so no bind is stored or persisted for them.
        if (material == Material.AIR || material == null) {
            return;
        }
        
        // The bind is saved to storage before the map is updated; an existing bind for the
        // material is overwritten in both.
        storage.saveHeroBind(this, material, skillName);
        binds.put(material, skillName);
    }

    /**
     * Clears and sets the hero class for the given class type
     * 
     * @param heroClass class for given type
     * @param secondary is it the secondary class or not
     * @param race is it the race class or not
     */
    public void changeHeroClass(HeroClass heroClass, boolean secondary, boolean race) {
        // Clears effects, summons and binds before switching so none of them carry over from the
        // old class setup.
        clearEffects(false);
        clearSummons();
        clearBinds();

        // setHeroClass also clears prepared skills, persists the class and, for the primary slot,
        // rebuilds attributes.
        setHeroClass(heroClass, secondary, race);
        // The prefix uses the primary class name even when the secondary or race class was the one
        // changed.
        if (Heroes.properties.prefixClassName) {
            this.player.setDisplayName("[" + this.getHeroClass().getName() + "]" + this.player.getName());
        }
        // Skill checks run last, after the new class is in place.
        this.plugin.getCharacterManager().performSkillChecks(this);
    }

    /**
     * Clears the hero's binds
     */
    @ThreadSafe
    public void clearBinds() {
        // In-memory binds are cleared first, then the stored ones.
        binds.clear();
        storage.clearHeroBinds(this);
    }

    /**
     * Clears all cooldowns for the hero
     */
    @ThreadSafe
    public void clearCooldowns() {
        // Removes every cooldown, including the global one, from memory and storage; the action
        // bar is not re-rendered here.
        cooldowns.clear();
        storage.clearHeroCooldowns(this);
    }

    /**
     * Clears the hero's experience
     */
    @ThreadSafe
    public void clearExperience() {
        // Set all experience to 0 so the number exists but is empty
        for (Entry<String, Double> entry : experience.entrySet()) {
            entry.setValue(0.0D);
        }

        // Storage is reset after the map entries were zeroed in place.
        storage.resetHeroExperience(this);
    }

    /**
     * Only the mastered-name list is cleared; isMaster still goes by level, so a max-level class
     * remains a master.
     */
    public void clearMasteries() {
        masteredClasses.clear();
        storage.resetHeroMasteries(this);
    }

    public void clearSummons() {
        // Iterates a copy so that code run by clearEffects or remove can change summons without
        // disturbing the loop.
        Set<Monster> clonedSummons = new HashSet<>(summons);
        try {
            for (Monster summon : clonedSummons) {
                summon.clearEffects();
                if (summon.getEntity() != null) {
                    summon.getEntity().remove();
                }
            }
        } catch (Exception e) {
            // An exception stops the loop for the remaining summons, but the set is still cleared
            // below.
            e.printStackTrace();
        }

        // The set is emptied even if some entities could not be removed.
        summons.clear();
        clonedSummons.clear();
    }

    /**
     * Resets the allocations of the current primary class only, or creates an empty set if none
     * exists, then persists and rebuilds; unspent allocation points are not refunded here.
     */
    public void clearClassAttributeAllocations() {
        AttributeSet currentAllocatedAttributes = allocatedAttributes.get(getHeroClass().getName());

        if (currentAllocatedAttributes != null) {
            currentAllocatedAttributes.reset();

        } else {
            allocatedAttributes.put(getHeroClass().getName(), new AttributeSet());
        }
        // Storage is reset for the hero as a whole, not for one class name.
        this.storage.resetHeroAttribute(this);

        // Rebuild all the attributes
        rebuildAttributes();
    }

    /**
     * Resets every class's allocations in place; allocation points are left unchanged.
     */
    public void clearAllClassAttributeAllocations() {
        Iterator<Entry<String, AttributeSet>> entries = allocatedAttributes.entrySet().iterator();
        while (entries.hasNext()) {
            Entry<String, AttributeSet> entry = entries.next();

            AttributeSet currentAllocatedAttributes = entry.getValue();
            currentAllocatedAttributes.reset();
        }

        this.storage.resetHeroAttribute(this);

        // Rebuild all the attributes
        rebuildAttributes();
    }

    /**
     * Zeroes the unspent points of every class in place; allocated attributes are not touched.
     */
    public void clearAllClassAllocationPoints() {
        Iterator<Entry<String, AtomicInteger>> entries = allocationPoints.entrySet().iterator();
        while (entries.hasNext()) {
            Entry<String, AtomicInteger> entry = entries.next();

            entry.getValue().set(0);
        }
        this.storage.resetHeroAllocationPoint(this);
    }

    @Override
    public boolean equals(Object other) {
        // Identity, null and exact-class checks come first, so a subclass instance never equals a
        // Hero.
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }

        Hero that = (Hero) other;
        // When this player is null the heroes are equal only if the other player is also null;
        // otherwise only the names are compared.
        if (this.player == null) {
            if (that.player != null) {
                return false;
            }
        } else if (!this.name.equals(that.name)) {
            return false;
        }
        return true;
    }

    /**
     * Applies a raw experience change to one class without class modifiers, bonus seasons or
     * mastery rules, clamping the total at 0.
     */
    public void addExp(double expChange, HeroClass hc, Location loc) {
        double currentExp = this.getExperience(hc);
        double exp = currentExp + expChange;
        // A loss larger than the current total leaves 0 rather than a negative value.
        if (exp < 0) {
            exp = 0;
        }

        // The level is read before storing so the level-change branch can compare old and new.
        int currentLevel = this.getHeroLevel(hc);
        this.setExperience(hc, exp);
        // The event is fired after the new value is already stored, and its result is not read
        // back.
        ExperienceChangeEvent expEvent = new ExperienceChangeEvent(this, hc, expChange, ExperienceType.ADMIN, loc);
        this.plugin.getServer().getPluginManager().callEvent(expEvent);
        this.syncExperience();

        // Level
        int newLevel = Properties.getLevel(exp);
        // Only a change of level triggers the revert, mastery and refill logic below.
        if (currentLevel != newLevel) {
            // Landing above the class's max level reverts to the previous total; for example with
            // max level 50, a change that would reach 52 is undone and no level event fires.
            if (newLevel > hc.getMaxLevel()) {
                setExperience(hc, currentExp);
                syncExperience();
                return;
            }

            boolean isMastering = false;
            // Reaching exactly max level snaps experience to the total for that level, dropping
            // any surplus within it.
            if (newLevel == hc.getMaxLevel()) {
                setExperience(hc, Properties.getTotalExp(hc.getMaxLevel()));

                // If this is their mastery class, then perform some special events
                if (!hasMastered(hc)) {
                    // Mastery side effects run only the first time a class is recorded as
                    // mastered.
                    isMastering = true;
                    setMastered(hc);
                    this.plugin.getServer().broadcastMessage(this.player.getName() + ChatColor.GRAY + " has become a master " + ChatColor.DARK_AQUA + hc.getName() + ChatColor.GRAY + "!");
                    handleOnMasteryRunCommands(hc);
                }
            }

            // They gained a level
            if (newLevel > currentLevel) {
                // On a level-up, caps are recomputed first so the health, shield, stamina and mana
                // refills below use the new maxima.
                this.player.sendMessage(ChatColor.GRAY + "You gained a level! " + "(Lvl " + ChatColor.WHITE + newLevel + " " + hc.getName() + ChatColor.GRAY + ")");
                resetMaxHP();
                resetMaxShield();

                // Make em whole and update there hp and mana
                if (this.player.getHealth() < this.player.getMaxHealth()) {
                    // Health is refilled only upward; a player already at or above max is left
                    // alone.
                    this.player.setHealth(this.player.getMaxHealth());
                }

                if (getShield() < getMaxShield()) {
                    setShield(getMaxShield());
                }

                if (getStamina() < getMaxStamina()) {
                    this.setStamina(getMaxStamina());
                }
                if (getMana() < getMaxMana()) {
                    this.setMana(getMaxMana());
                }

                // The tiered level cache is refreshed after a gain so later getTieredLevel(false)
                // calls see the new level.
                getTieredLevel(true);
                
            } else {
                // They lost a level
                resetMaxHP();
                resetMaxShield();
                // A lost level shrinks the caps but nothing is refilled.
                this.player.sendMessage(ChatColor.GRAY + "You lost a level! " + "(Lvl " + ChatColor.WHITE + newLevel + " " + hc.getName() + ChatColor.GRAY + ")");
            }

            // Call the HeroChangeLevelEvent
            HeroChangeLevelEvent event = new HeroChangeLevelEvent(this, hc, currentLevel, newLevel, isMastering);
            // isMastering is true only when this call recorded the mastery.
            this.plugin.getServer().getPluginManager().callEvent(event);
        }

        // Syncs the vanilla bar on the path that reaches the end; the above-max revert syncs on
        // its own before returning.
        syncExperience();
    }

    // Give exp to player, with notification of course!
    public void gainExp(double expChange, HeroClass.ExperienceType source, Location loc) {
        // Creative players gain and lose nothing.
        if (this.player.getGameMode() == GameMode.CREATIVE)
            return;

        Properties prop = Heroes.properties;

        // Each class present receives the same raw change, subject to its own modifiers and rules;
        // null slots are skipped.
        HeroClass[] classes = new HeroClass[] { getHeroClass(), getSecondaryClass(), getRaceClass() };
        for (HeroClass hc : classes) {
            if (hc == null) {
                continue;
            }

            // If this is an admin command, perform it regardless of hc.hasExperienceType
            if (source != ExperienceType.ADMIN && !hc.hasExperiencetype(source)) {
                continue;
            }

            // A per-class copy, so one class's modifier or event result does not affect the next
            // class.
            double gainedExp = expChange;
            double exp = this.getExperience(hc);

            // Apply the class modifier to gains; a loss on a mastered class stops here
            // unless both mastery loss and level loss are enabled
            if (gainedExp > 0 && source != ExperienceType.ADMIN) {
                gainedExp *= hc.getExpModifier();
            } else if (source != ExperienceType.ADMIN && source != ExperienceType.ENCHANTING && isMaster(hc)) {
                if (!(prop.masteryLoss && prop.levelsViaExpLoss)) {
                    return;
                }
            }

            // Any positive experience will be boosted if a bonus exp season is active
            // Check to make sure that we are checking > 0 (pos) to avoid hitting players with losses that would push them off bonus (like death)
            if (gainedExp > 0 && System.currentTimeMillis() < prop.expiration) {
                gainedExp *= prop.expBonus;
            }

            // Call ExperienceChangeEvent
            ExperienceChangeEvent expEvent = new ExperienceChangeEvent(this, hc, gainedExp, source, loc);
            // Listeners see the modified amount and may replace it; the replacement is read back
            // right after the cancellation check.
            this.plugin.getServer().getPluginManager().callEvent(expEvent);

            // Check to see if the event was cancelled
            if (expEvent.isCancelled()) {
                continue;
            }

            // Change variable to the modified value
            gainedExp = expEvent.getExpChange();

            // Both levels come from totals, so a change that stays within a level leaves them
            // equal.
            int currentLevel = Properties.getLevel(exp);
            // This projected level is used only for the two checks below and is recomputed after
            // clamping.
            int newLevel = Properties.getLevel(exp + gainedExp);

            // Masters keep their exp unless mastery loss or level padding is enabled
            if (isMaster(hc) && source != ExperienceType.ADMIN && source != ExperienceType.ENCHANTING && !prop.masteryLoss && !Properties.padMaxLevel) {

                // Swallow the exp without net change
                gainedExp = 0;
                continue;
            }

            // If the level calc would lose the player a level
            if (currentLevel > 1 && currentLevel > newLevel && !prop.levelsViaExpLoss && source != ExperienceType.ADMIN && source != ExperienceType.ENCHANTING) {
                // Caps the loss at one point above the current level's threshold; with a threshold
                // of 1000 and 1050 experience the change becomes 1000 - 1049 = -49, leaving 1001.
                gainedExp = Properties.getTotalExp(currentLevel) - (exp - 1);

                // Pushing the player up to their next level when they are mastered, so swallow the exp
            } else if (isMaster(hc) && newLevel > currentLevel) {

                // Swallow the exp without net change
                gainedExp = 0;
                // A mastered class never gains a level from this path; the change is dropped and
                // the class moves on.
                continue;
            }

            // Applies the change and then clamps the total to the range 0 to Properties.maxExp.
            exp += gainedExp;
            if (exp < 0) {
                gainedExp = -exp;
                exp = 0;
            } else if (exp > Properties.maxExp){
                exp = Properties.maxExp;
            }

            // Recomputed from the clamped total so level messages and events match the stored
            // value.
            newLevel = Properties.getLevel(exp);

            // setExperience also persists the value.
            this.setExperience(hc, exp);
            
            // Messages, level events and the extra save are skipped when the net change is zero.
            if (gainedExp != 0) {
                if (isVerboseExp() && gainedExp > 0) {
                    Messaging.send(this.player, "$1: Gained $2 Exp", hc.getName(), Util.decFormat.format(gainedExp));
                } else if (isVerboseExp() && gainedExp < 0) {
                    Messaging.send(this.player, "$1: Lost $2 Exp", hc.getName(), Util.decFormat.format(-gainedExp));
                }

                // Levels above the class maximum produce no event or mastery handling.
                if (newLevel != currentLevel && newLevel <= hc.getMaxLevel()) {
                    boolean isMastering = false;
                    // Mastery is recorded and announced only once per class name.
                    if (newLevel == hc.getMaxLevel() && !hasMastered(hc)) {
                        isMastering = true;
                        this.setMastered(hc);
                        this.plugin.getServer().broadcastMessage(this.player.getName() + ChatColor.GRAY + " has become a master " + ChatColor.DARK_AQUA + hc.getName() + ChatColor.GRAY + "!");
                        handleOnMasteryRunCommands(hc);
                    }

                    // Here the level event fires before caps are recomputed, whereas addExp fires
                    // it afterwards.
                    HeroChangeLevelEvent hLEvent = new HeroChangeLevelEvent(this, hc, currentLevel, newLevel, isMastering);
                    this.plugin.getServer().getPluginManager().callEvent(hLEvent);
                    if (newLevel > currentLevel) {
                        resetMaxHP();
                        Messaging.send(this.player, "You gained a level! (Lvl $1 $2)", String.valueOf(newLevel), hc.getName());
                        
                        // Refills happen only for a living player, so a level gained while dead
                        // does not restore health or resources.
                        if (this.player.getHealth() > 0) {
                            resetMaxHP();
                            resetMaxShield();
                            
                            if (this.player.getHealth() < this.player.getMaxHealth())
                                this.player.setHealth(this.player.getMaxHealth());

                            if (getShield() < getMaxShield())
                                setShield(getMaxShield());

                            if (this.getStamina() < this.getMaxStamina())
                                this.setStamina(this.getMaxStamina());

                            if (this.getMana() < this.getMaxMana())
                                this.setMana(this.getMaxMana());
                        }

                        // Refreshes the cached tiered level after a gain.
                        getTieredLevel(true);
                        
                    } else {
                        // They lost a level
                        resetMaxHP();
                        resetMaxShield();
                        Messaging.send(this.player, "You lost a level! (Lvl $1 $2)", String.valueOf(newLevel), hc.getName());
                    }
                    // Allocation points are recalculated only for the primary class, matching the
                    // guard inside recalculateAttributesAndAllocationPoints.
                    if (hc == this.heroClass) {
                        recalculateAttributesAndAllocationPoints();
                    }
                }
                // Ensure that we sync the exp that we modified
                this.storage.saveHeroXP(this, hc);
            }
        }
        // Resyncs the vanilla experience bar once after all classes have been processed.
        syncExperience();
    }   

    /**
     * Decides which command set to run when a class is mastered: first-mastery commands for the
     * first mastered class of its category (primary, secondary or race), the regular mastery
     * commands otherwise.
     */
    private void handleOnMasteryRunCommands(HeroClass hc) {
        boolean isPrimary = hc.isPrimary();
        boolean isSecondary = hc.isSecondary();
        boolean isRace = hc.isRace();
        // Whether this class is the configured default for its own category.
        boolean isDefaultClass = (isPrimary && hc.isDefault()) || (isSecondary && hc.isDefaultProf()) || (isRace && hc.isDefaultRace());
        // When set, default classes do not count as a prior mastery, and mastering a default class
        // never counts as a first mastery.
        boolean ignoreDefaultAsFirstMastery = hc.getOnFirstMasterRunCommandsInfo().isIgnoreDefault();
        boolean firstMasteredClass = true;

        //if ignoreDefaultAsFirstMastery is true then we want to check to see if there is another mastered class (different than this one and not isDefaultClass)
        //if ignoreDefaultAsFirstMastery is false then just check to see if there is another mastered class (different than this one, regardless of isDefaultClass)
        for (HeroClass heroClass : this.plugin.getClassManager().getClasses()) { //used to check to see if there is already another mastered class
            if (heroClass.equals(hc)) {                                         //if this IS the class we are checking to see if another is already mastered, skip it
                continue;
            }

            if (ignoreDefaultAsFirstMastery) {                                  //only ignore default classes if that is the configuration
                if ((isPrimary && heroClass.isDefault()) || (isSecondary && heroClass.isDefaultProf()) || (isRace && heroClass.isDefaultRace())) {
                    continue;
                }
            }

            // A match in the same category that is already mastered means this is not the first
            // mastery.
            if (((isPrimary && heroClass.isPrimary()) || (isSecondary && heroClass.isSecondary())|| (isRace && heroClass.isRace())) && isMaster(heroClass)) {
                firstMasteredClass = false;
                break;
            }
        }

        // Example: mastering a primary class while another non-default primary class is already
        // mastered runs only the regular mastery commands.
        if ((isDefaultClass && ignoreDefaultAsFirstMastery) || !firstMasteredClass) {
            handleRunCommands(hc.getOnMasterRunCommandsInfo());
        } else {
            HeroClass.ClassRunCommandsInfo onFirstMasterRunCommandsInfo = hc.getOnFirstMasterRunCommandsInfo();
            // Without override the regular commands run as well, before the first-mastery
            // commands.
            if (!onFirstMasterRunCommandsInfo.isOverride()) {
                handleRunCommands(hc.getOnMasterRunCommandsInfo());
            }
            handleRunCommands(onFirstMasterRunCommandsInfo);
        }
    }

    /**
     * Runs each configured command five ticks later on the main thread, as the console or as the
     * player depending on the config.
     */
    private void handleRunCommands(HeroClass.ClassRunCommandsInfo classRunCommandsInfo) {
        CommandSender commandSource = classRunCommandsInfo.isRunCommandsAsConsole() ?
                this.plugin.getServer().getConsoleSender() : this.player;
        List<String> commands = classRunCommandsInfo.getRunCommands();
        // Commands run in list order; the player name placeholder, in either case spelling, is
        // filled in when the task runs.
        Bukkit.getScheduler().runTaskLater(this.plugin,
                () -> {
                    for (String command : commands) {
                        this.plugin.getServer().dispatchCommand(commandSource, command.replace("{PLAYER_NAME}", this.player.getName()).replace("{player_name}", this.player.getName()));
                    }
                },
                5);
    }

    /**
     * Experience gathered within the current level; for example 1200 total with a level threshold
     * of 1000 gives 200.
     */
    public double currentXPToNextLevel(HeroClass hc) {
        return getExperience(hc) - Properties.getTotalExp(getHeroLevel(hc));
    }

    /**
     * Converts a multiplier measured in levels' worth of experience into an amount to lose,
     * walking back through earlier levels when the current progress is not enough.
     */
    protected double calculateXPLoss(double multiplier, HeroClass hc) {
        double expForNext = Properties.getExp(getHeroLevel(hc) + 1);
        // Fraction of the next level already gathered; for example 200 of a 1000-point level gives
        // 0.2.
        double currentPercent = currentXPToNextLevel(hc) / expForNext;

        // If the progress covers the loss, the result is the multiplier times the next level's
        // size; 0.1 of 1000 gives 100.
        if (currentPercent >= multiplier) {
            return expForNext * multiplier;
        } else {
            double loss = expForNext * currentPercent;
            // Otherwise the progress is consumed first; with progress 0.2 and multiplier 0.5, 200
            // is taken and 0.3 remains.
            multiplier -= currentPercent;

            int i = 0;
            // Walks down from the current level and stops before level 1, so the loss can never
            // reach below the first level.
            while (getHeroLevel(hc) - i > 1) {
                if (1 >= multiplier) {
                    // A partial remainder takes that fraction of Properties.getExp for the level;
                    // for example 0.3 of 800 adds 240, for 440 in all.
                    loss += Properties.getExp(getHeroLevel(hc) - i) * multiplier;
                    return loss;
                } else {
                    loss += Properties.getExp(getHeroLevel(hc) - i);
                    // A whole level or more consumes that level completely and continues one level
                    // lower.
                    multiplier -= 1;
                }
                i++;
            }
            return loss;
        }
    }

    /**
     * Removes experience from the hero's classes after a death
     */
    public void loseExpFromDeath(double multiplier, boolean pvp) {
        // Creative players and a non-positive multiplier lose nothing.
        if (this.player.getGameMode() == GameMode.CREATIVE || multiplier <= 0) {
            return;
        }

        Properties prop = Heroes.properties;
        double gainedExp;
        
        HeroClass[] classes = new HeroClass[] { getHeroClass(), getSecondaryClass(), getRaceClass() };

        // With reset on death, all experience is cleared and the primary and secondary classes
        // return to the defaults; the race class is left as it is.
        if (prop.resetOnDeath) {
            // Reset their experience and place them into the default class
            clearExperience();
            setHeroClass(this.plugin.getClassManager().getDefaultProfession(), true, false);
            setHeroClass(this.plugin.getClassManager().getDefaultClass(), false, false);

            Messaging.send(this.player, "You've lost all your experience and have been reset to $1 for dying!", this.plugin.getClassManager().getDefaultClass().getName());
            // The whole hero is saved at once, since classes and experience both changed.
            this.plugin.getCharacterManager().saveHero(this, false);
            syncExperience();
            return;
        }
        
        for (HeroClass hc : classes) {
            if (hc == null) {
                continue;
            }

            double mult = multiplier;

            // A class-specific loss of -1 means the multiplier passed in is used.
            if (pvp && hc.getPvpExpLoss() != -1) {
                mult = hc.getPvpExpLoss();
            } else if (!pvp && hc.getExpLoss() != -1) {
                mult = hc.getExpLoss();
            }

            int currentLvl = getHeroLevel(hc);
            double currentExp = getExperience(hc);
            double currentLvlExp = Properties.getTotalExp(currentLvl);
            // calculateXPLoss returns a positive amount, so it is negated to form the change.
            gainedExp = -calculateXPLoss(mult, hc);

            // The losses will have an upper bound that cannot be broken
            if (gainedExp + currentExp < currentLvlExp && !prop.levelsViaExpLoss) {
                // Without level loss the change stops at the level's threshold; with 1050
                // experience, a threshold of 1000 and a loss of 200, the change becomes -50.
                gainedExp = -(currentExp - currentLvlExp);
            }

            // Call the experience change event
            ExperienceChangeEvent expEvent = new ExperienceChangeEvent(this, hc, gainedExp, ExperienceType.DEATH, this.player.getLocation());
            // Listeners see the capped loss and may cancel it or replace the amount.
            this.plugin.getServer().getPluginManager().callEvent(expEvent);

            if (expEvent.isCancelled()) {
                continue;
            }

            // Modify the change using the event
            gainedExp = expEvent.getExpChange();
            // Projected level after the event's change, used by the level-drop check below.
            int newLevel = Properties.getLevel(currentExp + gainedExp);

            // Should the player not be punished for being a master class
            if (isMaster(hc) && !prop.masteryLoss) {
                // Masters skip the loss entirely unless mastery loss is enabled.
                continue;
            } else {

                // We are not allowed to dole out level drops
                if (currentLvl > newLevel && !prop.levelsViaExpLoss) {
                    // A change from the event that would still drop a level is reduced to leave
                    // one point above the threshold, as in gainExp.
                    gainedExp = currentLvlExp - (currentExp - 1);
                }

                double newExp = currentExp + gainedExp;
                // A loss larger than the total leaves 0, and the reported change shrinks to match.
                if (newExp < 0) {
                    gainedExp = -currentExp;
                    newExp = 0;
                }

                newLevel = Properties.getLevel(newExp);
                this.setExperience(hc, newExp);

                // Nothing is messaged or announced when the net change is zero.
                if (gainedExp != 0) {
                    if (this.isVerboseExp() && gainedExp < 0) {
                        Messaging.send(this.player, "$1: Lost $2 Exp", hc.getName(), Util.decFormat.format(-gainedExp));
                    }

                    // Level Changes
                    if (newLevel != currentLvl) {
                        // This event does not carry a mastery flag, unlike the ones fired by
                        // gainExp and addExp.
                        HeroChangeLevelEvent hLEvent = new HeroChangeLevelEvent(this, hc, currentLvl, newLevel);
                        this.plugin.getServer().getPluginManager().callEvent(hLEvent);

                        // If the new level reaches mastery then just set them to max level
                        if (newLevel >= hc.getMaxLevel()) {
                            // A death loss that still ends at or above max level snaps back to the
                            // max-level total and is broadcast as mastery.
                            setExperience(hc, Properties.getTotalExp(hc.getMaxLevel()));
                            this.plugin.getServer().broadcastMessage(this.player.getName() + ChatColor.GRAY + " has become a master " + ChatColor.DARK_AQUA + hc.getName() + ChatColor.GRAY + "!");
                        }

                        // They lost a level
                        resetMaxHP();
                        // Caps shrink after a lost level, and nothing is refilled.
                        resetMaxShield();
                        Messaging.send(this.player, "You lost a level! (Lvl $1 $2)", String.valueOf(newLevel), hc.getName());
                    }
                }
            }
        }

        syncExperience();
    }

    @Override
    @ThreadSafe
    public String getName() {
        return name;
    }

    @ThreadSafe
    public String[] getBind(Material mat) {
        // Returns null when the material has no bind.
        return binds.get(mat);
    }

    @ThreadSafe
    public Map<Material, String[]> getBinds() {
        // Read-only view that reflects later binds and unbinds.
        return Collections.unmodifiableMap(binds);
    }

    @ThreadSafe
    public Long getCooldown(String name) {
        // The name is lower-cased to match how setCooldown stores keys.
        return cooldowns.get(name.toLowerCase());
    }

    @ThreadSafe
    public Map<String, Long> getCooldowns() {
        return Collections.unmodifiableMap(cooldowns);
    }

    @ThreadSafe
    public double getExperience(HeroClass heroClass) {
        // A null class, or one with no stored entry, counts as 0 experience.
        if (heroClass == null) {
            return 0;
        }
        Double exp = experience.get(heroClass.getName());
        return exp == null ? 0 : exp;
    }

    @ThreadSafe
    public Map<String, Double> getExperienceMap() {
        return Collections.unmodifiableMap(experience);
    }

    /**
     * Reads the primary class under the read lock so it is not seen mid-change while setHeroClass
     * holds the write lock.
     */
    public HeroClass getHeroClass() {
        this.rwl.readLock().lock();
        HeroClass hc = this.heroClass;
        this.rwl.readLock().unlock();

        return hc;
    }

    /**
     * Returns the maximum hero level between the primary, secondary and race classes
     *
     * @return int of level
     */
    @ThreadSafe
    public int getHeroLevel() {
        // The highest level among the three classes; missing secondary or race classes count as 0.
        try {
            this.rwl.readLock().lock();
            int primary = getHeroLevel(this.heroClass);
            int second = 0;
            int race = 0;

            if (this.secondClass != null) {
                second = getHeroLevel(this.secondClass);
            }

            if (this.raceClass != null) {
                race = getHeroLevel(this.raceClass);
            }

            int maxLevelOfSecondaryAndRace = second > race ? second : race;
            return primary > maxLevelOfSecondaryAndRace ? primary : maxLevelOfSecondaryAndRace;
        } finally {
            this.rwl.readLock().unlock();
        }
    }

    /**
     * Returns the maximum hero level between the primary, secondary and race classes
     *
     * @return int of level
     */
    @Deprecated
    @ThreadSafe
    public int getLevel() {
        return getHeroLevel();
    }

    /**
     * @param skill skill being tested against
     * @return The Hero level for the given skill
     */
    public int getHeroLevel(Skill skill) {
        // Highest level of a class that has the skill and meets its configured LEVEL setting
        // (default 1); returns -1 when no class qualifies.
        int level = -1;
        int secondLevel = -1;
        int raceLevel = -1;

        HeroClass heroClass = getHeroClass();        
        // The global skillset counts toward the primary class, so a global skill uses the primary
        // level.
        if (heroClass.hasSkill(skill.getName()) || (HeroClass.hasGlobalSkillset() && HeroClass.getGlobalSkillset().hasSkill(skill.getName()))) {
            int requiredLevel = SkillConfigManager.getSetting(heroClass, skill, SkillSetting.LEVEL.node(), 1);
            level = getHeroLevel(heroClass);
            // A class below the required level does not count; for example level 10 against a
            // requirement of 15 yields -1 for that class.
            if (level < requiredLevel) {
                level = -1;
            }
        }

        HeroClass secondClass = getSecondaryClass();
        if (secondClass != null && secondClass.hasSkill(skill.getName())) {
            int requiredLevel = SkillConfigManager.getSetting(secondClass, skill, SkillSetting.LEVEL.node(), 1);
            secondLevel = getHeroLevel(secondClass);
            if (secondLevel < requiredLevel) {
                secondLevel = -1;
            }
        }

        HeroClass raceClass = getRaceClass();
        if (raceClass != null && raceClass.hasSkill(skill.getName())) {
            int requiredLevel = SkillConfigManager.getSetting(raceClass, skill, SkillSetting.LEVEL.node(), 1);
            raceLevel = getHeroLevel(raceClass);
            if (raceLevel < requiredLevel) {
                raceLevel = -1;
            }
        }

        // Picks the largest of the three results, so a qualifying secondary at 20 outweighs a
        // disqualified primary.
        int maxLevelOfSecondaryAndRace = secondLevel > raceLevel ? secondLevel : raceLevel;
        return maxLevelOfSecondaryAndRace > level ? maxLevelOfSecondaryAndRace : level;
    }

    /**
     * @param skill skill being tested against
     * @return The Hero level for the given skill
     */
    @Deprecated
    public int getSkillLevel(Skill skill) {
        return getHeroLevel(skill);
    }

    @ThreadSafe
    public int getHeroLevel(HeroClass heroClass) {
        return Properties.getLevel(getExperience(heroClass));
    }

    @Deprecated
    @ThreadSafe
    public int getLevel(HeroClass heroClass) {
        return getHeroLevel(heroClass);
    }

    /**
     * Returns the cached tiered level unless recache is true or nothing has been cached yet.
     */
    public int getTieredLevel(boolean recache) {
        if (this.tieredLevel != null && !recache) {
            return this.tieredLevel;
        }

        // Handle primary, if this is the only class, then this is the answer
        HeroClass heroClass = getHeroClass();
        HeroClass secondClass = getSecondaryClass();
        // With no secondary class the primary's tiered level is the starting value.
        if (secondClass == null) {
            this.tieredLevel = getTieredLevel(heroClass);
            
        } else {
            // Take the higher tiered level of primary and secondary
            int hc = getTieredLevel(heroClass);
            int sc = getTieredLevel(secondClass);
            // Otherwise the higher of primary and secondary is kept.
            this.tieredLevel = hc > sc ? hc : sc;
        }

        HeroClass raceClass = getRaceClass();
        // The race class can raise the result but never lower it.
        if (raceClass != null) {
            // Compare the primary/secondary result against race
            int hc = this.tieredLevel;
            int rc = getTieredLevel(raceClass);

            // Get the higher of the 2
            this.tieredLevel = hc > rc ? hc : rc;
        }

        return this.tieredLevel;
    }

    /**
     * A class with no parents uses its own level; otherwise the levels of mastered ancestors of
     * non-zero tier are added to it.
     */
    public int getTieredLevel(HeroClass heroClass) {
        if (heroClass.hasNoParents()) {
            return getHeroLevel(heroClass);
        }

        // Collects every mastered ancestor reached through mastered parents only; an unmastered
        // parent stops that branch.
        Set<HeroClass> classes = new HashSet<>();
        for (HeroClass hClass : heroClass.getParents()) {
            if (isMaster(hClass)) {
                // The recursive call receives a copy of the set so far, and its result is merged
                // back.
                classes.addAll(getTieredLevel(hClass, new HashSet<>(classes)));
                classes.add(hClass);
            }
        }
        
        int level = getHeroLevel(heroClass);
        for (HeroClass hClass : classes) {
            // Tier-0 ancestors are still walked through but add nothing; for example level 10 plus
            // a mastered tier-1 parent at level 50 gives 60.
            if (hClass.getTier() == 0)
                continue;

            level += getHeroLevel(hClass);
        }

        return level;
    }
    
    /**
     * Recursive helper that gathers mastered ancestors of one class into the given set and returns
     * it.
     */
    private Set<HeroClass> getTieredLevel(HeroClass heroClass, Set<HeroClass> classes) {
        for (HeroClass hClass : heroClass.getParents()) {
            if (isMaster(hClass)) {
                classes.addAll(getTieredLevel(hClass, new HashSet<>(classes)));
                classes.add(hClass);
            }
        }
        return classes;
    }

    /**
     * Read under the read lock like getHeroClass; null when the hero has no secondary class.
     */
    public HeroClass getSecondaryClass() {
        this.rwl.readLock().lock();
        HeroClass sc = this.secondClass;
        this.rwl.readLock().unlock();

        return sc;
    }
    
    @Deprecated
    public HeroClass getSecondClass() {
        return getSecondaryClass();
    }

    /**
     * Read under the read lock; null when the hero has no race class.
     */
    public HeroClass getRaceClass() {
        this.rwl.readLock().lock();
        HeroClass rc = this.raceClass;
        this.rwl.readLock().unlock();

        return rc;
    }

    /**
     * Gets the Hero's shield
     *
     * @return Shield of the Hero class
     */
    public float getShield() {
        // Read live from the player, so shield changes made outside this class are reflected.
        return NMSHandler.getInterface().getAbsorptionHearts(this.player);
    }

    /**
     * Sets the Hero's shield to a value between 0 and max Hero Shield
     *
     * @param value of Shield to set
     */
    public void setShield(float value) {
        // Clamps to the range 0 to max shield before any event is fired.
        int maxShield = getMaxShield();

        if (value > maxShield) {
            value = maxShield;
        } else if (value < 0) {
            value = 0f;
        }

        // The event fires only when the value actually changes.
        if (getShield() != value) {
            // Call the ShieldChangeEvent
            ShieldChangeEvent event = new ShieldChangeEvent(this, getShield(), value);
            this.plugin.getServer().getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                return;
            }
            // The event's final shield is applied as given; it is not clamped again here.
            NMSHandler.getInterface().setAbsorptionHearts(this.player, event.getFinalShield());
        }

        // Reached when the value was unchanged or applied; a cancelled event returns before
        // rendering.
        renderVisualComponents();
    }

    /**
     * Gets the Hero's shield regen
     *
     * @return Shield Regen of the Hero class
     */
    public int getShieldRegen() {
        return this.shieldRegen.get();
    }

    /**
     * Sets the Hero's shield regen
     *
     * @param value of shield regen to set
     */
    private void setShieldRegen(int value) {
        // Shield regen is at least 1
        if (value < 1) {
            value = 1;
        }

        // Both branches store the clamped value.
        if (this.shieldRegen.get() != value) {
            this.shieldRegen.set(value);
        } else {
            this.shieldRegen.getAndSet(value);
        }
    }

    /**
     * Gets the Hero's mana
     *
     * @return Mana of the Hero class
     */
    public int getMana() {
        return this.mana.get();
    }

    /**
     * Sets the Hero's mana to a value between 0 and max Hero Mana
     *
     * @param value of Mana to set
     */
    public void setMana(int value) {
        // Clamps to the range 0 to max mana before any event is fired.
        int maxMana = getMaxMana();
        if (value > maxMana) {
            value = maxMana;
        } else if (value < 0) {
            value = 0;
        }

        // A ManaChangeEvent fires only when the clamped value differs from the current mana.
        if (this.mana.get() != value) {

            // Call the ManaChangeEvent
            ManaChangeEvent event = new ManaChangeEvent(this, this.mana.get(), value);
            this.plugin.getServer().getPluginManager().callEvent(event);
            // A cancelled change leaves mana as it was and skips the render.
            if (event.isCancelled()) {
                return;
            }
            // Listeners decide the final value; it is stored without further clamping.
            this.mana.set(event.getFinalMana());
        } else {
            this.mana.getAndSet(value);
        }

        renderVisualComponents();
    }

    /**
     * Gets the Hero's health regen, the primary class's scaled health regen
     *
     * @return Health Regen of the Hero class
     */
    public double getHealthRegen() {
        // Comes from the primary class alone, scaled for this hero; it is not affected by
        // attributes here.
        return getHeroClass().getScaledHealthRegen().getScaled(this);
    }

    /**
     * Gets the Hero's stamina regen
     *
     * @return Stamina Regen of the Hero class
     */
    public int getStaminaRegen() {
        return this.staminaRegen.get();
    }

    /**
     * Sets the Hero's stamina regen to a value of at least 1
     *
     * @param value of stamina regen to set
     */
    private void setStaminaRegen(int value) {
        // Stamina regen is at least 1
        if (value < 1) {
            value = 1;
        }

        if (this.staminaRegen.get() != value) {
            this.staminaRegen.set(value);
        } else {
            this.staminaRegen.getAndSet(value);
        }
    }

    /**
     * Returns the Hero's current equipment weight
     *
     * @return Double of the current equipment weight
     */
    public double getCurrentEquipmentWeight() {

        // Weight checking off, or no weight table, means no equipment weight at all.
        if (!Heroes.properties.checkEquipmentWeight || Heroes.properties.equipmentWeightMap == null)
            return 0;

        // Only the four armor slots count; held and off-hand items add no weight.
        PlayerInventory inv = this.player.getInventory();
        double currentEquipmentWeight = 0.0D;

        ItemStack helmet = inv.getHelmet();
        ItemStack chestplate = inv.getChestplate();
        ItemStack leggings = inv.getLeggings();
        ItemStack boots = inv.getBoots();

        if (helmet != null) {
            // Materials missing from the table weigh nothing.
            Double weight = Heroes.properties.equipmentWeightMap.get(helmet.getType());
            if (weight != null) {
                currentEquipmentWeight += weight;
            }
        }

        if (chestplate != null) {
            Double weight = Heroes.properties.equipmentWeightMap.get(chestplate.getType());
            if (weight != null) {
                currentEquipmentWeight += weight;
            }
        }

        if (leggings != null) {
            Double weight = Heroes.properties.equipmentWeightMap.get(leggings.getType());
            if (weight != null) {
                currentEquipmentWeight += weight;
            }
        }

        if (boots != null) {
            Double weight = Heroes.properties.equipmentWeightMap.get(boots.getType());
            if (weight != null) {
                currentEquipmentWeight += weight;
            }
        }

        return currentEquipmentWeight;
    }

    /**
     * Returns the Hero's max equipment weight
     *
     * @return Double of the max equipment weight
     */
    public double getMaxEquipmentWeight() {
        return this.maxEquipmentWeight;
    }

    /**
     * Sets the Hero's max equipment weight to a minimum of zero
     *
     * @param value of the max equipment weight to set
     */
    private synchronized void setMaxEquipmentWeight(double value) {
        // Negative results become 0 so the overweight comparison has a non-negative limit.
        if (value < 0) {
            value = 0;
        }

        this.maxEquipmentWeight = value;
    }

    public Map<String, AtomicInteger> getAllocationPointsMap() {
        return Collections.unmodifiableMap(allocationPoints);
    }

    /**
     * Unspent points of the current primary class.
     */
    public int getAllocationPoints() {
        return getAllocationPoints(getHeroClass());
    }

    public int getAllocationPoints(HeroClass heroClass) {
        // Only primary classes hold points; anything else reports 0.
        if (heroClass == null || !heroClass.isPrimary()) {
            return 0;
        }

        AtomicInteger atomicPoints = allocationPoints.get(heroClass.getName());
        return atomicPoints == null ? 0 : atomicPoints.get();
    }

    /**
     * Gets the number of allocation points needed to be spent in order to increase an hero attribute by a specified
     * value. Note: this should only be used as a helper method during the process of incrementing an attribute level.
     * 
     * @param heroClass of the player
     * @param attribute type whose allocation cost is to be retrieved
     * @param increaseValue value of the amount of levels you want to get the cost of 
     * @return allocation point cost to increase the attribute level
     */
    public int getAttributeAllocationCost(HeroClass heroClass, AttributeType attribute, int increaseValue) {
        // The already-allocated amount is read for the current primary class, then the cost of the
        // next increaseValue levels is summed.
        int allocatedValue = getAllocatedAttributeValue(attribute);

        return getAttributeAllocationCost(heroClass, attribute, allocatedValue, increaseValue);
    }

    /**
     * Each step i costs ceil(costPerLevel times the absolute total level after that step), at
     * least 1.
     */
    public int getAttributeAllocationCost(HeroClass heroClass, AttributeType attribute, int allocatedValue, int increaseValue) {
        if (attribute == null || heroClass == null || !heroClass.isPrimary()) {
            return 0;
        }

        // Calculate allocation cost using the total level of the attribute which is the class based attribute level plus the allocated attribute level
        double classAttributeLevel = heroClass.getBaseAttributeValue(attribute);
        // Example: base 5, allocated 2, cost per level 0.5, increase 2: step one costs ceil(4) =
        // 4, step two ceil(4.5) = 5, for 9 in all.
        double currentTotalLevel = classAttributeLevel + allocatedValue;
        double allocationCost = 0;
        for (int i = 1; i <= increaseValue; i++) {
            // The absolute value makes steps through negative totals cost as much as the matching
            // positive ones.
            double absoluteTotalAttributeLevel = Math.abs(currentTotalLevel + i);
            double increment = Math.ceil(Heroes.properties.attributeAllocationCostPerLevel * absoluteTotalAttributeLevel);

            // Every step costs at least one point, even at a total level of 0.
            if (increment < 1) {
                increment = 1;
            }

            allocationCost += increment;
        }

        // The double sum is clamped to the int range before the cast.
        if (allocationCost > Integer.MAX_VALUE) {
            allocationCost = Integer.MAX_VALUE;
        } else if (allocationCost < 0) {
            allocationCost = 0;
        }

        return (int) allocationCost;
    }

    /**
     * Returns a mapping of HeroClass names to their Attribute allocations.
     *
     * @return mapping of HeroClass Attribute allocations
     */
    @ThreadSafe
    public Map<String, AttributeSet> getAllocatedAttributesMap() {
        return Collections.unmodifiableMap(allocatedAttributes);
    }

    public AttributeSet getAttributes() {
        // Item attributes are refreshed first so the returned set includes current equipment.
        updateItemAttributes();
        return this.currAttributeSet;
    }

    /**
     * Sums item attributes at most once per world time value and re-resolves only the stats whose
     * driving attribute changed.
     */
    public void updateItemAttributes() {
        long tick = this.player.getWorld().getTime();
        if (tick != this.itemUpdateTick) {
            this.itemUpdateTick = tick;

            AttributeSet items = getItemAttributes();
            // Identical item attributes skip all recalculation.
            if (!items.equals(this.lastItemSet)) {

                // Each flag records whether the attribute behind a group of stats changed;
                // strength and charisma drive none here.
                boolean recalcHealth = items.getConstitutionValue() != this.lastItemSet.getConstitutionValue();
                boolean recalcEndurance = items.getEnduranceValue() != this.lastItemSet.getEnduranceValue();
                boolean recalcMovement = items.getDexterityValue() != this.lastItemSet.getDexterityValue();
                boolean recalcMaxMana = items.getIntellectValue() != this.lastItemSet.getIntellectValue();
                boolean recalcManaRegen = items.getWisdomValue() != this.lastItemSet.getWisdomValue();

                // The new item set becomes the baseline for the next comparison.
                this.lastItemSet = items;
                // The current set is rebuilt from base plus items before the resolves below read
                // it.
                this.currAttributeSet = this.baseAttributeSet.sum(items);

                // Constitution drives max health and max shield.
                if (recalcHealth) {
                    resolveMaxHealth();
                    resolveMaxShield();
                }
                // Endurance drives shield regen, stamina regen, carry weight and max stamina.
                if (recalcEndurance) {
                    resolveShieldRegen();
                    resolveStaminaRegen();
                    resolveMaxEquipmentWeight();
                    resolveMaxStamina();
                }
                // Dexterity drives walk speed.
                if (recalcMovement) {
                    resolveMovementSpeed();
                }
                if (recalcMaxMana) {
                    resolveMaxMana();
                }
                if (recalcManaRegen) {
                    resolveManaRegen();
                }
            }
        }
    }

    public AttributeSet getAllocatedAttributes() {
        // Reads the primary class field directly rather than through the locked getter.
        return getAllocatedAttributes(this.heroClass);
    }

    @ThreadSafe
    public AttributeSet getAllocatedAttributes(HeroClass heroClass) {
        // Non-primary classes have no allocations and get null.
        if (heroClass == null || !heroClass.isPrimary()) {
            return null;
        }

        String heroClassName = heroClass.getName();

        if (allocatedAttributes.containsKey(heroClassName)) {
            return allocatedAttributes.get(heroClassName);

        } else {

            // A missing entry is created and stored, so this getter may add an empty set for the
            // class.
            allocatedAttributes.put(heroClassName, new AttributeSet());
            return allocatedAttributes.get(heroClassName);
        }
    }

    public int getAttributeValue(AttributeType type) {
        // Without a primary class every attribute reads as 0.
        if (this.heroClass == null) {
            return 0;
        }
        // Refreshes item attributes so the value reflects current equipment.
        updateItemAttributes();
        return this.currAttributeSet.getAttributeValue(type);
    }

    public int getAllocatedAttributeValue(AttributeType type) {
        return getAllocatedAttributeValue(this.heroClass, type);
    }

    public int getAllocatedAttributeValue(HeroClass heroClass, AttributeType type) {
        // Non-primary classes report 0 without logging.
        if (heroClass == null || !heroClass.isPrimary()) {
            return 0;
        }

        String heroClassName = heroClass.getName();

        if (allocatedAttributes.containsKey(heroClassName)) {

            // Scans the entries for the class name and returns that set's value.
            for (Map.Entry<String, AttributeSet> entry : allocatedAttributes.entrySet()) {

                if (entry.getKey().equals(heroClassName)) {
                    return entry.getValue().getAttributeValue(type);
                }
            }
        }

        // A primary class with no allocation entry logs a warning and reports 0.
        Heroes.log(Level.WARNING, "Unable to acquire allocated attribute value for hero (" + getName() + ") and HeroClass (" + heroClassName + ")");

        return 0;
    }

    /**
     * Seeds unspent points once per primary class as points per level times the current level; an
     * existing entry is never overwritten.
     */
    private void initializeAllocationPoints(HeroClass heroClass) {
        if (heroClass == null || !heroClass.isPrimary()) {
            return;
        }

        String heroClassName = heroClass.getName();

        if (!allocationPoints.containsKey(heroClassName)) {
            int numAllocationPoints = heroClass.getAllocationPointsPerLevel() * getHeroLevel(heroClass);

            allocationPoints.put(heroClassName, new AtomicInteger(numAllocationPoints));
        }
    }

    /**
     * Adds an empty allocation set for a primary class that has none; existing sets are kept.
     */
    private void initializeClassAttributeAllocations(HeroClass heroClass) {
        if (heroClass == null || !heroClass.isPrimary()) {
            return;
        }

        String heroClassName = heroClass.getName();

        if (!allocatedAttributes.containsKey(heroClassName)) {

            allocatedAttributes.put(heroClassName, new AttributeSet());
        }
    }

    /**
     * Builds a fresh set from two sources: the item handler's own modification, then every
     * attribute found inside equipped items of the item plugin.
     */
    public AttributeSet getItemAttributes() {
        PlayerInventory pInv = this.player.getInventory();
        AttributeSet attributeSet = new AttributeSet();
        Heroes.getInstance().getItemHandler().modifyAttributeSet(this, attributeSet);
        ItemPlugin items = Heroes.getInstance().getItemPlugin();
        // The item plugin is optional; without it only the item handler contributes.
        if (items != null && items.isEnabled()) {
            ItemManager itemManager = items.getItemManager();
            EquipmentManager equipManager = items.getEquipmentManager();

            // The whole inventory is scanned, and only items the equipment manager reports as
            // equipped count.
            for (ItemStack itemStack : pInv.getContents()) {
                Optional<Item> item = itemManager.getItem(itemStack);
                if (item.isPresent() && equipManager.isEquipped(this.player, item.get())) {
                    // Visits nested attributes as well and adds each value to the running total
                    // for its type.
                    item.get().forEachDeep(AttributeAttribute.class,  attribute -> {
                        attributeSet.setAttributeValue(attribute.getAttributeType(),  attributeSet.getAttributeValue(attribute.getAttributeType()) + attribute.getAttributeValue());
                    });
                }
            }
        }
        return attributeSet;
    }


    /**
     * Rebuilds and sets the current HeroClass attributes
     */
    public void rebuildAttributes() {
        // Rebuilds every attribute of the primary class as class base plus allocated points plus
        // attribute effects, then re-resolves every derived stat.
        HeroClass heroClass = getHeroClass();
        // Rebuild the players attribute values to prevent inconsistencies
        AttributeSet baseAttributes = heroClass.getBaseAttributes();
        AttributeSet allocatedAttributes = getAllocatedAttributes();

        // Set when a required set is still missing; the rebuild is then skipped and only the final
        // severe message is logged.
        boolean gotoErrorMessage = false;
        // A missing allocation set is created once and fetched again before the rebuild is
        // abandoned.
        if (baseAttributes == null || allocatedAttributes == null) {

            if (baseAttributes == null) {
                gotoErrorMessage = true;
                Heroes.log(Level.SEVERE, "The Base Class Attributes were null during an Attribute rebuild for the Hero (" + getName() + ")'s Heroclass (" + heroClass.getName() + ").");
            }

            if (allocatedAttributes == null) {

                initializeClassAttributeAllocations(heroClass);
                allocatedAttributes = getAllocatedAttributes();

                // Still null after initialization, which happens for a class that is not primary.
                if (allocatedAttributes == null) {
                    gotoErrorMessage = true;
                }
            }
        }

        if (!gotoErrorMessage) {
            // Strength and charisma are rebuilt too, although none of the resolves below reads
            // them.
            int strength = baseAttributes.getStrengthValue() + allocatedAttributes.getStrengthValue();

            int constitution = baseAttributes.getConstitutionValue() + allocatedAttributes.getConstitutionValue();
            int endurance = baseAttributes.getEnduranceValue() + allocatedAttributes.getEnduranceValue();
            int dexterity = baseAttributes.getDexterityValue() + allocatedAttributes.getDexterityValue();
            int intellect = baseAttributes.getIntellectValue() + allocatedAttributes.getIntellectValue();
            int wisdom = baseAttributes.getWisdomValue() + allocatedAttributes.getWisdomValue();
            int charisma = baseAttributes.getCharismaValue() + allocatedAttributes.getCharismaValue();

            // Increase/decrease rebuilt Attribute values with Effect adjustments (without updating the users attribute allocations)
            for (Effect effect : getEffects()) {

                // An effect must be both tagged ATTRIBUTE_INCREASING and be an
                // AttributeIncreaseEffect to count.
                if (effect.isType(EffectType.ATTRIBUTE_INCREASING) && effect instanceof AttributeIncreaseEffect) {
                    AttributeType type = ((AttributeIncreaseEffect) effect).getAttributeType();
                    int increaseValue = ((AttributeIncreaseEffect) effect).getDelta();

                    switch (type) {
                        case STRENGTH: {
                            strength += increaseValue;
                            break;
                        }
                        case CONSTITUTION: {
                            constitution += increaseValue;
                            break;
                        }
                        case ENDURANCE: {
                            endurance += increaseValue;
                            break;
                        }
                        case DEXTERITY: {
                            dexterity += increaseValue;
                            break;
                        }
                        case INTELLECT: {
                            intellect += increaseValue;
                            break;
                        }
                        case WISDOM: {
                            wisdom += increaseValue;
                            break;
                        }
                        case CHARISMA: {
                            charisma += increaseValue;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }

                // Decreases need both the ATTRIBUTE_DECREASING tag and the AttributeDecreaseEffect
                // type.
                if (effect.isType(EffectType.ATTRIBUTE_DECREASING) && effect instanceof AttributeDecreaseEffect) {
                    AttributeType type = ((AttributeDecreaseEffect) effect).getAttributeType();
                    int decreaseValue = ((AttributeDecreaseEffect) effect).getDelta();

                    switch (type) {
                        case STRENGTH: {
                            strength -= decreaseValue;
                            break;
                        }
                        case CONSTITUTION: {
                            constitution -= decreaseValue;
                            break;
                        }
                        case ENDURANCE: {
                            endurance -= decreaseValue;
                            break;
                        }
                        case DEXTERITY: {
                            dexterity -= decreaseValue;
                            break;
                        }
                        case INTELLECT: {
                            intellect -= decreaseValue;
                            break;
                        }
                        case WISDOM: {
                            wisdom -= decreaseValue;
                            break;
                        }
                        case CHARISMA: {
                            charisma -= decreaseValue;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
            
            // Updates the existing set in place when there is one rather than replacing the
            // object.
            if (this.baseAttributeSet != null) {
                this.baseAttributeSet.setStrengthValue(strength);
                this.baseAttributeSet.setConstitutionValue(constitution);
                this.baseAttributeSet.setEnduranceValue(endurance);
                this.baseAttributeSet.setDexterityValue(dexterity);
                this.baseAttributeSet.setIntellectValue(intellect);
                this.baseAttributeSet.setWisdomValue(wisdom);
                this.baseAttributeSet.setCharismaValue(charisma);
            } else {
                this.baseAttributeSet = new AttributeSet(strength, constitution, endurance, dexterity, intellect, wisdom, charisma);
            }
            
            // Items are added on top of the rebuilt base so the resolves see equipment too.
            this.currAttributeSet = this.baseAttributeSet.sum(getItemAttributes());
            // Stamping the tick lets updateItemAttributes skip a second inventory scan within the
            // same tick.
            this.itemUpdateTick = this.player.getWorld().getTime();

            // Finally resolve all the things to these new rebuilt attribute values (regardless of if rebuilding the attribute resulted in a different value than what the user actually has allocated)
            resolveMaxHealth();
            resolveMaxShield();
            resolveShieldRegen();
            resolveStaminaRegen();
            resolveMaxEquipmentWeight();
            resolveMaxStamina();
            resolveMovementSpeed();
            resolveMaxMana();
            resolveManaRegen();
            // Returns here on success; the log line below is reached only when a required set was
            // missing.
            return;
        }

        Heroes.log(Level.SEVERE, "One or more problems were encountered when attempting to rebuild the attributes for the Hero (" + getName() + ")'s Heroclass (" + heroClass.getName() + "). Attributes will NOT be rebuilt.");
    }

    /**
     * Rebuilds one attribute as class base plus allocated plus effect deltas, then runs only the
     * resolves tied to it.
     */
    public void rebuildAttribute(AttributeType type) {
        HeroClass heroClass = getHeroClass();
        int value = 0;
        int baseAttributeValue;
        int allocatedAttributeValue;
        int effectAttributeValue;

        // A missing base set, allocation set or effect attribute type surfaces as a
        // NullPointerException, which is logged and leaves the attribute unchanged.
        try {
            baseAttributeValue = heroClass.getBaseAttributes().getAttributeValue(type);
            allocatedAttributeValue = getAllocatedAttributes().getAttributeValue(type);
            effectAttributeValue = 0;

            for (Effect effect : getEffects()) {

                // Effects are matched by type only; unlike rebuildAttributes, the
                // ATTRIBUTE_INCREASING and ATTRIBUTE_DECREASING tags are not checked here.
                if (effect instanceof AttributeIncreaseEffect) {
                    if (((AttributeIncreaseEffect) effect).getAttributeType().equals(type)) {
                        effectAttributeValue += ((AttributeIncreaseEffect) effect).getDelta();
                    }

                } else if (effect instanceof AttributeDecreaseEffect) {
                    if (((AttributeDecreaseEffect) effect).getAttributeType().equals(type)) {
                        effectAttributeValue -= ((AttributeDecreaseEffect) effect).getDelta();
                    }
                }
            }

        } catch (NullPointerException ex) {
            Heroes.log(Level.SEVERE, "One or more problems were encountered when attempting to rebuild the Attribute (" + type.toString() + ") for the Hero (" + getName() + ")'s Heroclass (" + heroClass.getName() + "). Attribute will NOT be rebuilt.");
            return;
        }

        // Calculate final attribute value
        value = baseAttributeValue + allocatedAttributeValue + effectAttributeValue;

        // A missing base set is created so the single value has somewhere to go.
        if (this.baseAttributeSet == null) {
            this.baseAttributeSet = new AttributeSet();
        }
        // Update the actual attribute
        this.baseAttributeSet.setAttributeValue(type, value);
        // The current set is rebuilt from base plus a fresh item scan.
        this.currAttributeSet = this.baseAttributeSet.sum(getItemAttributes());

        // Resolve all the things
        switch (type) {
            // Uses the same attribute-to-stat mapping as updateItemAttributes.
            case CONSTITUTION: {
                resolveMaxHealth();
                resolveMaxShield();
                break;
            }
            case ENDURANCE: {
                resolveShieldRegen();
                resolveStaminaRegen();
                resolveMaxEquipmentWeight();
                resolveMaxStamina();
                break;
            }
            case DEXTERITY: {
                resolveMovementSpeed();
                break;
            }
            case INTELLECT: {
                resolveMaxMana();
                break;
            }
            case WISDOM: {
                resolveManaRegen();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Sets max health from class scaling, constitution, equipped items and effects, keeping the
     * player's current health fraction.
     */
    public double resolveMaxHealth() {
        // Determine the base max HP and the proportion
        double currentHP = player.getHealth();
        // The fraction is taken before max health changes so it can be restored afterwards.
        double maxHP = player.getMaxHealth();
        double ratio = currentHP / maxHP;
        // Health above max is treated as full.
        if (ratio > 1) {
            ratio = 1;
        }

        HeroClass heroClass = getHeroClass();

        Properties.getLevel(getExperience(heroClass));
        // Calculate base max health
        double baseMaxHealth = heroClass.getMaxHealth().getScaled(this);
        
        // Add constitution bonus
        int constitutionValue = getAttributeValue(AttributeType.CONSTITUTION);
        // Constitution adds a flat amount per point; for example base 200 with 10 constitution at
        // 5 per point gives 250.
        double newMaxHealth = baseMaxHealth + (constitutionValue * Heroes.properties.healthPerConstitution);

        PlayerInventory pInv = this.player.getInventory();
        // Accumulate max health attributes for equipped items
        ItemPlugin items = Heroes.getInstance().getItemPlugin();
        // Health attributes from equipped items of the item plugin are added when it is present
        // and enabled.
        if (items != null && items.isEnabled()) {
            ItemManager itemManager = items.getItemManager();
            EquipmentManager equipManager = items.getEquipmentManager();

            for (ItemStack itemStack : pInv.getContents()) {
                Optional<Item> item = itemManager.getItem(itemStack);
                if (item.isPresent() && equipManager.isEquipped(this.player, item.get())) {
                    for (HealthAttribute attribute : item.get().getAttributesDeep(HealthAttribute.class)) {
                        newMaxHealth += attribute.getAppliedHealth();
                    }
                }
            }
        }
        // The item handler contributes its own flat health after the item plugin's amount.
        newMaxHealth += Heroes.getInstance().getItemHandler().getAppliedHealth(this);
        
        // Apply Effects
        double maxHealthPercentChange = 0;
        // Flat effect deltas are applied directly, while percentage deltas are summed for later.
        for (Effect effect : getEffects()) {
            if (effect instanceof MaxHealthIncreaseEffect) {
                newMaxHealth += ((MaxHealthIncreaseEffect) effect).getDelta();

            } else if (effect instanceof MaxHealthDecreaseEffect) {
                newMaxHealth -= ((MaxHealthDecreaseEffect) effect).getDelta();

            } else if (effect instanceof MaxHealthPercentIncreaseEffect) {
                maxHealthPercentChange += ((MaxHealthPercentIncreaseEffect) effect).getDelta();

            } else if (effect instanceof MaxHealthPercentDecreaseEffect) {
                maxHealthPercentChange -= ((MaxHealthPercentDecreaseEffect) effect).getDelta();
            }
        }

        // Percentages add rather than compound, and apply after all flat amounts; two +10% effects
        // multiply by 1.2, so 270 becomes 324.
        newMaxHealth *= 1 + maxHealthPercentChange;
        // Max health is never set below 1.
        if (newMaxHealth < 1) {
            newMaxHealth = 1;
        }

        // Set the health
        try {
            // If the server rejects the value, the inputs are logged and the exception is
            // rethrown.
            this.player.setMaxHealth(newMaxHealth);
        } catch (IllegalArgumentException e) {
            Heroes.getInstance().getLogger().warning("healthDebug: baseMaxHealth[" + baseMaxHealth + "], constitutionValue[" + constitutionValue + "], healthPerConstitution[" + Heroes.properties.healthPerConstitution + "]: newMaxHealth[" + newMaxHealth + "]");
            throw e;
        }

        // Restore the previous health ratio
        if ((ratio > 0) && (player.getHealth() > 0) && (!player.isDead())) {
            // Restores the earlier fraction for a living player; 150 of 300 with a new max of 400
            // becomes 200.
            this.player.setHealth(ratio * this.player.getMaxHealth());
        }

        // Returns what the player reports, not the computed value.
        return player.getMaxHealth();
    }

    /**
     * Recomputes the shield cap from class scaling, constitution and effects, then rescales the
     * current shield to the same fraction.
     */
    public int resolveMaxShield() {
        // Determine the base max shield and the proportion
        float currentShield = getShield();
        // The cap before the change is read so the fraction can be kept.
        int maxShield = getMaxShield();
        // With no previous cap the fraction is taken as 1.
        float ratio = maxShield > 0 ? currentShield / maxShield : 1f;
        if (ratio > 1) {
            ratio = 1;
        }

        HeroClass heroClass = getHeroClass();

        // Calculate base max shield
        double baseMaxShield = heroClass.getMaxShield().getScaled(this);

        // Add constitution bonus
        int constitutionValue = getAttributeValue(AttributeType.CONSTITUTION);
        // The int cast truncates the constitution bonus together with the base.
        int newMaxShield = (int) (baseMaxShield + (constitutionValue * Heroes.properties.shieldPerConstitution));

        // Shield percentages, like health percentages, are summed and applied once after the flat
        // deltas.
        double maxShieldPercentChange = 0;
        for (Effect effect : getEffects()) {
            if (effect instanceof MaxShieldIncreaseEffect) {
                newMaxShield += ((MaxShieldIncreaseEffect) effect).getDelta();

            } else if (effect instanceof MaxShieldDecreaseEffect) {
                newMaxShield -= ((MaxShieldDecreaseEffect) effect).getDelta();

            } else if (effect instanceof MaxShieldPercentIncreaseEffect) {
                maxShieldPercentChange += ((MaxShieldPercentIncreaseEffect) effect).getDelta();

            } else if (effect instanceof MaxShieldPercentDecreaseEffect) {
                maxShieldPercentChange -= ((MaxShieldPercentDecreaseEffect) effect).getDelta();
            }
        }
        // Example: 20 flat with +25% gives floor(25.0) = 25.
        newMaxShield = (int) Math.floor(newMaxShield * (1 + maxShieldPercentChange));
        // A negative cap becomes 0.
        if (newMaxShield < 0) {
            newMaxShield = 0;
        }

        // The new cap is stored before setShield so that setShield clamps against it.
        this.maxShield.set(newMaxShield);

        // The shield is rescaled only when some shield exists and the player is alive.
        if (ratio > 0 && getShield() > 0 && !player.isDead()) {
            // setShield clamps, fires a ShieldChangeEvent if the value moves, and renders.
            setShield(ratio * getMaxShield());
        }

        return getMaxShield();
    }

    /**
     * Shield regen is the class base plus an integer bonus per endurance point, adjusted by
     * effects and floored at 1.
     */
    public int resolveShieldRegen() {
        HeroClass heroClass = getHeroClass();

        int baseShieldRegen = heroClass.getBaseShieldRegen();
        // Assigned to an int without a cast, so the per-endurance factor is integral.
        int newShieldRegen = baseShieldRegen + (getAttributeValue(AttributeType.ENDURANCE) * Heroes.properties.shieldRegenerationPerEndurance);

        double shieldRegenPercentIncrease = 0;
        for (Effect effect : getEffects()) {
            if (effect instanceof ShieldRegenIncreaseEffect) {
                newShieldRegen += ((ShieldRegenIncreaseEffect) effect).getDelta();

            } else if (effect instanceof ShieldRegenDecreaseEffect) {
                newShieldRegen -= ((ShieldRegenDecreaseEffect) effect).getDelta();

            } else if (effect instanceof ShieldRegenPercentIncreaseEffect) {
                shieldRegenPercentIncrease += ((ShieldRegenPercentIncreaseEffect) effect).getDelta();

            } else if (effect instanceof ShieldRegenPercentDecreaseEffect) {
                shieldRegenPercentIncrease -= ((ShieldRegenPercentDecreaseEffect) effect).getDelta();
            }
        }
        // Example: 10 regen with +50% gives 15.
        newShieldRegen = (int) Math.floor((newShieldRegen * (1 + shieldRegenPercentIncrease)));
        if (newShieldRegen < 1) {
            newShieldRegen = 1;
        }

        // Stored through the setter, which also enforces the minimum of 1.
        setShieldRegen(newShieldRegen);
        return this.shieldRegen.get();
    }

    /**
     * Max mana is class scaling plus the floored intellect bonus, item mana and effects.
     */
    public int resolveMaxMana() {
        HeroClass heroClass = getHeroClass();

        double baseMaxMana = heroClass.getMaxMana().getScaled(this);

        // The intellect bonus is floored before the sum is truncated to an int.
        int newMaxMana = (int) (baseMaxMana + Math.floor(getAttributeValue(AttributeType.INTELLECT) * Heroes.properties.manaPerIntellect));

        PlayerInventory pInv = this.player.getInventory();

        // Accumulate max Mana attributes for equipped items
        ItemPlugin items = Heroes.getInstance().getItemPlugin();
        // Mana attributes from equipped items of the item plugin count when it is present and
        // enabled.
        if (items != null && items.isEnabled()) {
            ItemManager itemManager = items.getItemManager();
            EquipmentManager equipManager = items.getEquipmentManager();

            for (ItemStack itemStack : pInv.getContents()) {
                Optional<Item> item = itemManager.getItem(itemStack);
                if (item.isPresent() && equipManager.isEquipped(this.player, item.get())) {
                    for (ManaAttribute attribute : item.get().getAttributesDeep(ManaAttribute.class)) {
                        newMaxMana += attribute.getAppliedMana();
                    }
                }
            }
        }
        // The item handler adds its own flat mana.
        newMaxMana += Heroes.getInstance().getItemHandler().getAppliedMana(this);

        double maxManaPercentChange = 0;
        for (Effect effect : getEffects()) {
            if (effect instanceof MaxManaIncreaseEffect) {
                newMaxMana += ((MaxManaIncreaseEffect) effect).getDelta();

            } else if (effect instanceof MaxManaDecreaseEffect) {
                newMaxMana -= ((MaxManaDecreaseEffect) effect).getDelta();

            } else if (effect instanceof MaxManaPercentIncreaseEffect) {
                maxManaPercentChange += ((MaxManaPercentIncreaseEffect) effect).getDelta();

            } else if (effect instanceof MaxManaPercentDecreaseEffect) {
                maxManaPercentChange -= ((MaxManaPercentDecreaseEffect) effect).getDelta();
            }
        }
        // Percentage changes are summed and applied once, after all flat amounts.
        newMaxMana = (int) Math.floor(newMaxMana * (1 + maxManaPercentChange));
        // Clamped at 0 here; setMaxMana then raises anything below 1 to 1.
        if (newMaxMana < 0) {
            newMaxMana = 0;
        }

        // setMaxMana keeps the current mana fraction and may fire ManaChangeEvents.
        setMaxMana(newMaxMana);

        return this.maxMana.get();
    }

    /**
     * Max stamina is built the same way as max mana, from endurance instead of intellect.
     */
    public int resolveMaxStamina() {
        HeroClass heroClass = getHeroClass();

        double baseMaxStamina = heroClass.getMaxStamina().getScaled(this);
        // The endurance bonus is floored before the sum is truncated.
        int newMaxStamina = (int) (baseMaxStamina + Math.floor(getAttributeValue(AttributeType.ENDURANCE) * Heroes.properties.staminaPerEndurance));

        PlayerInventory pInv = this.player.getInventory();

        // Accumulate max Stamina attributes for equipped items
        ItemPlugin items = Heroes.getInstance().getItemPlugin();
        if (items != null && items.isEnabled()) {
            ItemManager itemManager = items.getItemManager();
            EquipmentManager equipManager = items.getEquipmentManager();

            for (ItemStack itemStack : pInv.getContents()) {
                Optional<Item> item = itemManager.getItem(itemStack);
                if (item.isPresent() && equipManager.isEquipped(this.player, item.get())) {
                    for (StaminaAttribute attribute : item.get().getAttributesDeep(StaminaAttribute.class)) {
                        newMaxStamina += attribute.getAppliedStamina();
                    }
                }
            }
        }
        // The item handler adds its own flat stamina.
        newMaxStamina += Heroes.getInstance().getItemHandler().getAppliedStamina(this);

        double maxStaminaPercentChange = 0;
        for (Effect effect : getEffects()) {
            if (effect instanceof MaxStaminaIncreaseEffect) {
                newMaxStamina += ((MaxStaminaIncreaseEffect) effect).getDelta();

            } else if (effect instanceof MaxStaminaDecreaseEffect) {
                newMaxStamina -= ((MaxStaminaDecreaseEffect) effect).getDelta();

            } else if (effect instanceof MaxStaminaPercentIncreaseEffect) {
                maxStaminaPercentChange += ((MaxStaminaPercentIncreaseEffect) effect).getDelta();

            } else if (effect instanceof MaxStaminaPercentDecreaseEffect) {
                maxStaminaPercentChange -= ((MaxStaminaPercentDecreaseEffect) effect).getDelta();
            }
        }
        // Percentage changes apply once after all flat amounts.
        newMaxStamina = (int) Math.floor(newMaxStamina * (1 + maxStaminaPercentChange));
        if (newMaxStamina < 0) {
            newMaxStamina = 0;
        }

        // setMaxStamina keeps the current stamina fraction and updates the food bar through
        // setStamina.
        setMaxStamina(newMaxStamina);
        return this.maxStamina.get();
    }

    /**
     * Mana regen is class scaling plus wisdom, item regen and effects matched through their
     * interfaces, floored at 1.
     */
    public int resolveManaRegen() {
        HeroClass heroClass = getHeroClass();

        double baseManaRegen = heroClass.getScaledManaRegen().getScaled(this);
        // Truncated to int after the wisdom bonus is added.
        int newManaRegen = (int) (baseManaRegen + (getAttributeValue(AttributeType.WISDOM) * Heroes.properties.manaRegenerationPerWisdom));

        PlayerInventory pInv = this.player.getInventory();

        // Accumulate mana regen attributes for equipped items
        ItemPlugin items = Heroes.getInstance().getItemPlugin();
        if (items != null && items.isEnabled()) {
            ItemManager itemManager = items.getItemManager();
            EquipmentManager equipManager = items.getEquipmentManager();

            for (ItemStack itemStack : pInv.getContents()) {
                Optional<Item> item = itemManager.getItem(itemStack);
                if (item.isPresent() && equipManager.isEquipped(this.player, item.get())) {
                    for (ManaRegenAttribute attribute : item.get().getAttributesDeep(ManaRegenAttribute.class)) {
                        newManaRegen += attribute.getAppliedManaRegen();
                    }
                }
            }
        }
        // The item handler adds its own mana regen.
        newManaRegen += Heroes.getInstance().getItemHandler().getAppliedManaRegen(this);

        double manaRegenPercentageChange = 0;
        for (Effect effect : getEffects()) {
            if (effect instanceof ManaRegenIncrease) {
                newManaRegen += ((ManaRegenIncrease) effect).getDelta();

            } else if (effect instanceof ManaRegenDecrease) {
                newManaRegen -= ((ManaRegenDecrease) effect).getDelta();

            } else if (effect instanceof ManaRegenPercentIncrease) {
                manaRegenPercentageChange += ((ManaRegenPercentIncrease) effect).getDelta();

            } else if (effect instanceof ManaRegenPercentDecrease) {
                manaRegenPercentageChange -= ((ManaRegenPercentDecrease) effect).getDelta();
            }
        }
        // Example: 4 regen with -50% gives 2; with -90% it gives 0, which the minimum raises to 1.
        newManaRegen = (int) Math.floor(newManaRegen * (1 + manaRegenPercentageChange));
        if (newManaRegen < 1) {
            newManaRegen = 1;
        }

        // Stored through the setter, which also enforces the minimum of 1.
        setManaRegen(newManaRegen);
        return this.manaRegen.get();
    }

    /**
     * Stamina regen is the class base plus an integer bonus per endurance point, items and
     * effects, floored at 1.
     */
    public int resolveStaminaRegen() {
        HeroClass heroClass = getHeroClass();

        int baseStaminaRegen = heroClass.getBaseStaminaRegen();
        // Assigned to an int without a cast, so the per-endurance factor is integral.
        int newStaminaRegen = baseStaminaRegen + (getAttributeValue(AttributeType.ENDURANCE) * Heroes.properties.staminaRegenerationPerEndurance);

        PlayerInventory pInv = this.player.getInventory();

        // Accumulate stamina regen attributes for equipped items
        ItemPlugin items = Heroes.getInstance().getItemPlugin();
        if (items != null && items.isEnabled()) {
            ItemManager itemManager = items.getItemManager();
            EquipmentManager equipManager = items.getEquipmentManager();

            for (ItemStack itemStack : pInv.getContents()) {
                Optional<Item> item = itemManager.getItem(itemStack);
                if (item.isPresent() && equipManager.isEquipped(this.player, item.get())) {
                    for (StaminaRegenAttribute attribute : item.get().getAttributesDeep(StaminaRegenAttribute.class)) {
                        newStaminaRegen += attribute.getAppliedStaminaRegen();
                    }
                }
            }
        }
        newStaminaRegen += Heroes.getInstance().getItemHandler().getAppliedStaminaRegen(this);

        double staminaRegenPercentageChange = 0;
        for (Effect effect : getEffects()) {
            if (effect instanceof StaminaRegenIncrease) {
                newStaminaRegen += ((StaminaRegenIncrease) effect).getDelta();

            } else if (effect instanceof StaminaRegenDecrease) {
                newStaminaRegen -= ((StaminaRegenDecrease) effect).getDelta();

            } else if (effect instanceof StaminaRegenPercentIncrease) {
                staminaRegenPercentageChange += ((StaminaRegenPercentIncrease) effect).getDelta();

            } else if (effect instanceof StaminaRegenPercentDecrease) {
                staminaRegenPercentageChange -= ((StaminaRegenPercentDecrease) effect).getDelta();
            }
        }
        // Percentage changes apply once after all flat amounts.
        newStaminaRegen = (int) Math.floor(newStaminaRegen * (1 + staminaRegenPercentageChange));
        if (newStaminaRegen < 1) {
            newStaminaRegen = 1;
        }

        // Stored through the setter, which also enforces the minimum of 1.
        setStaminaRegen(newStaminaRegen);

        return this.staminaRegen.get();
    }

    /**
     * Recomputes the carry limit when endurance-based carry weight is enabled, then rechecks
     * equipment either way.
     */
    public double resolveMaxEquipmentWeight() {
        if (Heroes.properties.enableCarryWeightPerEndurance) {
            HeroClass heroClass = getHeroClass();
            double baseMaxEquipmentWeight = heroClass.getBaseMaxEquipmentWeight();

            // Example: base 20 plus 10 endurance at 0.5 per point gives 25.
            double newMaxEquipmentWeight = baseMaxEquipmentWeight + (getAttributeValue(AttributeType.ENDURANCE) * Heroes.properties.carryWeightPerEndurance);
            if (newMaxEquipmentWeight < 0.0D) {
                newMaxEquipmentWeight = 0.0D;
            }
            setMaxEquipmentWeight(newMaxEquipmentWeight);
        }
        // Runs even when the limit did not change, so overweight or disallowed gear is removed at
        // this point.
        resolveCurrentEquipment();
        return this.maxEquipmentWeight;
    }

    /**
     * Walk speed starts from 0.2 and adds dexterity and effect deltas; the result is clamped to
     * the range 0 to 1.
     */
    public double resolveMovementSpeed() {
        // getAttributes refreshes item attributes first; for example 10 dexterity at 0.002 each
        // adds 0.02.
        double movementSpeedIncrease = getAttributes().getDexterityValue() * Heroes.properties.speedIncreasePerDexterity;

        for (Effect effect : getEffects()) {
            if (effect instanceof WalkSpeedPercentIncrease) {
                // Percentage effects are converted to walk-speed units by Util before being added
                // to flat ones.
                movementSpeedIncrease += Util.convertPercentageToPlayerMovementSpeedValue(((WalkSpeedPercentIncrease) effect).getDelta());

            } else if (effect instanceof WalkSpeedIncrease) {
                movementSpeedIncrease += ((WalkSpeedIncrease) effect).getDelta();

            } else if (effect instanceof WalkSpeedPercentDecrease) {
                movementSpeedIncrease -= Util.convertPercentageToPlayerMovementSpeedValue(((WalkSpeedPercentDecrease) effect).getDelta());

            } else if (effect instanceof WalkSpeedDecrease) {
                movementSpeedIncrease -= ((WalkSpeedDecrease) effect).getDelta();
            }
        }

        // 0.2 plus the example's 0.02 gives 0.22.
        float newMovementSpeed = 0.2F + (float) movementSpeedIncrease;
        if (newMovementSpeed < 0) {
            newMovementSpeed = 0;
        } else if (newMovementSpeed > 1) {
            newMovementSpeed = 1;
        }

        // The value read back from the player is what gets returned.
        this.player.setWalkSpeed(newMovementSpeed);

        return this.player.getWalkSpeed();
    }

    /**
     * Gets the Hero's max shield
     *
     * @return Max shield of the Hero class
     */
    public int getMaxShield() {
        return this.maxShield.get();
    }

    /**
     * Gets the Hero's stamina
     *
     * @return Stamina of the Hero class
     */
    public int getStamina() {
        return this.stamina.get();
    }

    /**
     * Sets the Hero's Stamina to a value between 0 and max Hero Stamina
     *
     * @param value of Stamina to set
     */
    public void setStamina(int value) {
        // Clamps to the range 0 to max stamina before any event is fired.
        int maxStamina = getMaxStamina();
        if (value > maxStamina) {
            value = maxStamina;
        } else if (value < 0) {
            value = 0;
        }

        // A StaminaChangeEvent fires only for a real change.
        if (this.stamina.get() != value) {
            // Call the StaminaChangeEvent
            StaminaChangeEvent event = new StaminaChangeEvent(this, this.stamina.get(), value);
            this.plugin.getServer().getPluginManager().callEvent(event);
            // A cancelled change also skips the food bar update.
            if (event.isCancelled()) {
                return;
            }
            // Listeners decide the final value, stored without further clamping.
            this.stamina.set(event.getFinalStamina());
        } else {
            this.stamina.getAndSet(value);
        }

        // Keeps the vanilla food bar in step with stamina after any accepted or unchanged set.
        calculateFoodLevel();
    }

    /**
     * Gets the Hero's max mana
     *
     * @return Max Mana of the Hero class
     */
    public int getMaxMana() {
        return this.maxMana.get();
    }

    /**
     * Sets the Hero's max mana, keeping the current mana ratio
     *
     * @param value of max mana to set
     */
    private void setMaxMana(int value) {
        // Sets max mana and moves current mana to the same fraction of the new cap.
        int currentMana = this.mana.get();
        int currentMaxMana = this.maxMana.get();
        double ratio = 0;

        // With no previous cap the fraction stays 0, so current mana becomes 0 after the first
        // resolve.
        if (currentMaxMana > 0) {
            ratio = (double) currentMana / (double) currentMaxMana;
            if (ratio > 1) {
                ratio = 1;
            }
        }

        // Max mana is never stored below 1.
        if (value < 1) {
            value = 1;
        }

        if (this.maxMana.get() != value) {
            this.maxMana.set(value);
        } else {
            this.maxMana.getAndSet(value);
        }

        // Example: 50 of 100 mana with a new cap of 150 becomes 75; the product is truncated.
        int newCurrentMana = (int) (ratio * this.maxMana.get());
        // Call the ManaChangeEvent
        ManaChangeEvent event = new ManaChangeEvent(this, this.mana.get(), newCurrentMana);
        // This event proposes the rescaled value; setMana then fires its own ManaChangeEvent, so
        // one rescale can produce two events.
        this.plugin.getServer().getPluginManager().callEvent(event);
        // If this event is cancelled, current mana is left as it was even if it now exceeds the
        // cap.
        if (!event.isCancelled()) {
            this.setMana(event.getFinalMana());
        }
    }

    /**
     * Gets the Hero's mana regen
     *
     * @return Mana Regen of the Hero class
     */
    public int getManaRegen() {
        return this.manaRegen.get();
    }

    /**
     * Sets the Hero's mana regen
     *
     * @param value to set
     */
    private void setManaRegen(int value) {
        // Mana regen is never stored below 1.
        if (value < 1) {
            value = 1;
        }

        if (this.manaRegen.get() != value) {
            this.manaRegen.set(value);
        } else {
            this.manaRegen.getAndSet(value);
        }
    }

    /**
     * Gets the Hero's max stamina
     *
     * @return Max Stamina of the Hero class
     */
    public int getMaxStamina() {
        return this.maxStamina.get();
    }

    /**
     * Sets the Hero's max stamina, keeping the current stamina ratio
     *
     * @param value of max stamina to set
     */
    public void setMaxStamina(int value) {
        // Public counterpart of setMaxMana for stamina, with the same fraction rule and minimum of
        // 1.
        int currentStamina = this.stamina.get();
        int currentMaxStamina = this.maxStamina.get();
        double ratio = 0;

        // With no previous cap the fraction stays 0, so current stamina becomes 0.
        if (currentMaxStamina > 0) {
            ratio = (double) currentStamina / (double) currentMaxStamina;
            if (ratio > 1) {
                ratio = 1;
            }
        }

        if (value < 1) {
            value = 1;
        }

        if (this.maxStamina.get() != value) {
            this.maxStamina.set(value);
        } else {
            this.maxStamina.getAndSet(value);
        }

        // Example: 30 of 60 stamina with a new cap of 90 becomes 45.
        int newCurrentStamina = (int) (ratio * this.maxStamina.get());
        // Call the StaminaChangeEvent
        StaminaChangeEvent event = new StaminaChangeEvent(this, this.stamina.get(), newCurrentStamina);
        this.plugin.getServer().getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            this.setStamina(event.getFinalStamina());
        }
    }

    /**
     * Adds a named bonus to the current max mana; returns false without changing anything if the
     * key is already present.
     */
    public boolean addMaxMana(String key, int value) {
        if (this.manaMap.containsKey(key)) {
            // Something is trying to re-add the same key!
            return false;
        }

        this.manaMap.put(key, value);
        // The bonus is applied to the current cap, and setMaxMana rescales current mana with it.
        this.setMaxMana(getMaxMana() + value);

        return true;
    }

    /**
     * Subtracts exactly the amount stored under the key; an unknown key returns false.
     */
    public boolean removeMaxMana(String key) {
        Integer val = this.manaMap.remove(key);
        if (val == null) {
            return false;
        }

        this.setMaxMana(getMaxMana() - val);
        return true;
    }

    /**
     * Removes every keyed bonus and subtracts their total in one setMaxMana call.
     */
    public void clearMaxMana() {
        int manaToClear = 0;
        Iterator<Entry<String, Integer>> iter = this.manaMap.entrySet().iterator();
        while (iter.hasNext()) {
            Integer val = iter.next().getValue();
            // Entries are removed through the iterator, which the concurrent map supports.
            iter.remove();
            manaToClear += val;
        }

        this.setMaxMana(getMaxMana() - manaToClear);
    }

    /**
     * Gets the Hero's movement speed
     *
     * @return Movement Speed percentage of the Hero class
     */
    public double getMovementSpeed() {
        // MC Default walk speed reference = 0.2F
        float speedIncrease = player.getWalkSpeed() - 0.2F;
        // Expresses walk speed as a percentage of 0.2; for example 0.3 gives 150 and 0.2 gives
        // 100.
        return 100.0 * (1.0 + (speedIncrease / 0.2F));
    }

    /**
     * Gets the Hero's magic resistance
     *
     * @return Magic Resistance percentage of the Hero class
     */
    public double getMagicResistsValue() {
        // Constitution times the per-point factor, capped at 0.75.
        double resistValue = getAttributeValue(AttributeType.CONSTITUTION) * Heroes.properties.magicResistPerConstitution;
        if (resistValue > 0.75) {
            resistValue = 0.75;
        }
        return resistValue;
    }

    @NotThreadSafe
    public HeroParty getParty() {
        return party;
    }

    /**
     * Sets the Hero's party
     *
     * @param party to join
     */
    public void setParty(HeroParty party) {
        // Stores the party; when joining one, the hero info component is taken off, the scoreboard
        // rendered, and the component re-added and rendered again.
        this.party = party;

        if (party != null) {
            // Removal is attempted only when a scoreboard exists, and the flag records whether the
            // component had been registered.
            boolean contained = this.scoreboard != null && this.scoreboard.removeComponent(HeroInfoComponent.SELF);

            renderVisualComponents();

            // Re-add the hero info component if it was registered
            if (contained) {
                // Re-added only if it had been there, so a scoreboard without it stays without it.
                this.scoreboard.addComponent(HeroInfoComponent.SELF);
                renderVisualComponents();
            }
        }
    }

    @NotThreadSafe
    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public Set<Monster> getSummons() {
        return summons;
    }

    /**
     * determine if a LivingEntity is a summon of this Hero
     *
     * @param possible LivingEntity to check against
     * @return true if LivingEntity is a summon owned by this Hero
     */
    @Deprecated
    public boolean isOwnedSummon(LivingEntity possible) {
        // Resolves the entity to its character and checks ownership only if that character is a
        // Monster.
        CharacterTemplate possibleCT = this.plugin.getCharacterManager().getCharacter(possible);
        if (!(possibleCT instanceof Monster)) {
            return false;
        }
        return isOwnerOfCreature((Monster) possibleCT);
    }

    /**
     * Uses equals against each owned summon; a null monster is never owned.
     */
    public boolean isOwnerOfCreature(Monster mob) {
        if (mob == null) {
            return false;
        }
        for (Monster monster : summons) {
            if (monster.equals(mob)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Allied means owned by this hero or, in a no-PvP party, owned by any party member.
     */
    public boolean isAlliedToCreature(Monster mob) {
        if (mob == null) {
            return false;
        }

        if (isOwnerOfCreature(mob)) {
            return true;
        }

        HeroParty party = getParty();
        // Summons of party members count only when the party has PvP disabled.
        if (party != null && party.isNoPvp()) {
            for (Hero partyHero : party.getMembers()) {
                if (partyHero.isOwnerOfCreature(mob)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isAlliedTo(LivingEntity target) {
        // A null target is never allied.
        if (target == null) {
            return false;
        }

        // The hero is allied to its own entity.
        if (getEntity().equals(target)) {
            return true;
        }

        if (target instanceof Player) {
            // Other players are allied only through a shared no-PvP party.
            Hero targetHero = this.plugin.getCharacterManager().getHero((Player) target);
            HeroParty party = getParty();
            return party != null && party.isNoPvp() && party.isPartyMember(targetHero);
        }

        // Non-player targets go through the monster lookup; a null result yields false.
        Monster targetMonster = this.plugin.getCharacterManager().getMonster(target);
        return isAlliedToCreature(targetMonster);
    }

    public Set<String> getSuppressedSkills() {
        return suppressedSkills;
    }

    /**
     * Adds to the existing set without clearing it and without writing to storage.
     */
    public void setSuppressedSkills(Collection<String> skills) {
        suppressedSkills.addAll(skills);
    }

    public boolean hasBind(Material mat) {
        return binds.containsKey(mat);
    }

    @Override
    public int hashCode() {
        // Mirrors equals: 0 when the player is null, otherwise the name's hash.
        return player == null ? 0 : name.hashCode();
    }

    @NotThreadSafe
    public boolean hasParty() {
        return this.party != null;
    }

    public Map<String, ConfigurationSection> getSkillSettings() {
        return Collections.unmodifiableMap(persistedSkillSettings);
    }

    @NotThreadSafe
    @ThreadSafe
    public ConfigurationSection getSkillSettings(Skill skill) {
        // A null skill yields null instead of reaching the name lookup.
        return skill == null ? null : getSkillSettings(skill.getName());
    }

    /**
     * Gets the skill settings.
     *
     * @param skillName the skill to get the settings for
     * @return a {@link ConfigurationSection} containing the settings for the skill if they exist, or null if they do not
     * exist
     */
    public ConfigurationSection getSkillSettings(String skillName) {
        // Returns null when no class holds the skill and no global skillset exists; the existence
        // of a global skillset alone lets the lookup proceed.
        HeroClass secondClass = this.getSecondaryClass();
        HeroClass raceClass = this.getRaceClass();
        if (!this.getHeroClass().hasSkill(skillName) && (secondClass == null || !secondClass.hasSkill(skillName))
                && (raceClass == null || !raceClass.hasSkill(skillName))
                && !HeroClass.hasGlobalSkillset()) {
            return null;
        }

        // Keys are lower-cased to match setSkillSetting.
        return persistedSkillSettings.get(skillName.toLowerCase());
    }

    /**
     * Set a setting for a skill.
     *
     * @param skill the skill to set a setting for.
     * @param node  the configuration node that the setting will be stored at
     * @param val   the value of the setting
     */
    public void setSkillSetting(Skill skill, String node, Object val) {
        setSkillSetting(skill.getName(), node, val);
    }

    public void setSkillSetting(String skill, String node, Object val) {
        // The section for the skill is created on first write and reused afterwards.
        ConfigurationSection section = persistedSkillSettings.get(skill.toLowerCase());
        if (section == null) {
            section = new MemoryConfiguration();
            persistedSkillSettings.put(skill.toLowerCase(), section);
        }
        // Storage is written before the in-memory section.
        this.storage.saveHeroSkillSettings(this, skill, node, val);
        section.set(node, val);
    }

    public SkillResult injectSkillSettings(Skill skill, SkillSettingStorage settings, boolean cast) {
        // Stores the settings for the skill, then casts it with no arguments only for an active
        // skill with cast set.
        this.customSkillSettings.put(skill, settings);
        if (skill instanceof ActiveSkill && cast) {
            return ((ActiveSkill) skill).use(this, new String[0]);
        }
        
        // A passive skill, or cast false, returns NORMAL without using the skill.
        return SkillResult.NORMAL;
    }

    public SkillResult injectSkillSettings(Skill skill, SkillSettingStorage settings, boolean cast, String[] args) {
        // Same as the three-argument form, passing args through to the cast.
        this.customSkillSettings.put(skill, settings);
        if (skill instanceof ActiveSkill && cast) {
            return ((ActiveSkill) skill).use(this, args);
        }
        
        return SkillResult.NORMAL;
    }

    public boolean containsCustomSettings(Skill skill, String setting) {
        // False when no settings were injected for the skill.
        if (!this.customSkillSettings.containsKey(skill)) {
            return false;
        }

        return this.customSkillSettings.get(skill).containsKey(setting);
    }

    public Object getCustomSkillSetting(Skill skill, String setting) {
        if (!this.containsCustomSettings(skill, setting)) {
            return null;
        }

        // Returns the value without removing it; takeCustomSkillSetting delegates to
        // SkillSettingStorage.take instead.
        return this.customSkillSettings.get(skill).get(setting);
    }

    public Object takeCustomSkillSetting(Skill skill, String setting) {
        if (!this.containsCustomSettings(skill, setting)) {
            return null;
        }

        return this.customSkillSettings.get(skill).take(setting);
    }

    @NotThreadSafe
    public boolean canUseSkill(Skill skill, boolean ignorePreparedUse, boolean ignoreLearnedUse, boolean ignoreUseLevel) {
        // A null skill is never usable.
        return skill != null && canUseSkill(skill.getName(), ignorePreparedUse, ignoreLearnedUse, ignoreUseLevel);
    }

    @NotThreadSafe
    public boolean canUseSkill(Skill skill, boolean ignorePreparedUse, boolean ignoreLearnedUse) {
        return canUseSkill(skill, ignorePreparedUse, ignoreLearnedUse, false);
    }

    @NotThreadSafe
    public boolean canUseSkill(Skill skill, boolean ignorePreparedUse) {
        return canUseSkill(skill, ignorePreparedUse, false, false);
    }

    @NotThreadSafe
    public boolean canUseSkill(Skill skill) {
        return canUseSkill(skill, false, false, false);
    }

    public boolean canUseSkill(String skillName, boolean ignorePreparedUse, boolean ignoreLearnedUse, boolean ignoreUseLevel) {
        // Usable if any one source allows it, checked in order primary, secondary, race, global;
        // the first true result ends the checks.
        return canPrimaryUseSkill(skillName, ignorePreparedUse, ignoreLearnedUse, ignoreUseLevel)
                || canSecondaryUseSkill(skillName, ignorePreparedUse, ignoreLearnedUse, ignoreUseLevel)
                || canRaceUseSkill(skillName, ignorePreparedUse, ignoreLearnedUse, ignoreUseLevel)
                || canGlobalUseSkill(skillName, ignorePreparedUse, ignoreLearnedUse, ignoreUseLevel);
    }

    public boolean canUseSkill(String skillName, boolean ignorePreparedUse, boolean ignoreLearnedUse) {
        return canUseSkill(skillName, ignorePreparedUse, ignoreLearnedUse, false);
    }

    public boolean canUseSkill(String skillName, boolean ignorePreparedUse) {
        return canUseSkill(skillName, ignorePreparedUse, false, false);
    }

    public boolean canUseSkill(String skillName) {
        return canUseSkill(skillName, false, false, false);
    }

    @NotThreadSafe
    public boolean canPrimaryUseSkill(Skill skill, boolean ignorePreparedUse, boolean ignoreLearnedUse, boolean ignoreUseLevel) {
        return skill != null && canPrimaryUseSkill(skill.getName(), ignorePreparedUse, ignoreLearnedUse, ignoreUseLevel);
    }

    @NotThreadSafe
    public boolean canPrimaryUseSkill(Skill skill, boolean ignorePreparedUse, boolean ignoreLearnedUse) {
        return canPrimaryUseSkill(skill, ignorePreparedUse, ignoreLearnedUse, false);
    }

    @NotThreadSafe
    public boolean canPrimaryUseSkill(Skill skill, boolean ignorePreparedUse) {
        return canPrimaryUseSkill(skill, ignorePreparedUse, false, false);
    }

    @NotThreadSafe
    public boolean canPrimaryUseSkill(Skill skill) {
        return canPrimaryUseSkill(skill, false, false, false);
    }

    @NotThreadSafe
    public boolean canPrimaryUseSkill(String skillName, boolean ignorePreparedUse, boolean ignoreLearnedUse, boolean ignoreUseLevel) {
        // The HeroSkill may be null when the class lacks the skill, which canUseHeroSkill turns
        // into false.
        return canUseHeroSkill(getHeroSkillForPrimary(skillName), ignorePreparedUse, ignoreLearnedUse, ignoreUseLevel);
    }

    @NotThreadSafe
    public boolean canPrimaryUseSkill(String skillName, boolean ignorePreparedUse, boolean ignoreLearnedUse) {
        return canPrimaryUseSkill(skillName, ignorePreparedUse, ignoreLearnedUse, false);
    }

    @NotThreadSafe
    public boolean canPrimaryUseSkill(String skillName, boolean ignorePreparedUse) {
        return canPrimaryUseSkill(skillName, ignorePreparedUse, false, false);
    }

    @NotThreadSafe
    public boolean canPrimaryUseSkill(String skillName) {
        return canPrimaryUseSkill(skillName, false, false, false);
    }

    @NotThreadSafe
    public boolean canSecondaryUseSkill(Skill skill, boolean ignorePreparedUse, boolean ignoreLearnedUse, boolean ignoreUseLevel) {
        return skill != null && canSecondaryUseSkill(skill.getName(), ignorePreparedUse, ignoreLearnedUse, ignoreUseLevel);
    }

    @NotThreadSafe
    public boolean canSecondaryUseSkill(Skill skill, boolean ignorePreparedUse, boolean ignoreLearnedUse) {
        return canSecondaryUseSkill(skill, ignorePreparedUse, ignoreLearnedUse, false);
    }

    @NotThreadSafe
    public boolean canSecondaryUseSkill(Skill skill, boolean ignorePreparedUse) {
        return canSecondaryUseSkill(skill, ignorePreparedUse, false, false);
    }

    @NotThreadSafe
    public boolean canSecondaryUseSkill(Skill skill) {
        return canSecondaryUseSkill(skill, false, false, false);
    }

    @Deprecated
    @NotThreadSafe
    public boolean canSecondUseSkill(Skill skill) {
        return canSecondaryUseSkill(skill);
    }

    @NotThreadSafe
    public boolean canSecondaryUseSkill(String skillName, boolean ignorePreparedUse, boolean ignoreLearnedUse, boolean ignoreUseLevel) {
        return canUseHeroSkill(getHeroSkillForSecondary(skillName), ignorePreparedUse, ignoreLearnedUse, ignoreUseLevel);
    }

    @NotThreadSafe
    public boolean canSecondaryUseSkill(String skillName, boolean ignorePreparedUse, boolean ignoreLearnedUse) {
        return canSecondaryUseSkill(skillName, ignorePreparedUse, ignoreLearnedUse, false);
    }

    @NotThreadSafe
    public boolean canSecondaryUseSkill(String skillName, boolean ignorePreparedUse) {
        return canSecondaryUseSkill(skillName, ignorePreparedUse, false, false);
    }

    @NotThreadSafe
    public boolean canSecondaryUseSkill(String skillName) {
        return canSecondaryUseSkill(skillName, false, false, false);
    }

    @NotThreadSafe
    public boolean canRaceUseSkill(String skillName) {
        return canRaceUseSkill(skillName, false, false, false);
    }

    @NotThreadSafe
    public boolean canRaceUseSkill(String skillName, boolean ignorePreparedUse) {
        return canRaceUseSkill(skillName, ignorePreparedUse, false, false);
    }

    @NotThreadSafe
    public boolean canRaceUseSkill(String skillName, boolean ignorePreparedUse, boolean ignoreLearnedUse) {
        return canRaceUseSkill(skillName, ignorePreparedUse, ignoreLearnedUse, false);
    }

    @NotThreadSafe
    public boolean canRaceUseSkill(String skillName, boolean ignorePreparedUse, boolean ignoreLearnedUse, boolean ignoreUseLevel) {
        return canUseHeroSkill(getHeroSkillForRace(skillName), ignorePreparedUse, ignoreLearnedUse, ignoreUseLevel);
    }

    @NotThreadSafe
    public boolean canRaceUseSkill(Skill skill) {
        return canRaceUseSkill(skill, false, false, false);
    }

    @NotThreadSafe
    public boolean canRaceUseSkill(Skill skill, boolean ignorePreparedUse) {
        return canRaceUseSkill(skill, ignorePreparedUse, false, false);
    }

    @NotThreadSafe
    public boolean canRaceUseSkill(Skill skill, boolean ignorePreparedUse, boolean ignoreLearnedUse) {
        return canRaceUseSkill(skill, ignorePreparedUse, ignoreLearnedUse, false);
    }

    @NotThreadSafe
    public boolean canRaceUseSkill(Skill skill, boolean ignorePreparedUse, boolean ignoreLearnedUse, boolean ignoreUseLevel) {
        return skill != null && canRaceUseSkill(skill.getName(), ignorePreparedUse, ignoreLearnedUse, ignoreUseLevel);
    }

    @NotThreadSafe
    public boolean canGlobalUseSkill(Skill skill, boolean ignorePreparedUse, boolean ignoreLearnedUse, boolean ignoreUseLevel) {
        return skill != null && canGlobalUseSkill(skill.getName(), ignorePreparedUse, ignoreLearnedUse, ignoreUseLevel);
    }

    @NotThreadSafe
    public boolean canGlobalUseSkill(Skill skill, boolean ignorePreparedUse, boolean ignoreLearnedUse) {
        return canGlobalUseSkill(skill, ignorePreparedUse, ignoreLearnedUse, false);
    }

    @NotThreadSafe
    public boolean canGlobalUseSkill(Skill skill, boolean ignorePreparedUse) {
        return canGlobalUseSkill(skill, ignorePreparedUse, false, false);
    }

    @NotThreadSafe
    public boolean canGlobalUseSkill(Skill skill) {
        return canGlobalUseSkill(skill, false, false, false);
    }

    @NotThreadSafe
    public boolean canGlobalUseSkill(String skillName, boolean ignorePreparedUse, boolean ignoreLearnedUse, boolean ignoreUseLevel) {
        // The global skillset is looked up like a class; if it has no matching skill the result is
        // false.
        return canUseHeroSkill(getHeroSkillForGlobal(skillName), ignorePreparedUse, ignoreLearnedUse, ignoreUseLevel);
    }

    @NotThreadSafe
    public boolean canGlobalUseSkill(String skillName, boolean ignorePreparedUse, boolean ignoreLearnedUse) {
        return canGlobalUseSkill(skillName, ignorePreparedUse, ignoreLearnedUse, false);
    }

    @NotThreadSafe
    public boolean canGlobalUseSkill(String skillName, boolean ignorePreparedUse) {
        return canGlobalUseSkill(skillName, ignorePreparedUse, false, false);
    }

    @NotThreadSafe
    public boolean canGlobalUseSkill(String skillName) {
        return canGlobalUseSkill(skillName, false, false, false);
    }

    /**
     * Applies up to three gates, each skippable by its flag: use level, learned state and prepared
     * state.
     */
    public boolean canUseHeroSkill(HeroSkill heroSkill, boolean ignorePreparedUse, boolean ignoreLearnedUse, boolean ignoreUseLevel) {
        if (heroSkill == null) {
            return false;
        }

        // A HeroSkill always carries its ClassSkill, which holds the gating rules.
        ClassSkill classSkill = heroSkill.getClassSkill();

        if (!ignoreUseLevel) { // Level check on Use Level
            // Skills from the global skillset are level-checked against the primary class; for
            // example a use level of 10 with primary level 8 fails.
            if (classSkill.getHeroClass().isGlobal()) {
                if (this.getHeroLevel(this.getHeroClass()) < classSkill.getUseLevel()) { // Level check
                    return false;
                }
            } else {
                // Other skills are checked against the level of the class they came from.
                if (this.getHeroLevel(heroSkill.getHeroClass()) < classSkill.getUseLevel()) { // Level check
                    return false;
                }
            }
        }

        // Learned Use custom skill check - If the skill case requires a learned skill to use and the hero does NOT have the skill, then they cannot use it
        if (!ignoreLearnedUse && classSkill.learnedUse() && !heroSkill.isLearned()) {
            // A skill requiring learning fails when this hero has not learned it.
            return false;
        }

        // Prepared Use custom skill check - If the skill case requires a prepared skill to use and the hero does NOT have the skill prepared, then they cannot use it
        if (!ignorePreparedUse && classSkill.preparedUse() && !isSkillPrepared(classSkill.getSkill().getName())) {
            // A skill requiring preparation fails when it is not prepared, which also fails
            // whenever prepare points are overspent.
            return false;
        }

        return true;
    }

    public boolean hasAccessToSkill(Skill skill) {
        // A null skill never has access.
        return skill != null && hasAccessToSkill(skill.getName());
    }

    public boolean hasAccessToSkill(String name) {
        HeroClass secondClass = this.getSecondaryClass();
        // Membership only: any of the three classes or the global skillset having the skill grants
        // access, whatever the level.
        return this.getHeroClass().hasSkill(name) || (secondClass != null && secondClass.hasSkill(name)) || (this.raceClass != null && this.raceClass.hasSkill(name)) || (HeroClass.hasGlobalSkillset() && HeroClass.getGlobalSkillset().hasSkill(name));
    }

    public HeroSkill getHeroSkillForClass(HeroClass heroClass, Skill skill) {
        if (heroClass == null) {
            return null;
        }
        if (skill == null) {
            return null;
        }
        // Nulls give null; otherwise the names are passed to the string overload.
        return getHeroSkillForClass(heroClass.getName(), skill.getName());
    }

    public HeroSkill getHeroSkillForClass(String className, Skill skill) {
        if (skill == null) {
            return null;
        }
        return getHeroSkillForClass(className, skill.getName());
    }

    public HeroSkill getHeroSkillForClass(HeroClass heroClass, String skillName) {
        if (heroClass == null) {
            return null;
        }
        return getHeroSkillForClass(heroClass.getName(), skillName);
    }

    /**
     * Returns the cached HeroSkill for a class and skill pair, creating and caching it on first
     * request; names are lower-cased for the cache keys.
     */
    public HeroSkill getHeroSkillForClass(String className, String skillName) {
        if (className == null) {
            return null;
        }
        if (skillName == null) {
            return null;
        }

        // Lower-casing makes lookups case-insensitive in the cache.
        String classNameToLower = className.toLowerCase();
        String skillNameToLower = skillName.toLowerCase();
        Map<String, HeroSkill> innerMap = heroSkills.get(classNameToLower);
        if (innerMap != null) {
            HeroSkill heroSkill = innerMap.get(skillNameToLower);
            // A cache hit returns the same HeroSkill object each time.
            if (heroSkill != null) { // Already cached
                return heroSkill;
            }
        }

        // The class is resolved through the class manager by its name; an unknown class gives
        // null, and null results are not cached.
        HeroClass heroClass = this.plugin.getClassManager().getClass(className);
        if (heroClass == null) {
            return null;
        }

        // A class without this skill gives null, also uncached, so the lookup repeats on later
        // calls.
        ClassSkill classSkill = heroClass.getClassSkill(skillName);
        if (classSkill == null) {
            return null;
        }

        // A new HeroSkill binds this hero to the class's skill definition.
        HeroSkill heroSkill = new HeroSkill(this, classSkill);
        // The inner map for a class is created on its first cached skill.
        if (innerMap == null) {
            innerMap = new HashMap<>();
            heroSkills.put(classNameToLower, innerMap);
        }
        innerMap.put(skillNameToLower, heroSkill);

        return heroSkill;
    }

    public HeroSkill getHeroSkillForPrimary(Skill skill) {
        if (skill == null) {
            return null;
        }

        return getHeroSkillForPrimary(skill.getName());
    }

    public HeroSkill getHeroSkillForPrimary(String skillName) {
        return getHeroSkillForClass(getHeroClass(), skillName);
    }

    public HeroSkill getHeroSkillForSecondary(Skill skill) {
        if (skill == null) {
            return null;
        }

        return getHeroSkillForSecondary(skill.getName());
    }

    public HeroSkill getHeroSkillForRace(Skill skill) {
        if (skill == null) {
            return null;
        }

        return getHeroSkillForRace(skill.getName());
    }

    public HeroSkill getHeroSkillForSecondary(String skillName) {
        return getHeroSkillForClass(getSecondaryClass(), skillName);
    }

    public HeroSkill getHeroSkillForRace(String skillName) {
        return getHeroSkillForClass(getRaceClass(), skillName);
    }

    public HeroSkill getHeroSkillForGlobal(Skill skill) {
        if (skill == null) {
            return null;
        }

        return getHeroSkillForGlobal(skill.getName());
    }

    public HeroSkill getHeroSkillForGlobal(String skillName) {
        // The global skillset is passed as the class; getHeroSkillForClass handles it like any
        // other.
        return getHeroSkillForClass(HeroClass.getGlobalSkillset(), skillName);
    }

    public HeroSkill getHeroSkill(ClassSkill classSkill) {
        // Null when no ClassSkill is given.
        return classSkill != null ? getHeroSkillForClass(classSkill.getHeroClass(), classSkill.getSkill()) : null;
    }

    public OptionalInt getHeroSkillLevel(Skill skill) {
        if (skill == null) {
            return OptionalInt.empty();
        }

        return getHeroSkillLevel(skill.getName());
    }

    /**
     * Highest level among sources the hero can currently use, with every gate applied; empty when
     * none qualifies.
     */
    public OptionalInt getHeroSkillLevel(String skillName) {
        if (skillName == null) {
            return OptionalInt.empty();
        }

        HeroSkill primary = getHeroSkillForPrimary(skillName);
        HeroSkill secondary = getHeroSkillForSecondary(skillName);
        HeroSkill race = getHeroSkillForRace(skillName);
        HeroSkill global = getHeroSkillForGlobal(skillName);
        int level = 0;
        // hasLevel turns true only when a usable source has a level above 0, so a usable skill at
        // level 0 gives empty.
        boolean hasLevel = false;

        // Get the highest level of the skill for this hero
        if (canUseHeroSkill(primary, false, false, false) && primary.getLevel() > level) {
            // Later sources replace the result only when strictly higher.
            level = primary.getLevel();
            hasLevel = true;
        }
        if (canUseHeroSkill(secondary, false, false, false) && secondary.getLevel() > level) {
            level = secondary.getLevel();
            hasLevel = true;
        }
        if (canUseHeroSkill(race, false, false, false) && race.getLevel() > level) {
            level = race.getLevel();
            hasLevel = true;
        }
        if (canUseHeroSkill(global, false, false, false) && global.getLevel() > level) {
            level = global.getLevel();
            hasLevel = true;
        }

        // OptionalInt separates "no usable source" from an actual level.
        return hasLevel ? OptionalInt.of(level) : OptionalInt.empty();
    }

    public boolean isSkillLearned(Skill skill) {
        return skill != null && isSkillLearned(skill.getName());
    }

    /**
     * Learned if any source reports learned; use level and preparation are not checked here.
     */
    public boolean isSkillLearned(String skillName) {
        if (skillName == null) {
            return false;
        }

        HeroSkill primary = getHeroSkillForPrimary(skillName);
        HeroSkill secondary = getHeroSkillForSecondary(skillName);
        HeroSkill race = getHeroSkillForRace(skillName);
        HeroSkill global = getHeroSkillForGlobal(skillName);

        if (primary != null && primary.isLearned()) {
            return true;
        }
        if (secondary != null && secondary.isLearned()) {
            return true;
        }
        if (race != null && race.isLearned()) {
            return true;
        }
        if (global != null && global.isLearned()) {
            return true;
        }

        return false;
    }

    public Boolean isLearningRequiredForSkillUse(String skillName) {
        if (skillName == null) {
            return null;
        }

        // True only if every source that has the skill requires learning; null when no source has
        // it.
        HeroSkill primary = getHeroSkillForPrimary(skillName);
        HeroSkill secondary = getHeroSkillForSecondary(skillName);
        HeroSkill race = getHeroSkillForRace(skillName);
        HeroSkill global = getHeroSkillForGlobal(skillName);
        if (primary == null && secondary == null && race == null && global == null) {
            return null;
        }

        boolean learnRequired = true;
        // One source without the requirement is enough to make learning unnecessary.
        if (primary != null && !primary.getClassSkill().learnedUse()) {
            learnRequired = false;
        }
        if (secondary != null && !secondary.getClassSkill().learnedUse()) {
            learnRequired = false;
        }
        if (race != null && !race.getClassSkill().learnedUse()) {
            learnRequired = false;
        }
        if (global != null && !global.getClassSkill().learnedUse()) {
            learnRequired = false;
        }

        return learnRequired;
    }

    public Boolean isLearningRequiredForSkillUse(Skill skill) {
        if (skill == null) {
            return null;
        }

        return isLearningRequiredForSkillUse(skill.getName());
    }

    public boolean isSkillPrepared(Skill skill) {
        return skill != null && isSkillPrepared(skill.getName());
    }

    public boolean isSkillPrepared(String skillName) {
        if (skillName == null) {
            return false;
        }

        // A skill counts as prepared only while remaining prepare points are not negative; with 10
        // total and 12 used, every prepared skill reports false.
        return preparedSkills.contains(skillName.toLowerCase()) && getRemainingSkillPreparePoints() >= 0;
    }

    public Boolean isPreparationRequiredForSkillUse(String skillName) {
        if (skillName == null) {
            return null;
        }

        // True only if every source that has the skill requires preparation.
        HeroSkill primary = getHeroSkillForPrimary(skillName);
        HeroSkill secondary = getHeroSkillForSecondary(skillName);
        HeroSkill race = getHeroSkillForRace(skillName);
        HeroSkill global = getHeroSkillForGlobal(skillName);

        if (primary == null && secondary == null
                && global == null) {
            return null;
        }

        // Starts at true and is cleared by any source that does not need preparation.
        boolean prepareRequired = true;
        if (primary != null && !primary.getClassSkill().preparedUse()) {
            prepareRequired = false;
        }
        if (secondary != null && !secondary.getClassSkill().preparedUse()) {
            prepareRequired = false;
        }
        if (race != null && !race.getClassSkill().preparedUse()) {
            prepareRequired = false;
        }
        if (global != null && !global.getClassSkill().preparedUse()) {
            prepareRequired = false;
        }

        return prepareRequired;
    }

    public Boolean isPrepareRequiredForSkillUse(Skill skill) {
        if (skill == null) {
            return null;
        }

        return isPreparationRequiredForSkillUse(skill.getName());
    }

    public boolean canPrepareSkill(Skill skill) {
        return skill != null && canPrepareSkill(skill.getName());
    }

    /**
     * Checks in order: slot limit, duplicate, access, an available cost, and whether that cost
     * fits the remaining points.
     */
    public boolean canPrepareSkill(String skillName) {
        if (skillName == null) {
            return false;
        }
        // The slot limit counts prepared skills regardless of their cost.
        if (preparedSkills.size() >= getPreparedSkillLimit()) {
            return false;
        }
        // A skill already prepared cannot be prepared again.
        if (preparedSkills.contains(skillName.toLowerCase())) {
            return false;
        }
        if (!hasAccessToSkill(skillName)) {
            return false;
        }

        // Empty when no usable source requires preparation, which makes the skill unpreparable.
        OptionalInt prepareCost = getSkillPrepareCost(skillName);
        if (!prepareCost.isPresent()) {
            return false;
        }
        // Example: cost 3 with 2 points remaining fails.
        if (prepareCost.getAsInt() > getRemainingSkillPreparePoints()) {
            return false;
        }

        return true;
    }

    public boolean prepareSkill(Skill skill) {
        return prepareSkill(skill, false);
    }

    public boolean adminPrepareSkill(Skill skill) {
        return prepareSkill(skill, true);
    }

    private boolean prepareSkill(Skill skill, boolean adminCommand) {
        // All eligibility rules apply, whether or not the admin flag is set.
        if (!canPrepareSkill(skill)) {
            return false;
        }

        // The admin flag is carried in the event for listeners; cancelling stops the preparation.
        SkillPrepareEvent event = new SkillPrepareEvent(this, skill, adminCommand);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }

        // Stored lower-cased, matching isSkillPrepared and unprepareSkill.
        preparedSkills.add(skill.getName().toLowerCase());
        // Points are summed immediately here, unlike the lazy recount used on unprepare.
        recalculateUsedSkillPreparePoints();
        // Persisted after the in-memory change.
        this.storage.addHeroPreparedSkill(this, skill);
        return true;
    }

    public boolean prepareSkill(String skillName) {
        return prepareSkill(plugin.getSkillManager().getSkill(skillName));
    }

    public boolean unprepareSkill(Skill skill) {
        if (skill == null) {
            return false;
        }
        // Returns false for a skill that is not prepared, so no event fires.
        if (!preparedSkills.contains(skill.getName().toLowerCase())) {
            return false;
        }

        preparedSkills.remove(skill.getName().toLowerCase());
        // The recount is deferred until getUsedSkillPreparePoints is next called.
        lazyRecalculateUsedSkillPreparePoints();
        this.storage.removeHeroPreparedSkill(this, skill);

        // The event fires after the removal is done and cannot stop it.
        Bukkit.getPluginManager().callEvent(new SkillUnprepareEvent(this, skill));

        return true;
    }

    public boolean unprepareSkill(String skillName) {
        return unprepareSkill(plugin.getSkillManager().getSkill(skillName));
    }

    public boolean setSkillPrepared(Skill skill, boolean prepared) {
        // Routes to prepare or unprepare; admin preparation is not reachable this way.
        return prepared ? prepareSkill(skill) : unprepareSkill(skill);
    }

    public boolean setSkillPrepared(String skillName, boolean prepared) {
        return setSkillPrepared(plugin.getSkillManager().getSkill(skillName), prepared);
    }

    public TreeSet<String> getPreparedSkills() {
        // Returns a sorted copy, so changes to it do not affect the hero.
        return new TreeSet<>(preparedSkills);
    }

    public void clearPreparedSkills() {
        // Iterates a copy because each unprepareSkill call removes from preparedSkills.
        for (String skillName : new ArrayList<>(preparedSkills)) {
            unprepareSkill(skillName);
        }
    }

    public int getPreparedSkillCount() {
        return preparedSkills.size();
    }

    public int getPreparedSkillLimit() {
        // The slot limit comes from the primary class only.
        return getHeroClass().getPrepareSkillLimit();
    }

    public int getTotalSkillPreparePoints() {
        // The scaled value is truncated to an int.
        return (int) getHeroClass().getMaxSkillPreparePoints().getScaled(this);
    }

    public int getUsedSkillPreparePoints() {
        // Recounts first when an unprepare marked the sum stale.
        if (lazyRecalculateUsedSkillPreparePoints) {
            recalculateUsedSkillPreparePoints();
        }
        return usedSkillPreparePoints;
    }

    public int getRemainingSkillPreparePoints() {
        // Can be negative when costs or totals changed after preparation.
        return getTotalSkillPreparePoints() - getUsedSkillPreparePoints();
    }

    public boolean hasSkillPreparePointsRemaining(int skillPreparePoints) {
        // A negative request is treated as 0, so it passes unless points are already overspent.
        if (skillPreparePoints < 0) {
            skillPreparePoints = 0;
        }
        return skillPreparePoints <= getRemainingSkillPreparePoints();
    }

    public boolean hasSkillPreparePointsRemaining() {
        // Strictly positive; zero remaining counts as none.
        return getRemainingSkillPreparePoints() > 0;
    }

    @Deprecated
    public boolean isSpentSkillPreparePointsOverLimit() {
        return getRemainingSkillPreparePoints() < 0;
    }

    public OptionalInt getSkillPrepareCost(Skill skill) {
        if (skill == null) {
            return OptionalInt.empty();
        }
        return getSkillPrepareCost(skill.getName());
    }

    public OptionalInt getSkillPrepareCost(String skillName) {
        // Picks the cheapest cost among sources that pass the use-level and learned gates
        // (preparation is ignored) and require preparation.
        HeroSkill primary = getHeroSkillForPrimary(skillName);
        HeroSkill secondary = getHeroSkillForSecondary(skillName);
        HeroSkill race = getHeroSkillForRace(skillName);
        HeroSkill global = getHeroSkillForGlobal(skillName);
        // Starts at the maximum int so the first qualifying source always wins.
        int prepareCost = Integer.MAX_VALUE;
        // Stays false when no source qualifies, which yields an empty result.
        boolean canPrepare = false;

        // Get the lowest prepare cost for this skill for this hero
        if (canUseHeroSkill(primary, true, false, false)
                && primary.getClassSkill().preparedUse()
                && primary.getPrepareCost() <= prepareCost) {
            // <= lets a later source with an equal cost replace an earlier one; for example
            // primary 3 and global 2 give 2.
            prepareCost = primary.getPrepareCost();
            canPrepare = true;
        }
        if (canUseHeroSkill(secondary, true, false, false)
                && secondary.getClassSkill().preparedUse()
                && secondary.getPrepareCost() <= prepareCost) {
            prepareCost = secondary.getPrepareCost();
            canPrepare = true;
        }
        if (canUseHeroSkill(race, true, false, false)
                && race.getClassSkill().preparedUse()
                && race.getPrepareCost() <= prepareCost) {
            prepareCost = race.getPrepareCost();
            canPrepare = true;
        }
        if (canUseHeroSkill(global, true, false, false)
                && global.getClassSkill().preparedUse()
                && global.getPrepareCost() <= prepareCost) {
            prepareCost = global.getPrepareCost();
            canPrepare = true;
        }

        // Empty when no source qualified.
        return canPrepare ? OptionalInt.of(prepareCost) : OptionalInt.empty();
    }

    public void recalculateUsedSkillPreparePoints() {
        // Rebuilt from scratch; a prepared skill that no longer has a cost adds 0.
        usedSkillPreparePoints = 0;
        for (String skillName : preparedSkills) {
            // Uses the current cheapest cost, so class or level changes can shift the total.
            usedSkillPreparePoints += getSkillPrepareCost(skillName).orElse(0);
        }
    }

    public void recalculateUsedSkillPreparePoints(boolean lazy) {
        // Lazy mode only sets the flag; the sum is computed on the next read.
        if (lazy) {
            this.lazyRecalculateUsedSkillPreparePoints = true;
        } else {
            recalculateUsedSkillPreparePoints();
        }
    }

    public void lazyRecalculateUsedSkillPreparePoints() {
        recalculateUsedSkillPreparePoints(true);
    }

    /**
     * Returns whether the hero is a master of the given class
     * <p>
     * The player will be considered a master of the class if they have reached its max level or higher
     *
     * @param heroClass class to check
     * @return true if the player's level is greater than or equal to the class's max level, otherwise false
     */
    @ThreadSafe
    public boolean isMaster(HeroClass heroClass) {
        // Purely level-based: reaching the class's max level makes the hero a master, whatever
        // masteredClasses holds.
        return getHeroLevel(heroClass) >= heroClass.getMaxLevel();
    }

    public boolean isSuppressing(Skill skill) {
        // Exact-case comparison against the names stored by setSuppressed.
        return suppressedSkills.contains(skill.getName());
    }

    public boolean isVerboseExp() {
        return verboseExp;
    }

    public void setVerboseExp(boolean verbose) {
        this.verboseExp = verbose;
        // Each verbose setter writes its flag to storage right away.
        this.storage.setHeroVerboseExp(this, verbose);
    }

    public boolean isVerboseMana() {
        return verboseMana;
    }

    public void setVerboseMana(boolean verbose) {
        this.verboseMana = verbose;
        this.storage.setHeroVerboseMana(this, verbose);
    }

    public boolean isVerboseStamina() {
        return verboseStamina;
    }

    public void setVerboseStamina(boolean verbose) {
        this.verboseStamina = verbose;
        this.storage.setHeroVerboseStamina(this, verbose);
    }

    public boolean isVerboseSkills() {
        return verboseSkills;
    }

    public void setVerboseSkills(boolean verbose) {
        this.verboseSkills = verbose;
        this.storage.setHeroVerboseSkills(this, verbose);
    }

    public DelayedSkill getDelayedSkill() {
        return delayedSkill;
    }

    public void setDelayedSkill(DelayedSkill wSkill) {
        delayedSkill = wSkill;
    }

    /**
     * Interrupts the hero's currently delayed skill (if one exists and if it's interruptible)
     *
     * @return true if a delayed skill existed and was interrupted, otherwise false
     */
    public boolean interruptDelayedSkill() {
        return cancelDelayedSkill(true);
    }

    public boolean interruptDelayedSkill(long forcedCooldown) {
        return cancelDelayedSkill(true, forcedCooldown);
    }

    /**
     * Cancels the hero's currently delayed skill (if one exists)
     *
     * @return true if a delayed skill existed and was cancelled, otherwise false
     */
    public boolean cancelDelayedSkill() {
        return cancelDelayedSkill(false);
    }

    /**
     * Cancels the hero's currently delayed skill (if one exists)
     *
     * @param interrupt whether or not to cancel the delayed skill only if interruptible
     * @return true if a delayed skill existed and was cancelled, otherwise false
     */
    public boolean cancelDelayedSkill(boolean interrupt) {
        return cancelDelayedSkill(interrupt, null);
    }

    /**
     * Cancels the hero's currently delayed skill (if one exists)
     *
     * @param interrupt whether or not to cancel the delayed skill only if interruptible
     * @param interruptCooldown cooldown passed to the skill's interrupt cost, may be null
     * @return true if a delayed skill existed and was cancelled, otherwise false
     */
    public boolean cancelDelayedSkill(boolean interrupt, Long interruptCooldown) {
        // Does nothing and returns false when no skill is being delayed.
        if (delayedSkill == null) {
            return false;
        }

        // Get the skill and cancel it
        Skill skill = delayedSkill.getSkill();
        // Uninterruptible skills block interrupts only; a plain cancel still proceeds.
        if (interrupt && skill.isType(SkillType.UNINTERRUPTIBLE)) {
            return false;
        }

        // The character manager cancels the pending skill before the field is cleared.
        plugin.getCharacterManager().cancelDelayedSkill(delayedSkill);
        delayedSkill = null;

        // Reset the casting effect
        if (!skill.isType(SkillType.ABILITY_PROPERTY_SONG)) {
            // Song skills keep their casting effect; every other type has it removed.
            ActiveSkill.removeCastingEffect(this);
        }

        // Set the global cooldown
        long appliedGlobalCooldown = Heroes.properties.globalCooldown;
        // Interrupts double the global cooldown; for example 1000 ms becomes 2000 ms.
        if (interrupt) {
            appliedGlobalCooldown *= 2;
        }
        // Only active skills carry an interrupt cost, applied with the optional forced cooldown.
        if (interrupt && skill instanceof ActiveSkill) {
            ActiveSkill activeSkill = (ActiveSkill) skill;
            activeSkill.applyInterruptCost(this, interruptCooldown);
        }
        // Stored as an absolute end time under the "global" key.
        setCooldown("global", appliedGlobalCooldown + System.currentTimeMillis());

        // Broadcast a message
        if (skill instanceof ActiveSkill) {
            ActiveSkill aSkill = (ActiveSkill) skill;
            String interruptText = aSkill.getInterruptText();
            // A missing or empty interrupt text sends no message.
            if (interruptText == null || interruptText.isEmpty()) {
                // do nothing
            } else {
                // With silent actions only the hero sees the message; otherwise it is broadcast
                // around the player.
                if (hasEffectType(EffectType.SILENT_ACTIONS)) {
                    Messaging.send(this.player, "    " + interruptText, player.getName(), skill.getName());
                } else {
                    skill.broadcast(player.getLocation(), "    " + interruptText, player.getName(), skill.getName());
                }
            }
        } else {
            // Skills that are not active use a generic stop message.
            String defaultInterruptText = ChatComponents.GENERIC_SKILL + "$1 stopped using $2!";
            if (hasEffectType(EffectType.SILENT_ACTIONS)) {
                Messaging.send(this.player, "    " + defaultInterruptText, player.getName(), skill.getName());
            } else {
                skill.broadcast(player.getLocation(), "    " + defaultInterruptText, player.getName(), skill.getName());
            }
        }

        // The skill was cancelled
        return true;
    }

    /**
     * Removes a cooldown from the Hero
     *
     * @param name of cooldown to remove
     */
    public void removeCooldown(String name) {
        // The key is lower-cased to match setCooldown.
        cooldowns.remove(name.toLowerCase());
        this.storage.removeHeroCooldown(this, name);

        // The action bar is refreshed only after postInit.
        if (this.initFlag) {
            this.recordBar.render();
        }
    }

    public void removePermission(final String permission) {
        // Same queued-or-direct handling as addPermission, removing the key instead of setting it.
        if (permissionTasks != null) {
            permissionTasks.add(new Runnable() {
                @Override
                public void run() {
                    getPerms().remove(permission);
                }
            });
        } else {
            getPerms().remove(permission);
            if (!permissionUpdateScheduled) {
                permissionUpdateScheduled = true;
                Bukkit.getScheduler().runTask(plugin, new Runnable() {
                    @Override
                    public void run() {
                        player.recalculatePermissions();
                        permissionUpdateScheduled = false;
                    }
                });
            }
        }
    }

    public void removePermission(final Permission permission) {
        if (permissionTasks != null) {
            permissionTasks.add(new Runnable() {
                @Override
                public void run() {
                    getPerms().remove(permission.getName());
                }
            });
        } else {
            getPerms().remove(permission.getName());
            if (!permissionUpdateScheduled) {
                permissionUpdateScheduled = true;
                Bukkit.getScheduler().runTask(plugin, new Runnable() {
                    @Override
                    public void run() {
                        player.recalculatePermissions();
                        permissionUpdateScheduled = false;
                    }
                });
            }
        }
    }

    /**
     * Sets a hero's cooldown
     *
     * @param name of cooldown to set
     * @param cooldown time in milliseconds since epoch
     */
    public void setCooldown(String name, long cooldown) {
        // Stores the end time under a lower-cased key, persists it and refreshes the action bar
        // once initialized.
        cooldowns.put(name.toLowerCase(), cooldown);
        this.storage.saveHeroCooldown(this, name, cooldown);

        if (this.initFlag) {
            this.recordBar.render();
        }
    }

    /**
     * Sets the hero's experience
     *
     * @param heroClass classType to set experience on
     * @param experience of classType to set
     */
    public void setExperience(HeroClass heroClass, double experience) {
        // Keyed by class name; every call also writes the value to storage.
        this.experience.put(heroClass.getName(), experience);
        this.storage.saveHeroXP(this, heroClass);
    }

    /**
     * Sets the hero's primary or secondary class
     *
     * @param heroClass class to set
     * @param secondary when set to true, sets the secondary class
     */
    public void setHeroClass(HeroClass heroClass, boolean secondary) {
        setHeroClass(heroClass, secondary, false);
    }

    /**
     * Sets the hero's class
     *
     * @param heroClass class to set
     * @param secondary when set to true, sets the secondary class
     * @param race when set to true, sets the race class
     */
    public void setHeroClass(HeroClass heroClass, boolean secondary, boolean race) {
        // Clear any prepared skill if the Hero class is changed.
        clearPreparedSkills();

        try {
            // The write lock covers only the field assignment; storage and stat rebuilding below
            // run without it.
            this.rwl.writeLock().lock();
            // Exactly one slot changes: secondary takes precedence over race, and neither flag
            // means primary.
            if (secondary) {
                this.secondClass = heroClass;
            } else if (race) {
                this.raceClass = heroClass;
            } else {

                if (this.heroClass != null && this.heroClass != heroClass) {

                }

                this.heroClass = heroClass;
            }

        } finally {
            this.rwl.writeLock().unlock();
        }

        // Persists the assignment, including null for a removed secondary or race class.
        this.storage.saveHeroClass(this, heroClass, secondary, race);

        // Only a primary class change resets allocations and rebuilds attributes.
        if (!secondary && !race) {

            // Stored allocations are reset before the new class's maps are seeded.
            this.storage.resetHeroAttribute(this);
            // Seeds allocations and unspent points for the new class if this hero has none for it
            // yet.
            initializeClassAttributeAllocations(heroClass);
            initializeAllocationPoints(heroClass);

            // rebuildAttributes also resolves max health and shield against the new class.
            rebuildAttributes();

            // Only resolve the health if they are alive
            if (this.player.getHealth() > 0) {
                // Health and shield are rescaled only for a living player.
                double currentHP = this.player.getHealth();
                double maxHP = this.player.getMaxHealth();

                resetMaxHP();

                // Keeps the same health fraction; 100 of 200 with a new max of 300 becomes 150.
                double ratio = currentHP / maxHP;
                this.player.setHealth(ratio * this.player.getMaxHealth());

                float currentShield = getShield();
                int maxShield = getMaxShield();

                resetMaxShield();

                // Keeps the shield fraction against the new cap; with no previous cap the shield
                // becomes 0.
                float newCurrentShield = maxShield > 0 ? (currentShield / maxShield) * getMaxShield() : 0;
                setShield(newCurrentShield);
            }
        }

        // The tiered level depends on which classes are held, so it is recomputed.
        getTieredLevel(true);
        // Allowed weapons and armor may differ for the new class, so equipment is rechecked and
        // removed if needed.
        resolveCurrentEquipment();
    }

    /**
     * Marks a class as 'mastered'
     *
     * @param heroClass to mark
     */
    public void setMastered(HeroClass heroClass) {
        // Appends without a duplicate check; callers check hasMastered before calling.
        masteredClasses.add(heroClass.getName());
        this.storage.setHeroClassMastered(this, heroClass);
    }

    /**
     * Gets the list of mastered classes by name
     *
     * @return list of mastered classes by name
     */
    public List<String> getMasteredClasses() {
        // Returns the live list, so callers can modify it directly.
        return masteredClasses;
    }

    /**
     * Determines if the supplied heroClass is mastered
     *
     * @param heroClass to determine whether or not is mastered
     * @return true if mastered
     */
    public boolean hasMastered(HeroClass heroClass) {
        // Looks only at the recorded names, unlike isMaster, which goes by level.
        return masteredClasses.contains(heroClass.getName());
    }

    public boolean hasMitigationDamageCause(EntityDamageEvent.DamageCause damageCause) {
        // True if any of the three classes mitigates the cause; absent classes count as false.
        return hasMitigationDamageCause(getHeroClass(), damageCause)
                || hasMitigationDamageCause(getSecondaryClass(), damageCause)
                || hasMitigationDamageCause(getRaceClass(), damageCause);
    }

    public boolean hasMitigationDamageCause(HeroClass heroClass, EntityDamageEvent.DamageCause damageCause) {
        return heroClass != null && heroClass.hasMitigationDamageCause(damageCause);
    }

    public double getMaxDamageReduction() {
        // Largest value among the three classes; absent classes count as 0.
        return Math.max(getMaxDamageReduction(getHeroClass()),
                Math.max(getMaxDamageReduction(getSecondaryClass()), getMaxDamageReduction(getRaceClass())));
    }

    public double getMaxDamageReduction(HeroClass heroClass) {
        return heroClass != null ? heroClass.getMaxDamageReduction() : 0;
    }

    public double getPerArmorDamageReduction() {
        // Largest per-armor reduction among the three classes.
        return Math.max(getPerArmorDamageReductionPercent(getHeroClass()), Math.max(
                getPerArmorDamageReductionPercent(getSecondaryClass()),
                getPerArmorDamageReductionPercent(getRaceClass())));
    }

    public double getPerArmorDamageReductionPercent(HeroClass heroClass) {
        return heroClass != null ? heroClass.getPerArmorDamageReductionPercent() : 0.0;
    }

    public void calculateFoodLevel() {
        // Fraction of max stamina that sets the vanilla food bar.
        double percent = (double) getStamina() / getMaxStamina();
        // Example: 30 of 100 stamina gives a food level of 6.
        int calculatedFoodLevel = (int) (20 * percent);
        // The food level is capped at 19, so the bar never shows full.
        if (calculatedFoodLevel > 19) {
            calculatedFoodLevel = 19;
        }
        // The food level is written only when food is enabled; otherwise stamina changes leave it
        // alone.
        if (Heroes.properties.foodEnabled) {
            player.setFoodLevel(calculatedFoodLevel);
        }
    }

    /**
     * False while an effect holds the food level down to stop sprinting.
     */
    public boolean canSprint() {
        return getEffects().stream().noneMatch(effect -> effect instanceof NoSprintEffect);
    }

    public boolean modifyAttribute(AttributeType attributeType, int attributeModifier, int allocationPointsModifier) {
        // Uses the current primary class.
        return modifyAttribute(getHeroClass(), attributeType, attributeModifier, allocationPointsModifier);
    }

    /**
     * Modifies an attribute using an amount and allocation cost amount (Both amounts can be negative to subtract; allocation points do not go below 0)
     * 
     * @param heroClass whose attribute is being changed
     * @param attributeType which attribute is being changed
     * @param attributeModifier the amount of attribute levels to add (or subtract if negative)
     * @param allocationPointsModifier the amount of allocation points to add (or subtract if negative)
     */
    public boolean modifyAttribute(HeroClass heroClass, AttributeType attributeType, int attributeModifier, int allocationPointsModifier) {
        // Non-primary classes return false without changing anything.
        if (heroClass == null || !heroClass.isPrimary()) {
            return false;
        }

        String heroClassName = heroClass.getName();

        if (allocatedAttributes.containsKey(heroClassName)) {

            // Finds the class entry and updates points before the attribute itself.
            for (Map.Entry<String, AttributeSet> entry : allocatedAttributes.entrySet()) {
                if (entry.getKey().equals(heroClassName)) {
                    // Succesfully setting the allocation points
                    if (setAllocationPoints(heroClass, getAllocationPoints(heroClass) + allocationPointsModifier)) {

                        // Succesfully setting the allocation points, so now retrieve the entry.
                        AttributeSet tempAttributeSet = entry.getValue();

                        // Get the current (pre-modification) value of the target attribute and adjust by the attributeModifier
                        int curValue = tempAttributeSet.getAttributeValue(attributeType);
                        // setAllocatedAttribute persists the new value and rebuilds it if this is
                        // the current class.
                        setAllocatedAttribute(heroClass, attributeType, curValue + attributeModifier);

                        // Points clamp at 0 rather than failing, so spending 5 with 3 available
                        // leaves 0 and still applies the attribute change.
                        return true;
                    }
                    break;
                }
            }

        } else {

            // Try initialize the classes attributes, then reattempt this method
            initializeClassAttributeAllocations(heroClass);

            // After seeding an empty set, the method retries once the entry exists.
            if (allocatedAttributes.containsKey(heroClassName)) {
                // Make sure the initalized heroclass name is added to allocatedAttributes. If so, retry. If not the log the error
                return modifyAttribute(heroClass, attributeType, attributeModifier, allocationPointsModifier);

            } else {
                // Logged when seeding still left no entry.
                Heroes.log(Level.SEVERE, "Unable to modify attributes for hero (" + getName() + ") and HeroClass (" + heroClassName + ")");
            }
        }

        return false;
    }

    public void setAllocatedAttribute(AttributeType attributeType, int value) {
        // Uses the current primary class.
        setAllocatedAttribute(getHeroClass(), attributeType, value);
    }

    /**
     * Sets the attribute value to the specified value and updates the players attributes.
     * <p>
     * WARNING: The method does not include any logic to adjust the players allocation points accordingly
     * 
     * @param heroClass whose attribute is being changed
     * @param attributeType which attribute is being changed
     * @param value the value to set it to
     */
    public void setAllocatedAttribute(HeroClass heroClass, AttributeType attributeType, int value) {
        // Only primary classes can hold allocations.
        if (heroClass == null || !heroClass.isPrimary()) {
            return;
        }

        String heroClassName = heroClass.getName();

        if (allocatedAttributes.containsKey(heroClassName)) {
            for (Map.Entry<String, AttributeSet> entry : allocatedAttributes.entrySet()) {

                if (entry.getKey().equals(heroClassName)) {

                    // Overwrites the stored value directly; allocation points are not touched.
                    entry.getValue().setAttributeValue(attributeType, value);
                    this.storage.saveHeroAttribute(this, heroClass, attributeType, value);

                    // Rebuild the attributes only if we have set the current class
                    if (getHeroClass().equals(heroClass)) {
                        // Only the active primary class is rebuilt; another class's change takes
                        // effect when it becomes primary.
                        rebuildAttribute(attributeType);
                    }
                    return;
                }
            }

        } else {

            initializeClassAttributeAllocations(heroClass);

            if (allocatedAttributes.containsKey(heroClassName)) {
                // Retries once after seeding an empty set for the class.
                setAllocatedAttribute(heroClass, attributeType, value);

            } else {
                Heroes.log(Level.SEVERE, "Unable to set attribute allocation value for hero (" + getName() + ") and HeroClass (" + heroClassName + ")");

            }
        }
    }

    public boolean setAllocationPoints(int value) {
        // Uses the current primary class.
        return setAllocationPoints(getHeroClass(), value);
    }

    /**
     * Set the allocation points to the value specified. Use to increase and decrease points.
     * 
     * @param heroClass class whose allocation points are being set
     * @param value the value to set it to
     */
    public boolean setAllocationPoints(HeroClass heroClass, int value) {
        // Non-primary classes return false; every other path returns true.
        if (heroClass == null || !heroClass.isPrimary()) {
            return false;
        }

        // Negative values are stored as 0.
        if (value < 0) {
            value = 0;

        } else if (value > Integer.MAX_VALUE) {
            value = Integer.MAX_VALUE;
        }

        String className = heroClass.getName();

        if (allocationPoints.containsKey(className)) {

            AtomicInteger currentAllocationPoints = allocationPoints.get(className);

            // The change event fires only when the value actually differs.
            if (currentAllocationPoints.get() != value) {
                // Call the AttributeAllocationPointsChangeEvent
                AttributeAllocationPointsChangeEvent event = new AttributeAllocationPointsChangeEvent(this, heroClass, value);
                Bukkit.getPluginManager().callEvent(event);
                // The value from the event is what gets stored.
                currentAllocationPoints.set(event.getAllocationPointChangeValue());

            } else {
                currentAllocationPoints.getAndSet(value);
            }

        } else {
            // A class without an entry gets one directly, without an event.
            allocationPoints.put(className, new AtomicInteger(value));
        }

        // The requested value is written to storage.
        this.storage.saveHeroAllocationPoint(this, heroClass, value);
        return true;
    }

    /**
     * Recalculates the number of attribute points that the user should have based on their current class and level
     */
    public void recalculateAttributesAndAllocationPoints() {
        HeroClass heroClass = getHeroClass();
        // Recalculates for the primary class at its current level.
        recalculateAttributesAndAllocationPoints(heroClass, getHeroLevel(heroClass));
    }

    /**
     * Recalculates the number of attribute points that the user should have based on the class and provided level.
     * If more points were spent than the level allows, the allocated attributes for the class are reset.
     *
     * @param heroClass
     *            being recalculated
     * @param currentLvl
     *            of the class being recalculated
     */
    public void recalculateAttributesAndAllocationPoints(HeroClass heroClass, int currentLvl) {
        // Secondary/Race classes are not recalculated
        if (!heroClass.isPrimary() || heroClass != this.heroClass)
            return;

        // Level 1 grants no points, so nothing is checked or changed.
        if (currentLvl > 1) {
            /**
             * Compare the total spent points to: [level - 1] * allocationPointsPerLevel
             * If the total spent exceeds that then we reset their allocated attributes and their allocation points
             */
            double totalSpentAllocationPoints = getTotalSpentAllocationPoints(heroClass);
            // Points accrue from level 2 onward: level 11 with 2 points per level allows 20.
            currentLvl -= 1;
            double totalPossibleAllocationPoints = heroClass.getAllocationPointsPerLevel() * currentLvl;

            // Spending more than allowed resets the class's allocations and restores the full
            // allowance; for example 23 spent against 20 allowed leaves 0 allocated and 20
            // unspent.
            if (totalSpentAllocationPoints > totalPossibleAllocationPoints) {
                player.sendMessage(ChatColor.YELLOW + "You have spent more allocation points than normally allowed for the " + ChatColor.WHITE + heroClass + ChatColor.YELLOW + " class, and have had the allocated attributes reset for that class!");

                // Reset the allocated attributes and allocation points for the respective HeroClass
                getAllocatedAttributes(heroClass).reset();
                // Storage is reset after the in-memory allocations are cleared.
                this.storage.resetHeroAttribute(this);

                if (totalPossibleAllocationPoints > Integer.MAX_VALUE) {
                    totalPossibleAllocationPoints = Integer.MAX_VALUE;
                }
                // The allowance is clamped to the int range before the cast.
                setAllocationPoints(heroClass, (int) (totalPossibleAllocationPoints));

                // Rebuild all the attributes
                rebuildAttributes();
            } else {
                // Set the unspent balance to what the level allows minus what has been spent
                double calculatedPointsAvailable = totalPossibleAllocationPoints - totalSpentAllocationPoints;

                // Otherwise unspent points become allowed minus spent, for example 20 - 15 = 5,
                // written only when that differs from the current balance.
                if (Double.compare(calculatedPointsAvailable, getAllocationPoints()) != 0) {
                    if (calculatedPointsAvailable > Integer.MAX_VALUE) {
                        calculatedPointsAvailable = Integer.MAX_VALUE;
                    }

                    setAllocationPoints((int) (calculatedPointsAvailable));

                    if (getHeroClass().equals(heroClass)) {
                        // The hero is told the new balance and sent a follow-up chat component.
                        player.sendMessage(ChatColor.GREEN + "Your attribute allocation points have changed. " + ChatColor.GRAY + "New balance: " + ChatColor.GREEN + getAllocationPoints(heroClass));
                        ChatComponents.Pairs.ATTRIBUTE_ADJUST.send(player);
                    }
                }
            }
        }
    }

    /**
     * Gets the total number of attribute points that the Hero has spent
     * @param heroClass class whose costs are used
     * @return total spent attribute allocation points
     */
    public double getTotalSpentAllocationPoints(HeroClass heroClass) {
        // Sum up the total number of allocation points spent per attribute
        double totalSpentAllocationPoints = 0;
        // Each attribute's spend is the cost of buying its allocated levels on top of the class
        // base, starting from 0; negative allocations add nothing.
        totalSpentAllocationPoints += getAttributeAllocationCost(heroClass, AttributeType.DEXTERITY, 0, getAllocatedAttributeValue(AttributeType.DEXTERITY));
        totalSpentAllocationPoints += getAttributeAllocationCost(heroClass, AttributeType.CHARISMA, 0, getAllocatedAttributeValue(AttributeType.CHARISMA));
        totalSpentAllocationPoints += getAttributeAllocationCost(heroClass, AttributeType.CONSTITUTION, 0, getAllocatedAttributeValue(AttributeType.CONSTITUTION));
        totalSpentAllocationPoints += getAttributeAllocationCost(heroClass, AttributeType.ENDURANCE, 0, getAllocatedAttributeValue(AttributeType.ENDURANCE));
        totalSpentAllocationPoints += getAttributeAllocationCost(heroClass, AttributeType.INTELLECT, 0, getAllocatedAttributeValue(AttributeType.INTELLECT));
        totalSpentAllocationPoints += getAttributeAllocationCost(heroClass, AttributeType.STRENGTH, 0, getAllocatedAttributeValue(AttributeType.STRENGTH));
        totalSpentAllocationPoints += getAttributeAllocationCost(heroClass, AttributeType.WISDOM, 0, getAllocatedAttributeValue(AttributeType.WISDOM));

        return totalSpentAllocationPoints;
    }

    public void setSuppressed(Skill skill, boolean suppressed) {
        // Suppressing adds the exact-case name and persists it; unsuppressing removes it from
        // both.
        if (suppressed) {
            suppressedSkills.add(skill.getName());
            this.storage.addHeroSuppressedSkill(this, skill);
        } else {
            suppressedSkills.remove(skill.getName());
            this.storage.removeHeroSuppressedSkill(this, skill);
        }
    }

    public HeroClass getEnchantingClass() {
        // Returns the class with the highest level that grants enchanting experience, or null if
        // none does.
        HeroClass heroClass = getHeroClass();
        HeroClass secondClass = getSecondaryClass();
        HeroClass raceClass = getRaceClass();
        int level = 0;

        // The primary level counts only if the primary class grants enchanting.
        if (heroClass.hasExperiencetype(ExperienceType.ENCHANTING)) {
            level = this.getHeroLevel(heroClass);
        }
        // The secondary wins only with a strictly higher level, then the race; for example primary
        // 10 and secondary 12 returns the secondary.
        if (secondClass != null && secondClass.hasExperiencetype(ExperienceType.ENCHANTING) && getHeroLevel(secondClass) > level) {
            return secondClass;
        } else if (raceClass != null && raceClass.hasExperiencetype(ExperienceType.ENCHANTING) && getHeroLevel(raceClass) > level) {
            return raceClass;
        } else if (level != 0) {
            // The primary is returned only if it grants enchanting with a non-zero level.
            return heroClass;
        }

        return null;
    }

    public void syncExperience() {
        // The secondary class drives the bar only when syncPrimary is false and a secondary class
        // exists.
        HeroClass secondClass = getSecondaryClass();

        if (secondClass != null && !syncPrimary) {
            syncExperience(secondClass);
        } else {
            syncExperience(getHeroClass());
        }
        // When the exp is synced we should update all visual displays of their exp amounts
        renderVisualComponents();
    }

    /**
     * Syncs the client experience bar with a class's actual experience value.
     *
     * @param hc class being synced
     */
    public void syncExperience(HeroClass hc) {

        // Maps one class's totals onto the vanilla bar: level number, fraction into the level, and
        // total experience.
        int level = getHeroLevel(hc);
        int currentLevelXP = Properties.getTotalExp(level);
        // Size of the current level; for example thresholds 1000 and 1500 give 500.
        double maxLevelXP = Properties.getTotalExp(level + 1) - currentLevelXP;
        double currentXP = getExperience(hc) - currentLevelXP;
        
        // Example: 1200 total gives (1200 - 1000) / 500 = 0.4.
        float syncedPercent = (float) (currentXP / maxLevelXP);
        // The vanilla total is derived from the level by Util, not from the class's experience.
        player.setTotalExperience(Util.getMCExperience(level));
        player.setExp(syncedPercent);
        player.setLevel(level);
    }

    /**
     * Removes a bind from a {@link org.bukkit.Material}
     *
     * @param material
     */
    public void unbind(Material material) {
        // Removes from memory and storage; an absent bind is just removed from storage as well.
        binds.remove(material);
        this.storage.destroyHeroBind(this, material);
    }

    public void resolveCurrentEquipment() {
        // Creative players keep any equipment.
        if (this.player.getGameMode() == GameMode.CREATIVE) { return; }

        // Every slot is checked before deciding; the list holds whether each slot kept its item.
        ArrayList<Boolean> resolutions = new ArrayList<>();

        resolutions.add(resolveWeapon());
        resolutions.add(resolveChestplate());
        resolutions.add(resolveOffhand());
        resolutions.add(resolveLeggings());
        resolutions.add(resolveHelmet());
        resolutions.add(resolveBoots());

        // A single inventory sync covers all slots that lost an item.
        if (resolutions.stream().anyMatch(keptItemEquipped -> !keptItemEquipped)) {
            Util.syncInventory(this.player, this.plugin); // sync if we removed any items
        }
    }


    public boolean resolveWeapon() {
        // Checks only the held slot, and only items Util treats as weapons.
        int slot = this.player.getInventory().getHeldItemSlot();
        ItemStack itemStack = this.player.getInventory().getItem(slot);
        if (isEmptyItem(itemStack)) {
            return true;
        }

        Material itemType = itemStack.getType();

        if (!Util.isWeapon(itemType)) {
            return true;
        }

        if (!canUseAsWeapon(itemType)) {
            // A disallowed weapon is moved out of the held slot; false reports that an item was
            // removed.
            Util.moveItem(this, slot, itemStack);
            return false;
        }

        return true;
    }

    public ItemStack getCurrentWeapon() {
        // Null for an empty hand or a held item that is not a weapon.
        int slot = this.player.getInventory().getHeldItemSlot();
        ItemStack itemStack = this.player.getInventory().getItem(slot);
        if (isEmptyItem(itemStack)) {
            return null;
        }

        if (!Util.isWeapon(itemStack.getType())) {
            return null;
        }

        return itemStack;
    }

    /**
     * The main-hand item with the values a WeaponConfig gives a weapon that sets none: 3.0 reach,
     * no penetration and the default knockback.
     */
    public CharacterDamageManager.EquippedWeaponStats getEquippedWeaponStats() {
        return new CharacterDamageManager.EquippedWeaponStats(this.player.getInventory().getItemInMainHand(), 3.0F, 0.0F, Heroes.properties.defaultKnockback);
    }

    public boolean canUseAsWeapon(Material itemType) {
        // Any one class allowing the type is enough, and unlike isAllowedWeapon there is no level
        // requirement.
        HeroClass heroClass = getHeroClass();
        HeroClass secondClass = getSecondaryClass();
        HeroClass raceClass = getRaceClass();

        // An empty hand is always allowed.
        if (isEmptyItemType(itemType)) {
            return true;
        }

        // && binds tighter than ||, so listed tools are allowed whenever tools are not limited to
        // permitted weapons.
        return heroClass.isAllowedWeapon(itemType)
                || (secondClass != null && secondClass.isAllowedWeapon(itemType))
                || (raceClass != null && raceClass.isAllowedWeapon(itemType))   
                || !Heroes.properties.useToolsInPermittedWeapons && Util.toolsNotAlreadyWeapons.contains(itemType.name());
    }

    /**
     * Unlike canUseAsWeapon, only the classes count (with their level requirements): bare hands
     * and tools get no pass of their own.
     */
    public boolean isAllowedByAnyClass(Material itemType) {
        return isAllowedWeapon(getHeroClass(), itemType)
                || isAllowedWeapon(getSecondaryClass(), itemType)
                || isAllowedWeapon(getRaceClass(), itemType);
    }

    /**
     * True when the class allows the weapon and this hero has the class level it requires.
     */
    public boolean isAllowedWeapon(HeroClass heroClass, Material itemType) {
        return heroClass != null && heroClass.isAllowedWeapon(itemType) && getHeroLevel(heroClass) >= heroClass.getAllowedWeaponLevel(itemType);
    }

    public int getAllowedWeaponLevel(HeroClass heroClass, Material itemType) {
        // A null class requires level 0.
        return heroClass != null ? heroClass.getAllowedWeaponLevel(itemType) : 0;
    }

    public boolean isAllowedWeaponLevelRestricted(Material itemType) {
        // True if any class gates the weapon behind a level above 1.
        return isAllowedWeaponLevelRestricted(getHeroClass(), itemType)
                || isAllowedWeaponLevelRestricted(getSecondaryClass(), itemType)
                || isAllowedWeaponLevelRestricted(getRaceClass(), itemType);
    }

    /**
     * True when the class allows the weapon only from a class level above 1.
     */
    public boolean isAllowedWeaponLevelRestricted(HeroClass heroClass, Material itemType) {
        return heroClass != null && heroClass.isAllowedWeapon(itemType) && heroClass.getAllowedWeaponLevel(itemType) > 1;
    }

    public boolean resolveHelmet() {
        // The helmet is kept only when the hero is not overweight and the item passes as a hat or
        // as armor.
        ItemStack itemStack = this.player.getInventory().getHelmet();
        if (isEmptyItem(itemStack)) {
            return true;
        }

        PlayerInventory inventory = this.player.getInventory();
        Material itemType = itemStack.getType();

        if (!isCurrentlyOverweight() && canUseAsHelmet(itemType)) {
            return true;
        }

        // Moves the item elsewhere and empties the slot; false reports the removal.
        Util.moveItem(this, -1, itemStack);
        inventory.setHelmet(null);

        return false;
    }

    public boolean canUseAsHat(Material itemType) {
        // Hats are items that are not recognized equipment types, allowed only when hats are
        // enabled and the primary or secondary class meets the hat level; the race class is not
        // checked.
        HeroClass heroClass = getHeroClass();
        HeroClass secondClass = getSecondaryClass();

        if (isEmptyItemType(itemType)) {
            return true;
        }

        int hatsLevel = Heroes.properties.hatsLevel;
        // For example with hatsLevel 10, primary 8 and secondary 12, a hat is allowed.
        return !EquipmentType.isRecognizedType(itemType) && Heroes.properties.allowHats && (getHeroLevel(heroClass) >= hatsLevel || secondClass != null && getHeroLevel(secondClass) >= hatsLevel);
    }

    public boolean canUseAsHelmet(Material itemType) {
        // An empty slot is always allowed.
        if (isEmptyItemType(itemType)) {
            return true;
        }

        return canUseAsHat(itemType) || canUseAsArmor(itemType);
    }

    public boolean resolveChestplate() {
        ItemStack itemStack = this.player.getInventory().getChestplate();
        if (isEmptyItem(itemStack)) {
            return true;
        }

        PlayerInventory inventory = this.player.getInventory();
        Material itemType = itemStack.getType();

        // Being overweight removes any chestplate, even an allowed one.
        if (!isCurrentlyOverweight() && canUseAsArmor(itemType)) {
            return true;
        }

        Util.moveItem(this, -1, itemStack);
        inventory.setChestplate(null);

        return false;
    }

    public boolean resolveLeggings() {
        ItemStack itemStack = this.player.getInventory().getLeggings();
        if (isEmptyItem(itemStack)) {
            return true;
        }

        PlayerInventory inventory = this.player.getInventory();
        Material itemType = itemStack.getType();

        if (!isCurrentlyOverweight() && canUseAsArmor(itemType)) {
            return true;
        }

        Util.moveItem(this, -1, itemStack);
        inventory.setLeggings(null);

        return false;
    }

    public boolean resolveBoots() {
        ItemStack itemStack = this.player.getInventory().getBoots();
        if (isEmptyItem(itemStack)) {
            return true;
        }

        PlayerInventory inventory = this.player.getInventory();
        Material itemType = itemStack.getType();

        if (!isCurrentlyOverweight() && canUseAsArmor(itemType)) {
            return true;
        }

        Util.moveItem(this, -1, itemStack);
        inventory.setBoots(null);
        return false;
    }

    public boolean canUseAsArmor(Material itemType) {
        HeroClass heroClass = getHeroClass();
        HeroClass secondClass = getSecondaryClass();
        HeroClass raceClass = getRaceClass();

        if (isEmptyItemType(itemType)) {
            return true;
        }


        // Any one class allowing the armor is enough, with no level requirement.
        return heroClass.isAllowedArmor(itemType)
                || (secondClass != null) && secondClass.isAllowedArmor(itemType)
                || (raceClass != null) && raceClass.isAllowedArmor(itemType);
    }

    /**
     * Same rules as isAllowedWeapon(HeroClass, Material), for armor.
     */
    public boolean isAllowedArmor(HeroClass heroClass, Material itemType) {
        return heroClass != null && heroClass.isAllowedArmor(itemType) && getHeroLevel(heroClass) >= heroClass.getAllowedArmorLevel(itemType);
    }

    public int getAllowedArmorLevel(HeroClass heroClass, Material itemType) {
        // A null class requires level 0.
        return heroClass != null ? heroClass.getAllowedArmorLevel(itemType) : 0;
    }

    public boolean isAllowedArmorLevelRestricted(Material itemType) {
        // True if any class gates the armor behind a level above 1.
        return isAllowedArmorLevelRestricted(getHeroClass(), itemType)
                || isAllowedArmorLevelRestricted(getSecondaryClass(), itemType)
                || isAllowedArmorLevelRestricted(getRaceClass(), itemType);
    }

    public boolean isAllowedArmorLevelRestricted(HeroClass heroClass, Material itemType) {
        // True when the class allows the armor only from a level above 1.
        return heroClass != null && heroClass.isAllowedArmor(itemType) && heroClass.getAllowedArmorLevel(itemType) > 1;
    }

    public boolean resolveOffhand() {
        // Reads the off-hand through the NMSHandler interface, which may return null.
        ItemStack item = getCurrentOffhandItem();

        // Removed when the item is not allowed or the hero is overweight; an empty off-hand
        // passes.
        if (item != null && (!canUseAsOffhand(item.getType()) || isCurrentlyOverweight())) {
            unequipItemFromOffhand(item);
            return false;
        }
        
        return true;
    }

    @Nullable
    public ItemStack getCurrentOffhandItem() {
        // The true flag is passed straight to the NMSHandler interface.
        return NMSHandler.getInterface().getItemInOffHand(this.player.getInventory(), true);
    }

    public boolean canUseAsOffhand(Material itemType) {
        HeroClass heroClass = getHeroClass();
        HeroClass secondClass = getSecondaryClass();
        HeroClass raceClass = getRaceClass();

        // An empty off-hand is always allowed.
        if (isEmptyItemType(itemType)) {
            return true;
        }

        // Only weapons and trinkets are restricted in the off-hand; anything else passes.
        if (!Util.isWeapon(itemType) && !Util.isTrinket(itemType)) {
            return true;
        }


        // Any one class allowing the item is enough, with no level requirement.
        return heroClass.isAllowedOffhand(itemType)
                || (secondClass != null) && secondClass.isAllowedOffhand(itemType)
                || (raceClass != null) && raceClass.isAllowedOffhand(itemType);
    }

    /**
     * Same rules as isAllowedWeapon(HeroClass, Material), for the off hand.
     */
    public boolean isAllowedOffhand(HeroClass heroClass, Material itemType) {
        return heroClass != null && heroClass.isAllowedOffhand(itemType) && getHeroLevel(heroClass) >= heroClass.getAllowedOffhandLevel(itemType);
    }

    public int getAllowedOffhandLevel(HeroClass heroClass, Material itemType) {
        // A null class requires level 0.
        return heroClass != null ? heroClass.getAllowedOffhandLevel(itemType) : 0;
    }

    public boolean isAllowedOffhandLevelRestricted(Material itemType) {
        // True if any class gates the off-hand item behind a level above 1.
        return isAllowedOffhandLevelRestricted(getHeroClass(), itemType)
                || isAllowedOffhandLevelRestricted(getSecondaryClass(), itemType)
                || isAllowedOffhandLevelRestricted(getRaceClass(), itemType);
    }

    public boolean isAllowedOffhandLevelRestricted(HeroClass heroClass, Material itemType) {
        // True when the class allows the off-hand item only from a level above 1.
        return heroClass != null && heroClass.isAllowedOffhand(itemType) && heroClass.getAllowedOffhandLevel(itemType) > 1;
    }

    public void unequipItemFromOffhand(ItemStack item) {
        // The item is moved before the slot is cleared, so it is not lost.
        Util.moveItem(this, -1, item);
        NMSHandler.getInterface().setItemInOffHand(this.player.getInventory(), null, true);
    }

    public boolean isCurrentlyOverweight() {
        // Only active when weight checking is on; otherwise never overweight.
        return Heroes.properties.checkEquipmentWeight && (getCurrentEquipmentWeight() > getMaxEquipmentWeight());
    }

    public boolean wouldBecomeOverweight(ItemStack oldArmorPiece, ItemStack newArmorPiece) {
        // Weighs a prospective swap; null pieces and materials missing from the table weigh 0.
        Double oldPieceWeight = oldArmorPiece == null ? 0.0D : Heroes.properties.equipmentWeightMap.getOrDefault(oldArmorPiece.getType(), 0.0D);
        Double newItemWeight = newArmorPiece == null ? 0.0D : Heroes.properties.equipmentWeightMap.getOrDefault(newArmorPiece.getType(), 0.0D);

        Double currentEquipWeight = getCurrentEquipmentWeight();
        // Example: current 20, old piece 5, new piece 8 gives 23, which exceeds a limit of 22.
        Double newEquipWeight = currentEquipWeight - oldPieceWeight + newItemWeight;

        // Does not consult checkEquipmentWeight itself; callers decide whether weight applies.
        return newEquipWeight > getMaxEquipmentWeight();
    }

    private boolean isEmptyItemType(Material itemType) {
        // Null and AIR both count as empty.
        return itemType == null || itemType == Material.AIR;
    }

    private boolean isEmptyItem(ItemStack item) {
        // Null stacks and AIR stacks both count as empty.
        return item == null || item.getType() == Material.AIR;
    }

    public void sendOverweightMessage(Material material) {
        // No message when weight checking is off.
        if (!Heroes.properties.checkEquipmentWeight) {
            return;
        }

        player.sendMessage(ChatColor.GRAY + "You do not have enough equipment weight to wear that " + ChatColor.WHITE + MaterialUtil.getFriendlyName(material) + ChatColor.GRAY + "Use " + ChatColor.WHITE + "/stats" + ChatColor.GRAY + "or " + ChatColor.WHITE + "/hero armor " + ChatColor.GRAY + " to show your equipment weight");
    }

    public void sendEquipmentWeightChangedMessage() {
        // No message when weight checking is off.
        if (!Heroes.properties.checkEquipmentWeight) {
            return;
        }

        player.sendMessage(ChatColor.GRAY + "Your current equipment weight is: " + ChatColor.WHITE + Util.decFormat.format(getCurrentEquipmentWeight()) + ChatColor.GRAY + "/" + ChatColor.WHITE + Util.decFormat.format(getMaxEquipmentWeight()));
    }

    public boolean canCraft(Object object) {
        // A map ItemStack is reduced to its Material so the class craft tables can match it.
        if (object instanceof ItemStack && ((ItemStack) object).getType() == Material.MAP) {
            object = Material.MAP;
        }

        // Check first class
        HeroClass heroClass = getHeroClass();
        // -1 means the class cannot craft the object at all.
        int level = heroClass.getCraftLevel(object);
        // Otherwise the hero needs at least that level in the class.
        if (level != -1 && level <= this.getHeroLevel(heroClass)) {
            return true;
        }

        // Check second class
        HeroClass secondClass = getSecondaryClass();
        // The secondary class is tried when the primary does not allow it.
        if (secondClass != null) {
            level = secondClass.getCraftLevel(object);
            if (level != -1 && level <= this.getHeroLevel(secondClass))
                return true;
        }

        // Racial Crafting
        HeroClass raceClass = getRaceClass();
        // The race class is the last one consulted.
        if (raceClass != null) {
            level = raceClass.getCraftLevel(object);
            if (level != -1 && level <= this.getHeroLevel(raceClass))
                return true;
        }

        // No class allows crafting it
        return false;
    }

    public boolean isSyncPrimary() {
        return syncPrimary;
    }

    public void setSyncPrimary(boolean syncPrimary) {
        // Forced to true when there is no secondary class, then the bar is resynced.
        this.syncPrimary = syncPrimary || getSecondaryClass() == null;
        syncExperience();
    }

    public void resetCombatEffect() {
        // Re-adds the same combat effect instance created in the constructor.
        addEffect(combat);
    }

    public boolean isInCombat() {
        return combat.isInCombat();
    }

    public void recheckCombat() {
        // With no time left the tag is cleared; otherwise only dead or invalid combatants are
        // dropped.
        if (combat.getTimeLeft() == 0) {
            clearCombat();
        } else {
            // Copies the keys so leaveCombatWith can change the map while it is looped over.
            List<LivingEntity> combatants = new ArrayList<>(combat.getCombatants().keySet());
            for (LivingEntity entity : combatants) {
                if (entity.isDead() || !entity.isValid()) {
                    // ERROR is the leave reason used for stale combatants.
                    combat.leaveCombatWith(this, entity, CombatEffect.LeaveCombatReason.ERROR);
                }
            }
        }
    }

    public void clearCombat() {
        combat.clearCombatants();
    }

    public boolean isInCombatWith(LivingEntity target) {
        return combat.isInCombatWith(target);
    }

    public boolean enterCombatWith(LivingEntity entity, CombatEffect.CombatReason reason) {
        // Records whether combat was off before this call, so the enter message goes out only on
        // the first combatant.
        boolean start = !combat.isInCombat();
        combat.enterCombatWith(entity, reason);
        // A null or empty enter message is not sent.
        if (start && Heroes.properties.combatEnterMessage != null && !Heroes.properties.combatEnterMessage.isEmpty()) {
            getPlayer().sendMessage(ChatColor.GRAY + Heroes.properties.combatEnterMessage);
        }

        return start;
    }

    public void refreshCombat() {
        combat.reset();
    }

    public CombatEffect getCombatEffect() {
        return combat;
    }

    public boolean leaveCombatWith(LivingEntity entity, CombatEffect.LeaveCombatReason reason) {
        combat.leaveCombatWith(this, entity, reason);
        // The exit message is sent whenever combat is off after the call, including when the hero
        // was already out of combat.
        if (!combat.isInCombat() && Heroes.properties.combatExitMessage != null && !Heroes.properties.combatExitMessage.isEmpty()) {
            getPlayer().sendMessage(ChatColor.DARK_GRAY + Heroes.properties.combatExitMessage);
        }

        // True when the hero is no longer in combat after this call.
        return !combat.isInCombat();
    }

    public void leaveCombat(CombatEffect.LeaveCombatReason reason) {
        // Only logout, death and suicide trigger an action; other reasons do nothing.
        switch (reason) {
            case LOGOUT:
                combat.leaveCombatFromLogout(this);
                break;
            case DEATH:
                combat.leaveCombatFromDeath(this);
                break;
            case SUICIDE:
                combat.leaveCombatFromSuicide(this);
                break;
            default:
                break;
        }
    }

    public Map<LivingEntity, CombatEffect.CombatReason> getCombatants() {
        return combat.getCombatants();
    }

    public LivingEntity getLastCombatant() {
        return combat.getLastCombatant();
    }

    public Location getViewingLocation(double distance) {
        // Starts from the player's feet location, not the eye position.
        Location location = getPlayer().getLocation();
        // Moves along the facing direction by the distance; getLocation returns a new Location, so
        // the player is not moved.
        location.add(location.getDirection().normalize().multiply(distance));
        return location;
    }

    public double getExpPercent(HeroClass heroClass) {
        // The total is truncated to an int before the level and fraction are computed.
        int exp = (int) getExperience(heroClass);
        int level = Properties.getLevel(exp);
        int current = Properties.getTotalExp(level);
        int next = Properties.getTotalExp(level + 1);
        // Example: 1200 total with thresholds 1000 and 1500 gives 40.
        return ((double) (exp - current) / (double) (next - current)) * 100;
    }

    public boolean isDisconnecting() {
        return disconnecting;
    }

    public void setDisconnecting(boolean disconnecting) {
        this.disconnecting = disconnecting;
    }

    public Map<String, Boolean> getPerms() {
        // Null until the first delayed constructor task has stored the map.
        return permissionsMap;
    }

    /**
     * Compares the entity id of this hero's player with the given player
     *
     * @param p player to compare against
     * @return true if the entity ids differ
     */
    public boolean checkDuplicate(Player p) {
        return getPlayer().getEntityId() != p.getEntityId();
    }

    public String getDuplicateMessage() {
        return "Hero with duplicate player object detected and reloaded, you have a plugin causing duplicate player objects!";
    }

    public void checkClasses() {
        // Without the class permission node, the primary class falls back to the default class.
        if (!CommandHandler.hasPermission(this.player, "heroes.classes." + heroClass.getName().toLowerCase())) {
            this.setHeroClass(this.plugin.getClassManager().getDefaultClass(), false, false);
        }
        // Without permission, the secondary class is removed rather than replaced.
        if (this.secondClass != null && !CommandHandler.hasPermission(this.player, "heroes.classes." + secondClass.getName().toLowerCase())) {
            this.setHeroClass(null, true, false);
        }
        // Races use the "heroes.races." node, and a race without permission is removed.
        if (this.raceClass != null && !CommandHandler.hasPermission(this.player, "heroes.races." + raceClass.getName().toLowerCase())) {
            this.setHeroClass(null, false, true);
        }
    }

    public Storage getStorage() {
        return storage;
    }

    @Override
    public String toString() {
        // Delegates to the Player's string form.
        return this.player.toString();
    }
}
