package com.caltevik.heroes.characters.skill;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.CustomSkillResult;
import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.api.events.SkillCompleteEvent;
import com.caltevik.heroes.api.events.SkillUseEvent;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.ClassSkill;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.classes.scaling.ExpressionScaling;
import com.caltevik.heroes.characters.classes.scaling.Scaling;
import com.caltevik.heroes.characters.effects.Effect;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.common.SlowEffect;
import com.caltevik.heroes.chat.ChatComponents;
import com.caltevik.heroes.libs.jetbrains.annotations.MustBeInvokedByOverriders;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.libs.slikey.effectlib.EffectManager;
import com.caltevik.heroes.util.Util;
import com.caltevik.heroes.util.animation.Animation;
import com.caltevik.heroes.util.translation.Translate;

import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Represents a skill that can be invoked by the chat of players, or by effects.
 */
public abstract class ActiveSkill extends Skill {
    protected static final EffectManager effectLib = Heroes.getInstance().getEffectLibManager();

    /**
     * The name of the effect applied while casting.
     */
    private static final String CASTING_EFFECT_NAME = "Casting";

    /**
     * Whether executions of this skill award player's experience. If {@code false}, the skill usage will not
     * award experience.
     */
    private final boolean awardExpOnCast = true;

    private String useText;
    private String delayText;
    private String interruptText;
    private String toggleableEffectName;


    /**
     * Registers the default usage, argument range and identifiers of the skill.
     *
     * @param plugin the reference to the plugin
     * @param name   the skill's name
     */
    public ActiveSkill(Heroes plugin, String name) {
        super(plugin, name);

        // All active skills will have this usage
        setUsage("/skill " + name.toLowerCase());

        // No arguments by default
        setArgumentRange(0, 0);

        setIdentifiers("skill " + name.toLowerCase());
    }

    public static void removeCastingEffect(Hero hero) {
        hero.removeEffect(hero.getEffect(CASTING_EFFECT_NAME));
    }

    public static void sendResultMessage(Hero hero, Skill skill, SkillResult result) {
        Player player = hero.getPlayer();
        if (hero.hasEffectType(EffectType.SILENT_ACTIONS)) {
            result.message(player, skill);
        } else {
            result.broadcast(Heroes.getInstance(), player.getLocation(), skill);
        }
    }

    public void sendResultMessage(final Hero hero, SkillResult result) {
        final Player player = hero.getPlayer();
        if (hero.hasEffectType(EffectType.SILENT_ACTIONS)) {
            result.message(player, this);
        } else {
            result.broadcast(Heroes.getInstance(), player.getLocation(), this);
        }
    }

    /**
     * Checks whether the given class of the hero allows using this skill (level, learned and prepared state).
     *
     * @param hero     - the caster
     * @param heroClass - the HeroClass
     * @param getter   - the getter for the HeroSkill
     */
    @NotNull
    private SkillResult canClassUseSkill(final Hero hero, final HeroClass heroClass, Supplier<HeroSkill> getter) {
        final HeroSkill heroSkill = getter.get();
        if (heroSkill == null)
            return SkillResult.NORMAL;

        final ClassSkill skill = heroSkill.getClassSkill();
        final int level = skill.getUseLevel();
        if (hero.getHeroLevel(heroClass) < level)
            return new SkillResult(SkillResult.ResultType.LOW_LEVEL, level);

        if (skill.learnedUse() && !heroSkill.isLearned())
            return SkillResult.NOT_LEARNED;
        if (skill.preparedUse() && !hero.isSkillPrepared(this))
            return SkillResult.NOT_PREPARED;

        return SkillResult.NORMAL;
    }

    /**
     * Attempts to execute the implementing skill's behavior of this skill, using the specified identifier.
     *
     * @param sender     the source of this call.
     * @param identifier the alias used when this skill was issued.
     * @param args       the arguments of this command as string.
     * @return {@code true} if the skill was attempted <br>
     *          {@code false} if the sender is not a player or the argument count is invalid
     * @see #use(Hero, String[])
     * @see #tryUse(Hero, String, String[])
     * @see Skill#execute(CommandSender, String, String[])
     */
    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        if (!(sender instanceof Player)) {
            return false;
        }
        if (args.length >= getMinArguments() && args.length <= getMaxArguments()) {
            Hero hero = plugin.getCharacterManager().getHero((Player) sender);
            SkillResult result = tryUse(hero, identifier, args);
            // START_DELAY also counts as a cast for breaking invisibility, so beginning a warmup
            // reveals the hero even though the skill has not fired yet.
            if (result.type == SkillResult.ResultType.NORMAL || result.type == SkillResult.ResultType.START_DELAY
                    || result.type == SkillResult.ResultType.RECAST) {
                // Hide if it's not a stealth ability
                if (!isType(SkillType.STEALTHY)) {
                    hero.getEffects().forEach(effect -> {
                        if (effect.isType(EffectType.INVIS) || effect.isType(EffectType.INVISIBILITY)) {
                            hero.removeEffect(effect);
                        }
                    });
                }
            }
            // Only NORMAL and RECAST finish the use; START_DELAY and failures fall through to a
            // plain message with no experience, completion event or finalize hook.
            if (result.type == SkillResult.ResultType.NORMAL || result.type == SkillResult.ResultType.RECAST) {
                finalizeSkillUse(hero);
                if (awardExpOnCast) { awardExp(hero); }
                messageAndEvent(hero, result);
            } else {
                result.message(sender, this);
            }
            return true;
        } else {
            Translate.message(sender, "skill.invalid-args");
            return false;
        }

    }

    /**
     * Try to use this ActiveSkill instance.
     * <p>
     * Will check class level, cooldown, delayed use, etc.
     *
     * @param hero       the hero using the skill.
     * @param identifier the command used to cast this.
     * @param args       the array of string arguments.
     * @return the {@link SkillResult}
     * @see #use(Hero, String[])
     * @see #executeSkill(Hero, String[])
     * @see #executeDelayedSkill(Hero, int, String, String[])
     */
    private SkillResult tryUse(final Hero hero, String identifier, String[] args) {
        final Player player = hero.getPlayer();
        if (player.getHealth() <= 0 || player.isDead()) {
            return SkillResult.FAIL;
        }
        if (!hero.hasAccessToSkill(this)) {
            Translate.message(player, "chat.no-access-skill", s -> s.replace("$1", getName()));
            return SkillResult.FAIL;
        }

        SkillResult primary = canClassUseSkill(hero, hero.getHeroClass(),
                () -> hero.getHeroSkillForPrimary(this));
        if (primary != SkillResult.NORMAL) {
            return primary;
        }
        SkillResult secondary = canClassUseSkill(hero, hero.getSecondaryClass(),
                () -> hero.getHeroSkillForSecondary(this));
        if (secondary != SkillResult.NORMAL) {
            return secondary;
        }
        SkillResult race = canClassUseSkill(hero, hero.getRaceClass(),
                () -> hero.getHeroSkillForRace(this));
        if (race != SkillResult.NORMAL) {
            return race;
        }

        if (hero.isInCombat()) {
            if (SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.NO_COMBAT_USE, false)) {
                return SkillResult.NO_COMBAT;
            }
        }

        long currentTime = System.currentTimeMillis();
        int cooldown = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.COOLDOWN, 0);
        // A toggle check runs before the cooldown check, so a hero can always switch a toggled
        // effect off even while the skill is on cooldown; the cooldown then restarts from now.
        if (hasEffectToToggle(hero)) {
            onSkillEffectToggle(hero);
            if (cooldown > 0) {
                hero.setCooldown(getName(), currentTime + cooldown);
            }
            return SkillResult.RECAST;
        }

        // handle Skill's cool down
        if (cooldown > 0) {
            Long expireTime = hero.getCooldown(getName());
            if (expireTime != null && currentTime < expireTime) {
                String left = Util.decFormatCDs.format((expireTime - currentTime) / 1000.0);
                return new SkillResult(SkillResult.ResultType.ON_COOLDOWN, getName(), left);
            }
        }

        // Handle Skill Delay
        int warmup = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.DELAY, 0);
        final SkillResult result;
        if (warmup > 0) {
            result = executeDelayedSkill(hero, warmup, identifier, args);
        } else {
            result = executeSkill(hero, args);
        }

        // If the skill was successful use, start the skill and global cooldowns
        if (result == SkillResult.NORMAL) {
            // If use() just applied the toggleable effect, no cooldown or global cooldown starts
            // here; the cooldown is applied when the effect is toggled off instead.
            if (hasEffectToToggle(hero)) {
                return result;
            }

            if (cooldown > 0) {
                hero.setCooldown(getName(), currentTime + cooldown);
            }

            // The global cooldown uses the same clock as the skill cooldown; with globalCooldown
            // of 1500 and now at 10000, "global" expires at 11500.
            if (Heroes.properties.globalCooldown > 0) {
                hero.setCooldown("global", Heroes.properties.globalCooldown + currentTime);
            }
        }

        return result;
    }

    /**
     * Execute the skill steps, without queuing/delaying.
     * <p>
     * Will check for conditions, fires events, use the skills, announce it, etc.
     *
     * @param hero the hero using the skill.
     * @return the {@link SkillResult}
     */
    protected SkillResult executeSkill(Hero hero, String[] args) {
        // Any pending warmup blocks an instant skill, so a hero cannot fire other skills while one
        // is charging.
        if (hero.getDelayedSkill() != null) {
            return SkillResult.CANCELLED;
        }

        // global cooldown!
        SkillResult result = isOnGlobalCooldown(hero);
        if (result.type != SkillResult.ResultType.NORMAL) {
            return result;
        }

        // The use event fires here, before use(), so listeners may cancel the cast or change its
        // costs; the changed costs are the ones later taken.
        CastData data = preCastChecks(hero, args);
        if (data.result != SkillResult.NORMAL) {
            return data.result;
        }

        // Use the skill
        data.result = use(hero, args);
        // Costs are taken only after use() reports NORMAL, so a skill that fails on its own target
        // checks costs nothing.
        if (data.result == SkillResult.NORMAL) {
            takeCastResources(hero, data);
            // Each addArgFirst pushes to the front, so the final order is player name then skill
            // name, matching $1 = hero and $2 = skill in the texts.
            data.result.addArgFirst(getName());
            data.result.addArgFirst(hero.getPlayer().getName());
        }

        return data.result;
    }

    /**
     * Execute a delayed skill, including the 'queuing' of itself if no skill was delayed before.
     *
     * @param hero   the hero using the skill.
     * @param delay  the delay time in milliseconds.
     * @param cmdArg the command argument, such as the command alias or skill name.
     * @param args   the array of string arguments.
     * @return the {@link SkillResult} for the skill that should be used.
     */
    protected SkillResult executeDelayedSkill(final Hero hero, int delay, String cmdArg, final String[] args) {
        // One method handles three cases: no pending skill starts a warmup, the same skill after
        // its delay fires it, and the same skill before its delay cancels it.
        final DelayedSkill delayedSkill = hero.getDelayedSkill();
        if (delayedSkill == null)  {
            // global cooldown!
            SkillResult result = isOnGlobalCooldown(hero);
            if (result.type != SkillResult.ResultType.NORMAL) {
                return result;
            }
            // Check this before adding to the queue
            CastData data = preCastChecks(hero, args);
            // Costs are checked before queuing so a hero who cannot pay never enters a warmup;
            // they are checked again when the warmup ends because resources may have changed
            // meanwhile.
            if (data.result.type != SkillResult.ResultType.NORMAL) {
                return data.result;
            }

            // If there isn't a delayed skill already, add this one
            data.result = addDelayedSkill(hero, delay, cmdArg, args);
            if (data.result.type != SkillResult.ResultType.START_DELAY) {
                return data.result;
            }
            onWarmup(hero);
            // Song skills never receive the casting slow, so they may be warmed up while moving at
            // full speed.
            if (Heroes.properties.slowCasting && !isType(SkillType.ABILITY_PROPERTY_SONG)) {
                hero.addEffect(new CastingEffect(this, getCastingAnimation(), hero.getPlayer(), delay));
            }
            return data.result;

            // Check if the hero is trying to cast a different skill or a different use of their current skill
        } else if (!delayedSkill.getSkill().equals(this)) {
            return SkillResult.CANCELLED;
        }

        // Check if the skill we have is ready, whether we use it, or cancel
        if (delayedSkill.isReady()) {
            // Check before executing
            CastData data = preCastChecks(hero, args);
            if (data.result.type != SkillResult.ResultType.NORMAL) {
                return data.result;
            }

            // Resources are taken only once, after the delayed use succeeds; nothing is charged
            // when the warmup starts.
            SkillResult result = delayedSkill.execute();
            if (result.type == SkillResult.ResultType.NORMAL || result.type == SkillResult.ResultType.RECAST) {
                takeCastResources(hero, data);
            }
            return result;
        }

        // Re-issuing the same skill before it is ready counts as the player cancelling the warmup.
        if (!hero.cancelDelayedSkill()) {
            return SkillResult.FAIL;
        }
        Player player = hero.getPlayer();
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1.4F, 0.8F);
        return new SkillResult(SkillResult.ResultType.CANCEL_DELAY, hero.getPlayer().getName(), getName());
    }

    /**
     * Checks for the resources requirements of using the skill.
     * <p>
     * Does not take away the resources.
     *
     * @param hero the hero using the skill.
     * @return a {@link CastData} object containing the initial {@link SkillResult}
     */
    private CastData preCastChecks(Hero hero, String[] args) {
        double healthCost = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.HEALTH, 0.0);
        int staminaCost = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.STAMINA, 0);
        int manaCost = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.MANA, 0);
        ItemStack reagentCost = getReagentCost(hero, false);

        SkillUseEvent skillEvent = new SkillUseEvent(this, hero.getPlayer(), hero, manaCost, healthCost, staminaCost, reagentCost, args);
        Bukkit.getPluginManager().callEvent(skillEvent);
        // A cancelled event still carries the original costs so callers can inspect them, but none
        // of them are taken.
        if (skillEvent.isCancelled()) {
            return new CastData(SkillResult.CANCELLED, healthCost, staminaCost, manaCost, reagentCost);
        }
        healthCost = skillEvent.getHealthCost();
        staminaCost = skillEvent.getStaminaCost();
        manaCost = skillEvent.getManaCost();
        reagentCost = skillEvent.getReagentCost();

        // Uses <= rather than <, so a skill can never be cast with exactly enough health to reach
        // zero.
        if (hero.getHealth() <= healthCost) { // Don't allow -.-
            return new CastData(SkillResult.LOW_HEALTH);
        }
        if (hero.getStamina() < staminaCost) {
            return new CastData(SkillResult.LOW_STAMINA);
        }
        if (hero.getMana() < manaCost) {
            return new CastData(SkillResult.LOW_MANA);
        }
        // A null reagent means no item is needed; the reagent check is skipped entirely.
        if (reagentCost != null) {
            if (!hasReagentCost(hero.getPlayer(), reagentCost)) {
                return new CastData(new
                        SkillResult(SkillResult.ResultType.MISSING_REAGENT, String.valueOf(reagentCost.getAmount()), Util.getFriendlyName(reagentCost)));
            }
        }
        return new CastData(SkillResult.NORMAL, healthCost, staminaCost, manaCost, reagentCost);
    }

    private void takeCastResources(final Hero hero, CastData data) {
        takeCastResources(hero, data.healthCost, data.staminaCost, data.manaCost, data.reagent);
    }

    public void takeCastResources(final Hero hero, double healthCost, double staminaCost,
                                  double manaCost, ItemStack reagent) {
        final Player player = hero.getPlayer();

        if (healthCost > 0) {
            // Health is floored at 0.1 so paying a health cost never kills the player outright;
            // with 3.0 health and a cost of 5.0 the player is left at 0.1.
            player.setHealth(Math.max(0.1, player.getHealth() - healthCost));
        }

        if (staminaCost > 0) {
            // The double cost is truncated toward zero after subtraction, so 50 stamina minus 2.7
            // leaves 47.
            hero.setStamina((int) (hero.getStamina() - staminaCost));
            if (hero.isVerboseStamina()) {
                hero.getPlayer().sendMessage(ChatComponents.Bars.stamina(hero.getStamina(), hero.getMaxStamina(), true));
            }
        }
        if (manaCost > 0) {
            hero.setMana((int) (hero.getMana() - manaCost));
            if (hero.isVerboseMana()) {
                hero.getPlayer().sendMessage(ChatComponents.Bars.mana(hero.getMana(), hero.getMaxMana(), true));
            }
        }

        // A reagent with an amount of zero or less removes nothing.
        if (reagent != null && reagent.getAmount() > 0) {
            player.getInventory().removeItem(reagent);
        }
    }

    /**
     * Add a newly activated delayed skill to the character manager.
     *
     * @param hero   the hero using the skill
     * @param delay  the warm up delay, in milliseconds.
     * @param cmdArg the command argument that the alias has (such as the command alias or skill name).
     * @param args   the arguments for the usage
     * @return a {@link CustomSkillResult} of START_DELAY for the skill.
     */
    protected SkillResult addDelayedSkill(final Hero hero, int delay, String cmdArg, String[] args) {
        // The skill is both queued with the character manager and stored on the hero; later calls
        // read hero.getDelayedSkill() to tell whether a warmup is running.
        DelayedSkill dSkill = new DelayedSkill(cmdArg, hero, delay, this, args);
        plugin.getCharacterManager().queueDelayedSkill(dSkill);
        hero.setDelayedSkill(dSkill);

        return new CustomSkillResult(SkillResult.ResultType.START_DELAY, getDelayText(), hero.getPlayer().getName(),
                getName());
    }

    private SkillResult isOnGlobalCooldown(final Hero hero) {
        long currentTime = System.currentTimeMillis();

        Long expireTime = hero.getCooldown("global");

        // A hero with no "global" entry has never had a global cooldown set and may cast.
        if (expireTime == null) {
            return SkillResult.NORMAL;
        } else if (currentTime < expireTime) {
            String left = Util.decFormatCDs.format((expireTime - currentTime) / 1000.0);
            return new SkillResult(SkillResult.ResultType.ON_GLOBAL_COOLDOWN, left);
        }

        return SkillResult.NORMAL;
    }

    /**
     * Get the casting animation configuration.
     * <p>
     * Returns the animation configured for the first of this skill's {@link SkillType types} that has one.
     *
     * @return the casting animation
     */
    @NotNull
    public Animation getCastingAnimation() {
        // An empty particle map skips the type lookup entirely.
        if (Heroes.properties.castingParticles.isEmpty()) {
            return Animation.EMPTY;
        }
        // Use the first type, in iteration order, that has an animation configured.
        for (SkillType type : getTypes()) {
            Animation entry = Heroes.properties.castingParticles.get(type);
            if (entry != null) {
                return entry;
            }
        }

        return Animation.EMPTY;
    }

    @Deprecated
    public void applyInterruptCost(Hero hero) {
        applyInterruptCost(hero, null);
    }

    @Deprecated
    public void applyInterruptCost(Hero hero, Long interruptCD) {
        long currentTime = System.currentTimeMillis();

        // Apply Cooldown Costs
        int naturalInterruptCD = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.INTERRUPT_COOLDOWN, 0);
        // When both are positive, the larger of the configured and passed cooldown wins; with a
        // natural value of 3000 and a passed 5000 the skill is locked for 5000 ms.
        if (naturalInterruptCD > 0 || (interruptCD != null && interruptCD > 0)) {
            if (interruptCD != null && interruptCD > 0 && naturalInterruptCD <= interruptCD) {
                hero.setCooldown(getName(), currentTime + interruptCD);
            } else {
                hero.setCooldown(getName(), currentTime + naturalInterruptCD);
            }
        }

        // Apply Mana Costs
        int interruptManaCost = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.INTERRUPT_MANA, 0);
        if (interruptManaCost > 0) {
            hero.setMana(hero.getMana() - interruptManaCost);

            if (hero.isVerboseMana()) {
                hero.getPlayer().sendMessage(ChatComponents.Bars.mana(hero.getMana(), hero.getMaxMana(), true));
            }
        }

        //Apply Health Costs
        double interruptHealthCost = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.INTERRUPT_HEALTH, 0.0);
        if (interruptHealthCost > 0) {
            hero.getPlayer().setHealth(hero.getPlayer().getHealth() - interruptHealthCost);
        }

        //Apply Stamina Costs
        int interruptStaminaCost = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.INTERRUPT_STAMINA, 0);
        if (interruptStaminaCost > 0) {
            hero.setStamina(hero.getStamina() - interruptStaminaCost);

            if (hero.isVerboseStamina()) {
                hero.getPlayer().sendMessage(ChatComponents.Bars.stamina(hero.getStamina(), hero.getMaxStamina(), true));
            }
        }

        // Apply Reagent Costs
        ItemStack reagent = getReagentCost(hero, true);
        if (reagent != null && reagent.getAmount() > 0) {
            hero.getPlayer().getInventory().removeItem(reagent);
        }
    }

    @Deprecated
    protected void broadcastExecuteText(Hero hero) { }

    @Override
    public ConfigurationSection getDefaultConfig() {
        ConfigurationSection node = super.getDefaultConfig();

        return node;
    }

    /**
     * Return the string stored for the usage of the skill, with $1 = hero name and $2 = skill name.
     *
     * @return use text
     */
    public String getUseText() {
        return this.useText;
    }

    /**
     * Set the useText string for the skill usage, with $1 = hero name and $2 = skill name.
     *
     * @param useText the text to show
     */
    public void setUseText(String useText) {
        this.useText = useText;
    }

    /**
     * Get the string stored for the skill's interruption, with $1 = hero name and $2 = skill name.
     *
     * @return interrupt text
     */
    public String getInterruptText() {
        return this.interruptText;
    }

    /**
     * Sets the interrupted text for the skill interruption, with $1 = hero name and $2 = skill name.
     *
     * @param interruptText the text to show
     */
    public void setInterruptText(String interruptText) {
        this.interruptText = interruptText;
    }

    /**
     * Get the string stored for the skill's begin usage, with $1 = hero name and $2 = skill name.
     *
     * @return delay text
     */
    public String getDelayText() {
        return this.delayText;
    }

    /**
     * Set the delayText string for the skill, with $1 = hero name and $2 = skill name.
     *
     * @param delayText the text to show
     */
    public void setDelayText(String delayText) {
        this.delayText = delayText;
    }

    /**
     * Initialize this active skill, loading its delay, interrupt and use texts.
     */
    @Override
    public void init() {
        // Load the begin text
        String rawDelay = SkillConfigManager.getRaw(this, SkillSetting.DELAY_TEXT, Translate.get("chat.begin-use-skill"));
        // Both $hero$ and %hero% become $1 and both $skill$ and %skill% become $2, so configs may
        // use either placeholder style; the replacement text escapes the dollar so it is not read
        // as a group reference.
        setDelayText(rawDelay.replaceAll("(\\$hero\\$|%hero%)", "\\$1").replaceAll("(\\$skill\\$|%skill%)", "\\$2"));

        // Load the interrupt text
        String rawInterrupt = SkillConfigManager.getRaw(this, SkillSetting.INTERRUPT_TEXT, Translate.get("chat.skill-interrupt"));
        String interrupt = rawInterrupt.replaceAll("(\\$hero\\$|%hero%)", "\\$1").replaceAll("(\\$skill\\$|%skill%)", "\\$2");
        setInterruptText(interrupt);

        // Load the use text
        String raw = SkillConfigManager.getRaw(this, SkillSetting.USE_TEXT, Translate.get("chat.use-skill"));
        String use = raw.replaceAll("(\\$hero\\$|%hero%)", "\\$1").replaceAll("(\\$skill\\$|%skill%)", "\\$2");
        setUseText(use);
    }

    /**
     * Use the ActiveSkill the specified {@link Hero}, with the given array of string arguments.
     *
     * @param hero the {@link Hero} using this ActiveSkill.
     * @param args The array of string arguments.
     * @return a {@link SkillResult}
     * @see #execute(CommandSender, String, String[])
     * @see #executeSkill(Hero, String[])
     */
    public abstract SkillResult use(Hero hero, String[] args);

    public String getToggleableEffectName() {
        return toggleableEffectName;
    }

    /**
     * Sets the effect to flag this skill as a Toggleable Effect Name.
     * <p>
     * If this skill is used while the hero has an effect with the same {@link Effect#getName() name},
     * then {@link #onSkillEffectToggle(Hero)} will be called and the use returns {@link SkillResult#RECAST}.
     *
     * @param name the name of the effect this skill toggle.
     */
    public void setToggleableEffectName(String name) {
        // Null is refused because a null name is how hasEffectToToggle and onSkillEffectToggle
        // recognise a skill that toggles nothing.
        if (name == null) {
            throw new IllegalArgumentException("Toggleable Effect Name must not be null");
        }
        this.toggleableEffectName = name;
    }

    public boolean hasEffectToToggle(Hero hero) {
        if (toggleableEffectName == null) {
            return false;
        }
        return hero.hasEffect(toggleableEffectName);
    }

    @MustBeInvokedByOverriders
    protected void onSkillEffectToggle(Hero hero) {
        if (toggleableEffectName == null) {
            return;
        }
        hero.tryRemoveEffect(toggleableEffectName);
    }

    private void awardExp(final Hero hero) {
        // Experience is granted only when the hero may gain SKILL experience; the amount comes
        // from the EXP setting and defaults to 0.
        if (hero.canGain(HeroClass.ExperienceType.SKILL)) {
            int exp = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.EXP, 0);
            Location location = hero.getViewingLocation(1.0);
            hero.gainExp(exp, HeroClass.ExperienceType.SKILL, location);
        }
    }

    private void messageAndEvent(Hero hero, SkillResult res) {
        sendResultMessage(hero, res);
        // SKIP_POST_USAGE still sends its message but suppresses the completion event.
        if (res.equals(SkillResult.SKIP_POST_USAGE)) {
            return;
        }
        SkillCompleteEvent completeEvent = new SkillCompleteEvent(hero, this, res);
        plugin.getServer().getPluginManager().callEvent(completeEvent);
    }

    public void onWarmup(final Hero hero) { }

    protected void finalizeSkillUse(Hero hero) { }

    @Deprecated
    public boolean isWarmupRequired(String[] args) {
        return true;
    }

    public boolean isCoolDownRequired(String[] args) {
        return true;
    }

    public double getScaledHealing(Hero hero, double raw) {
        boolean scaleHealing = SkillConfigManager.getUseSetting(hero, this, SkillSetting.IS_SCALED_HEALING.node(), false);
        if (scaleHealing) {
            String healingExpression = SkillConfigManager.getUseSetting(hero, this, SkillSetting.HEALING_SCALE_EXPRESSION.node(), "1");
            // An expression of exactly "1" is treated as no scaling and skips building an
            // ExpressionScaling; only the primary class is used to evaluate it.
            if (!healingExpression.equals("1")) {
                Scaling healingScaling = new ExpressionScaling(hero.getHeroClass(), healingExpression);
                return raw * healingScaling.getScaled(hero);
            }
        }
        return raw;
    }

    /**
     * A slow applied for the length of a warmup that also plays the skill's casting animation; it
     * is marked beneficial and internal rather than harmful.
     */
    private static class CastingEffect extends SlowEffect {
        private static final com.caltevik.heroes.libs.slikey.effectlib.Effect[] emptyEffects = new com.caltevik.heroes.libs.slikey.effectlib.Effect[0];
        private final com.caltevik.heroes.libs.slikey.effectlib.Effect[] visualEffects;


        public CastingEffect(ActiveSkill skill, Animation animation,
                             Player applier, long duration) {
            // The slow amplifier is 0, and sprinting is blocked only when noSprintWhileCasting is
            // set.
            super(skill, ActiveSkill.CASTING_EFFECT_NAME, applier, duration, 0,
                    false, Heroes.properties.noSprintWhileCasting);
            // HARMFUL is removed so effects that strip harmful effects do not end the cast slow.
            types.remove(EffectType.HARMFUL);
            types.add(EffectType.INTERNAL);
            types.add(EffectType.BENEFICIAL);
            // Visual effects are built once with the slow's duration so the animation lasts
            // exactly as long as the warmup.
            visualEffects = animation.createEffect(effectLib, applier, getDuration());

        }

        @Override
        public void applyToHero(final Hero hero) {
            super.applyToHero(hero);
            // Animations start only after the base slow is applied.
            for (com.caltevik.heroes.libs.slikey.effectlib.Effect visualEffect : visualEffects) {
                visualEffect.start();
            }
        }

        @Override
        public void removeFromHero(final Hero hero) {
            super.removeFromHero(hero);
            // Only unfinished visual effects are cancelled, so effects that already ended on their
            // own are left alone.
            for (com.caltevik.heroes.libs.slikey.effectlib.Effect visualEffect : visualEffects) {
                if (!visualEffect.isDone())
                    visualEffect.cancel();
            }
        }
    }
}
