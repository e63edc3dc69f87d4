/*
 * Connects Heroes characters to MythicMobs in both directions. Hero attributes are copied into
 * per-player MythicMobs target variables on join, on each uncancelled skill use and after a
 * MythicMobs reload, with the registries cached by UUID until quit or reload. When MythicMobs
 * loads its conditions and mechanics by name, inner classes are registered that read a hero's
 * stamina, mana and ally relation, or drain stamina and mana at once or over time. The target
 * condition resolves its type through a map of relation checks built in the constructor.
 */
package com.caltevik.heroes.integrations.mythic;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.events.SkillUseEvent;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.CharacterManager;
import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.characters.MythicMonster;
import com.caltevik.heroes.characters.effects.common.PeriodicExpirableManaDrainEffect;
import com.caltevik.heroes.characters.effects.common.PeriodicExpirableStaminaDrainEffect;
import com.caltevik.heroes.util.translation.Translate;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.bukkit.events.MythicReloadedEvent;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.skills.variables.VariableScope;
import io.lumine.mythic.core.skills.variables.VariableType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.logging.Level;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Listens for player joins and quits, skill uses and MythicMobs reloads, and registers the custom
 * Heroes conditions and mechanics when MythicMobs loads them by name.
 */
@SuppressWarnings("UnstableApiUsage")
public class MythicInjector implements Listener {

    /**
     * Used only to schedule the delayed refresh after a MythicMobs reload.
     */
    private final Heroes plugin;
    private final CharacterManager manager;
    /**
     * Relation checks keyed by upper-case type name, so HeroesTargetCondition can look them up
     * after upper-casing its configured type; filled once in the constructor and only read
     * afterwards.
     */
    private final Map<String, BiFunction<CharacterTemplate, LivingEntity, Boolean>> targetFunctions;
    /**
     * A registry is cached on first injection and dropped on quit or reload, after which the next
     * injection asks MythicMobs for it again.
     */
    private final Map<UUID, VariableRegistry> playerRegistries = new ConcurrentHashMap<>(); // Target registries per player

    public MythicInjector(Heroes plugin) {
        this.plugin = plugin;
        this.manager = plugin.getCharacterManager();
        this.targetFunctions = new HashMap<>();
        setupConditions();
    }

    /**
     * Stores the hero's attribute values as target-scoped variables.
     * Registries stored in here will be cleared after a mythicmobs reload.
     *
     * @param hero the hero to inject
     */
    public void injectAttributes(Hero hero) {
        try {
            AbstractPlayer player = BukkitAdapter.adapt(hero.getPlayer());
            PlayerData data = MythicBukkit.inst().getPlayerManager().getProfile(player);

            // Players MythicMobs has no profile for get no variables, and nothing is cached for
            // them.
            if (data == null) return;

            // Only the first injection per UUID asks the variable manager for the target-scoped
            // registry; later calls reuse the cached one until it is removed.
            VariableRegistry registry = playerRegistries.computeIfAbsent(
                    hero.getUUID(),
                    uuid -> MythicBukkit.inst().getVariableManager().getRegistry(VariableScope.TARGET, player)
            );

            for (AttributeType type : AttributeType.values()) {
                int value = hero.getAttributeValue(type);
                // Each attribute becomes an integer variable named after the lower-cased enum
                // constant, so a constant named X is read as hero_x; later injections store
                // current values under the same names again.
                registry.put("hero_" + type.name().toLowerCase(), Variable.ofType(VariableType.INTEGER, value, false));
            }
        } catch (Exception exception) {
            Heroes.log(Level.SEVERE, "Encountered exception in MythicInjector! Your current version of MythicMobs may not be supported by this version of Heroes!", exception);
        }
    }

    /**
     * After the character manager has loaded the joining hero (at LOW), its attributes become its
     * variables.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        injectAttributes(manager.getHero(event.getPlayer()));
    }

    /**
     * Before a skill's script is cast, the hero's variables take his current attributes.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSkillUse(SkillUseEvent event) {
        // ignoreCancelled skips uses another listener cancelled, so only uses that go ahead
        // refresh the variables.
        injectAttributes(event.getHero());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Dropping the cached registry means a rejoining player gets a fresh registry lookup on
        // join.
        playerRegistries.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onMythicReload(MythicReloadedEvent event) {
        // The instance from the event is captured so the delayed task refreshes monsters against
        // the reloaded MythicMobs.
        MythicBukkit mythic = event.getInstance();

        // Delay by one second
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // 20 ticks later, every MythicMonster whose tryRefresh returns true is dropped from
            // the character manager; other monsters are left as they are.
            manager.getMonsters().forEach(monster -> {
                if ((monster instanceof MythicMonster) && ((MythicMonster) monster).tryRefresh(mythic)) {
                    manager.removeMonster(monster.getEntity());
                }
            });
            // Registries are cleared before re-injecting so each online hero gets a registry
            // fetched from the reloaded MythicMobs rather than the cached one.
            playerRegistries.clear();
            manager.getHeroes().forEach(this::injectAttributes);
        }, 20);
    }

    @EventHandler
    public void onMythicConditionLoad(MythicConditionLoadEvent event) {
        // Names are compared lower-cased, so HeroesTarget and heroestarget both match; any other
        // condition name is ignored here and nothing is registered.
        switch (event.getConditionName().toLowerCase()) {
            case "heroestarget" -> {
                event.register(new HeroesTargetCondition(event.getConfig()));
                Heroes.logIfDebug(Level.INFO, "Registered Custom Heroes Target Condition!");
            }
            case "heroesstamina" -> {
                event.register(new HeroesStaminaCondition(event.getConfig()));
                Heroes.logIfDebug(Level.INFO, "Registered Custom Heroes Stamina Condition!");
            }
            case "heroesmana" -> {
                event.register(new HeroesManaCondition(event.getConfig()));
                Heroes.logIfDebug(Level.INFO, "Registered Custom Heroes Mana Condition!");
            }
        }
    }

    @EventHandler
    public void onMythicMechanicLoad(MythicMechanicLoadEvent event) {
        // Same case-insensitive matching as conditions; each mechanic reads its own options from
        // the line config it is built with.
        switch (event.getMechanicName().toLowerCase()) {
            case "drainstamina" -> {
                event.register(new DrainStaminaMechanic(event.getConfig()));
                Heroes.logIfDebug(Level.INFO, "Registered Custom Drain Stamina Mechanic!");
            }
            case "drainmana" -> {
                event.register(new DrainManaMechanic(event.getConfig()));
                Heroes.logIfDebug(Level.INFO, "Registered Custom Drain Mana Mechanic!");
            }
            case "drainstaminaovertime" -> {
                event.register(new DrainStaminaOverTimeMechanic(event.getConfig()));
                Heroes.logIfDebug(Level.INFO, "Registered Custom Drain Stamina Over Time Mechanic!");
            }
            case "drainmanaovertime" -> {
                event.register(new DrainManaOverTimeMechanic(event.getConfig()));
                Heroes.logIfDebug(Level.INFO, "Registered Custom Drain Mana Over Time Mechanic!");
            }
        }
    }

    /**
     * ALLY excludes the character itself by UUID; ENEMY is anything isAlliedTo rejects; SELF
     * compares UUIDs; ALL and ANY share one check that always passes.
     */
    private void setupConditions() {
        addCondition((character, target) -> character.isAlliedTo(target) && !character.getEntity().getUniqueId().equals(target.getUniqueId()), "ALLY");
        addCondition((hero, target) -> !hero.isAlliedTo(target), "ENEMY");
        addCondition((hero, target) -> hero.getEntity().getUniqueId().equals(target.getUniqueId()), "SELF");
        addCondition((hero, target) ->  true, "ALL", "ANY");
    }

    /**
     * Maps every given key to the same function, overwriting any earlier entry under that key.
     */
    private void addCondition(BiFunction<CharacterTemplate, LivingEntity, Boolean> function, String... keys) {
        for (String k : keys) {
            targetFunctions.put(k, function);
        }
    }

    /*
     * ------------------
     * Implementation
     * ------------------
     */
    public class HeroesStaminaCondition implements IEntityCondition {

        /**
         * Parsed once from the stamina, s or sp option, defaulting to 0, and compared against the
         * hero's current stamina on every check.
         */
        private final RangedInt range;

        public HeroesStaminaCondition(MythicLineConfig config) {
            range = new RangedInt(config.getString(new String[]{"stamina", "s", "sp"}, "0"));
        }

        @Override
        public boolean check(AbstractEntity abstractEntity) {
            // Only players have heroes, so any other entity fails the condition.
            if (abstractEntity.getBukkitEntity() instanceof Player) {
                return range.equals(manager.getHero((Player) abstractEntity.getBukkitEntity()).getStamina());
            }
            return false;
        }
    }

    public class HeroesManaCondition implements IEntityCondition {
        private final RangedInt range;

        public HeroesManaCondition(MythicLineConfig config) {
            // Reads mana, m or mp, defaulting to 0; otherwise it works like the stamina condition
            // against current mana.
            range = new RangedInt(config.getString(new String[]{"mana", "m", "mp"}, "0"));
        }

        @Override
        public boolean check(AbstractEntity abstractEntity) {
            if (abstractEntity.getBukkitEntity() instanceof Player) {
                return range.equals(manager.getHero((Player) abstractEntity.getBukkitEntity()).getMana());
            }
            return false;
        }
    }

    public class HeroesTargetCondition implements IEntityComparisonCondition {

        private final String type;

        public HeroesTargetCondition(MythicLineConfig config) {
            // Upper-cased so lower-case config values match the map keys; a type with no entry
            // makes every check fail.
            type = config.getString(new String[] {"t", "type"}, "ENEMY").toUpperCase();
        }

        @Override
        public boolean check(AbstractEntity caster, AbstractEntity target) {
            if (target.getBukkitEntity() instanceof LivingEntity) {
                LivingEntity entity = (LivingEntity) target.getBukkitEntity();
                Entity casterEntity = caster.getBukkitEntity();
                // A player caster is judged as its hero against any living target; for a
                // non-player caster, only player targets are checked, using the caster's monster
                // record.
                if (casterEntity instanceof Player) {
                    Player player = (Player) casterEntity;
                    Hero hero = manager.getHero(player);
                    return targetFunctions.containsKey(type) && targetFunctions.get(type).apply(hero, entity);
                }
                else if (entity instanceof Player) {
                    Player targetPlayer = (Player) entity;
                    Monster monster = manager.getMonster((LivingEntity) casterEntity);
                    // The check runs from the monster's side, so ENEMY here means the monster is
                    // not allied to the player.
                    return targetFunctions.containsKey(type) && targetFunctions.get(type).apply(monster, targetPlayer);
                }
            }
            // Non-living targets, and non-player casters aimed at non-players, fail.
            return false;
        }
    }

    public class DrainStaminaMechanic implements ITargetedEntitySkill {

        /**
         * Resolved per cast, so placeholders in the amount can differ between targets and casts.
         */
        private final PlaceholderInt drainAmount;

        public DrainStaminaMechanic(MythicLineConfig config) {
            drainAmount = PlaceholderInt.of(config.getString(new String[] {"amount", "a"}, "0"));
        }

        @Override
        public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
            // Dead targets and targets that are not players are rejected before any hero lookup.
            if (target.isDead() || ((target.isLiving() && !(target.getHealth() >= 0)) || !target.asPlayer().isPlayer())) {
                return SkillResult.INVALID_TARGET;
            }

            Hero hero = manager.getHero((Player) target.asPlayer().getBukkitEntity());
            int stamina = hero.getStamina();
            int drain = drainAmount.get(data, target);
            // Stamina is lowered only when it exceeds the drain: with 30 stamina a drain of 10
            // leaves 20, but a drain of 30 or more leaves it at 30; both cases report SUCCESS.
            if (stamina > drain) {
                hero.setStamina(stamina - drain);
            }
            return SkillResult.SUCCESS;
        }

    }

    public class DrainManaMechanic implements ITargetedEntitySkill {

        private final PlaceholderInt drainAmount;

        public DrainManaMechanic(MythicLineConfig config) {
            drainAmount = PlaceholderInt.of(config.getString(new String[]{"amount", "a"}, "0"));
        }

        @Override
        public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
            if (target.isDead() || ((target.isLiving() && !(target.getHealth() >= 0)) || !target.asPlayer().isPlayer())) {
                return SkillResult.INVALID_TARGET;
            }

            Hero hero = manager.getHero((Player) target.asPlayer().getBukkitEntity());
            int mana = hero.getMana();
            int drain = drainAmount.get(data, target);
            // Same rule as stamina: 50 mana with a drain of 20 leaves 30, while a drain of 50 or
            // more changes nothing.
            if (mana > drain) {
                hero.setMana(mana - drain);
            }
            return SkillResult.SUCCESS;
        }
    }

    public class DrainStaminaOverTimeMechanic implements ITargetedEntitySkill {
        /**
         * Each value is resolved per cast; all three default to 0, so a line missing any of them
         * yields INVALID_CONFIG.
         */
        private final PlaceholderInt drainAmount, duration, period;

        public DrainStaminaOverTimeMechanic(MythicLineConfig config) {
            drainAmount = PlaceholderInt.of(config.getString(new String[] {"amount", "a"}, "0"));
            duration = PlaceholderInt.of(config.getString(new String[] {"duration", "d"}, "0"));
            period = PlaceholderInt.of(config.getString(new String[] {"period", "p", "interval", "tick", "i", "t"}, "0"));
        }

        @Override
        public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
            if (target.isDead() || ((target.isLiving() && !(target.getHealth() >= 0)) || !target.asPlayer().isPlayer())) {
                return SkillResult.INVALID_TARGET;
            }

            Hero hero = manager.getHero((Player) target.asPlayer().getBukkitEntity());
            // Stays null when the caster is not a player, such as a mob; the effect is then built
            // without an applier.
            Player applier = null;
            if (data.getCaster().getEntity().getBukkitEntity() instanceof Player) {
                applier = (Player) data.getCaster().getEntity().getBukkitEntity();
            }

            int amount = drainAmount.get(data, target);
            int duration = this.duration.get(data, target);
            int period = this.period.get(data, target);

            // All three must be positive; for example amount 5, duration 0 and period 20 gives
            // INVALID_CONFIG and no effect.
            if ((amount > 0) && (duration > 0) && (period > 0)) {
                // Passes period, duration and amount in that order with no owning skill; the
                // translated messages are looked up on each cast.
                hero.addEffect(new PeriodicExpirableStaminaDrainEffect(null, "MythicStaminaDoT", applier, period, duration,
                        amount, false, Translate.get("chat.stamina-consume"), Translate.get("chat.stamina-return")));
                return SkillResult.SUCCESS;
            }
            return SkillResult.INVALID_CONFIG;
        }
    }

    public class DrainManaOverTimeMechanic implements ITargetedEntitySkill {
        /**
         * Mirrors the stamina over-time mechanic with the same option names, but adds a mana drain
         * effect with mana messages.
         */
        private final PlaceholderInt drainAmount, duration, period;

        public DrainManaOverTimeMechanic(MythicLineConfig config) {
            drainAmount = PlaceholderInt.of(config.getString(new String[] {"amount", "a"}, "0"));
            duration = PlaceholderInt.of(config.getString(new String[] {"duration", "d"}, "0"));
            period = PlaceholderInt.of(config.getString(new String[] {"period", "p", "interval", "tick", "i", "t"}, "0"));
        }

        @Override
        public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
            if (target.isDead() || ((target.isLiving() && !(target.getHealth() >= 0)) || !target.asPlayer().isPlayer())) {
                return SkillResult.INVALID_TARGET;
            }

            Hero hero = manager.getHero((Player) target.asPlayer().getBukkitEntity());
            Player applier = null;
            if (data.getCaster().getEntity().getBukkitEntity() instanceof Player) {
                applier = (Player) data.getCaster().getEntity().getBukkitEntity();
            }

            int amount = drainAmount.get(data, target);
            int duration = this.duration.get(data, target);
            int period = this.period.get(data, target);

            // A placeholder that resolves to zero or a negative value fails this check just like a
            // missing option.
            if ((amount > 0) && (duration > 0) && (period > 0)) {
                hero.addEffect(new PeriodicExpirableManaDrainEffect(null, "MythicManaDoT", applier, period, duration,
                        amount, false, Translate.get("chat.mana-consume"), Translate.get("chat.mana-return")));
                return SkillResult.SUCCESS;
            }
            return SkillResult.INVALID_CONFIG;
        }
    }
}
